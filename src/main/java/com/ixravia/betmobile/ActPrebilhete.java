/*
 * Lets the user type a pre-ticket code and opens ActBilhete with that code and "is_pre" set, under
 * request code 99. When ActBilhete returns a non-empty "cod_bilh", that code is passed back as
 * this screen's result and the screen closes. Leaving by the back key or the return button instead
 * gives RESULT_OK with no code.
 */
package com.ixravia.betmobile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class ActPrebilhete extends AppCompatActivity implements View.OnClickListener {

    public static final String EXTRA_USR_NOME = "usr_nome";
    public static final String EXTRA_USR_ID = "usr_id";

    int Usr_Id;
    String Usr_Nome;

    Button btVoltar;
    Button btConsultar;
    EditText editPrebilhete;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_prebilhete);

        btVoltar = findViewById(R.id.btConsultar);
        btConsultar = findViewById(R.id.btVoltar);
        editPrebilhete = findViewById(R.id.editPrebilhete);
        btVoltar.setOnClickListener(this);
        btConsultar.setOnClickListener(this);

        // User name and id are taken from the extras only when present; otherwise Usr_Nome stays
        // null and Usr_Id stays 0.
        final Intent intent = this.getIntent();
        if (intent.hasExtra(EXTRA_USR_NOME)) {
            this.Usr_Nome = intent.getStringExtra(EXTRA_USR_NOME);
        }
        if (intent.hasExtra(EXTRA_USR_ID)) {
            this.Usr_Id = intent.getIntExtra(EXTRA_USR_ID, 0);
        }
    }
    public void onClick(final View view)
    {
        // The buttons are told apart by comparing the clicked view with the fields, not by view
        // id.
        if(view == this.btConsultar) // consultar
        {
            Intent itBilhete = new Intent(this, ActBilhete.class);
            itBilhete.putExtra("cod_bilh",editPrebilhete.getText().toString());
            itBilhete.putExtra("is_pre", true);
            startActivityForResult(itBilhete, 99);
        }
        else if(view == this.btVoltar) // Voltar
        {
            Intent mIntent = new Intent();
            setResult(RESULT_OK, mIntent);
            finish();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request started in onClick uses code 99. An empty code keeps this screen open
        // so another code can be entered.
        if(requestCode == 99){
            String codigo = data.getStringExtra("cod_bilh");
            Log.d("onActivityResult","codigo: "+codigo);
            if(codigo != null){
                if(!codigo.isEmpty()){
                    Intent itBilhete = new Intent();
                    itBilhete.putExtra("cod_bilh",codigo);
                    setResult(RESULT_OK, itBilhete);
                    finish();
                }

            }
        }
    }
    @Override
    public void onBackPressed() {
        // Sets RESULT_OK with an empty intent before the default back handling finishes the
        // activity, so the caller gets no "cod_bilh" extra.
        Intent mIntent = new Intent();
        setResult(RESULT_OK, mIntent);
        super.onBackPressed();
    }
}
