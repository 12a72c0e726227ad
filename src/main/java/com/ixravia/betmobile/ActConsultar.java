/*
 * Takes a ticket code typed by the user and opens it in ActBilhete with is_pre set to false. When
 * that screen returns a non-empty cod_bilh, this activity returns the code to its own caller and
 * closes. Back and btVoltar return RESULT_OK with no code.
 */
package com.ixravia.betmobile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class ActConsultar extends AppCompatActivity implements View.OnClickListener {
    Button btConsultar;  Button btVoltar; public static final String EXTRA_USR_NOME = "usr_nome";    public static final String EXTRA_USR_ID = "usr_id";
    int Usr_Id=0; String Usr_Nome; EditText editPrebilhete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);  setContentView(R.layout.act_consultar);
            btVoltar = findViewById(R.id.btConsultar);
            btConsultar = findViewById(R.id.btVoltar);
            editPrebilhete = findViewById(R.id.editPrebilhete);
            btVoltar.setOnClickListener(this);
            btConsultar.setOnClickListener(this);

            Intent intent = getIntent();
			if (intent.hasExtra(EXTRA_USR_NOME)) { Usr_Nome = intent.getStringExtra(EXTRA_USR_NOME); }
            if (intent.hasExtra(EXTRA_USR_ID)) { Usr_Id = intent.getIntExtra(EXTRA_USR_ID,0); }
    }


	@Override
	public void onClick(View v) {
		// The view stored in btConsultar opens ActBilhete with the typed text as cod_bilh. Request
		// code 99 is the one onActivityResult checks.
		if    (v == btConsultar)
		{  Intent itBilhete = new Intent(this, ActBilhete.class);  itBilhete.putExtra("cod_bilh", editPrebilhete.getText().toString());   itBilhete.putExtra("is_pre", false);
			startActivityForResult(itBilhete, 99);
		}
   		else
		if (v == btVoltar)
		{ Intent mIntent = new Intent();      setResult(RESULT_OK, mIntent);
			finish();   }
	}
	@Override
	public void onBackPressed() { Intent mIntent = new Intent();      setResult(RESULT_OK, mIntent);
 		super.onBackPressed();   }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A non-empty code from the ticket screen is forwarded to the caller, and the screen
		// finishes. Otherwise it stays open for another query.
		if (requestCode == 99) {
 			String codigo = data.getStringExtra("cod_bilh");
			Log.d("onActivityResult", "codigo: " + codigo);
			if (codigo == null || codigo.isEmpty()) return;
			Intent itBilhete = new Intent();
			itBilhete.putExtra("cod_bilh", codigo);
			setResult(RESULT_OK, itBilhete);
			finish();
		}
	}
}
