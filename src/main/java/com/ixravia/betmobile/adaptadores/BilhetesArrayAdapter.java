/*
 * Shows a list of bet tickets, one per caixa_row row, in the order addItem appended them. getView
 * colours all six columns of a row by the ticket's status and writes each value. A column is left
 * blank when its text is empty or its number is zero, so a zero bet amount shows as nothing rather
 * than as a formatted zero. Text sizes are reduced when variaveis.mobile is set.
 */
package com.ixravia.betmobile.adaptadores;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixravia.betmobile.R;
import com.ixravia.betmobile.entidades.Bilhetes;
import com.ixravia.betmobile.util.funcoes;
import com.ixravia.betmobile.util.variaveis;

import java.util.ArrayList;

public class BilhetesArrayAdapter extends BaseAdapter {

    /**
     * Tickets in display order. Positions index the list directly, and getItemId reuses the
     * position.
     */
    private ArrayList<Bilhetes> mData = new ArrayList<Bilhetes>();
    private Activity activity;

    /**
     * There are no header rows, so a position is already the ticket's index.
     */
    public int getPosition(int position) {
        return position;
    }

    public BilhetesArrayAdapter(Activity activity) {
        this.activity = activity;
    }

    public void addItem(final Bilhetes item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses caixa_row, so one view type is enough for recycling.
        return 1;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Bilhetes getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every column is written on each bind, blanks included, so a recycled row never keeps text
     * from the ticket it showed before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Bilhetes bilhete = mData.get(position);

        // A row is inflated only when the list offers none to reuse. Its TextViews are then kept
        // in the tag for later binds.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = activity.getLayoutInflater().inflate(
                    R.layout.caixa_row, null);
            holder.txtCodigo = convertView.findViewById(R.id.txtCaixaRowCodigo);
            holder.txtCliente = convertView.findViewById(R.id.txtCaixaRowCliente);
            holder.txtNJogos = convertView.findViewById(R.id.txtCaixaRowNJogos);
            holder.txtVlAposta = convertView.findViewById(R.id.txtCaixaRowVlAposta);
            holder.txtVlPremio = convertView.findViewById(R.id.txtCaixaRowVlPremio);
            holder.txtStatus = convertView.findViewById(R.id.txtCaixaRowStatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Status 0 greys the whole row, status 2 turns it red and status 3 turns it green. Any
        // other value, including 1, makes it black.
        if(bilhete.status == 0) {
            holder.txtCodigo.setTextColor(activity.getResources().getColor(R.color.cinza));
            holder.txtCliente.setTextColor(activity.getResources().getColor(R.color.cinza));
            holder.txtNJogos.setTextColor(activity.getResources().getColor(R.color.cinza));
            holder.txtVlAposta.setTextColor(activity.getResources().getColor(R.color.cinza));
            holder.txtVlPremio.setTextColor(activity.getResources().getColor(R.color.cinza));
            holder.txtStatus.setTextColor(activity.getResources().getColor(R.color.cinza));
        } else if(bilhete.status == 2) {
            holder.txtCodigo.setTextColor(activity.getResources().getColor(R.color.vermelho));
            holder.txtCliente.setTextColor(activity.getResources().getColor(R.color.vermelho));
            holder.txtNJogos.setTextColor(activity.getResources().getColor(R.color.vermelho));
            holder.txtVlAposta.setTextColor(activity.getResources().getColor(R.color.vermelho));
            holder.txtVlPremio.setTextColor(activity.getResources().getColor(R.color.vermelho));
            holder.txtStatus.setTextColor(activity.getResources().getColor(R.color.vermelho));
        } else if(bilhete.status == 3) {
            holder.txtCodigo.setTextColor(activity.getResources().getColor(R.color.verde));
            holder.txtCliente.setTextColor(activity.getResources().getColor(R.color.verde));
            holder.txtNJogos.setTextColor(activity.getResources().getColor(R.color.verde));
            holder.txtVlAposta.setTextColor(activity.getResources().getColor(R.color.verde));
            holder.txtVlPremio.setTextColor(activity.getResources().getColor(R.color.verde));
            holder.txtStatus.setTextColor(activity.getResources().getColor(R.color.verde));
        } else {
            holder.txtCodigo.setTextColor(activity.getResources().getColor(R.color.preto));
            holder.txtCliente.setTextColor(activity.getResources().getColor(R.color.preto));
            holder.txtNJogos.setTextColor(activity.getResources().getColor(R.color.preto));
            holder.txtVlAposta.setTextColor(activity.getResources().getColor(R.color.preto));
            holder.txtVlPremio.setTextColor(activity.getResources().getColor(R.color.preto));
            holder.txtStatus.setTextColor(activity.getResources().getColor(R.color.preto));
        }

        { if(bilhete.codigoFormatado.isEmpty()) holder.txtCodigo.setText(""); else holder.txtCodigo.setText(bilhete.codigoFormatado); }
        { if(bilhete.cliente.isEmpty()) holder.txtCliente.setText(""); else holder.txtCliente.setText(bilhete.cliente); }
        { if(bilhete.StoredNJogos == 0) holder.txtNJogos.setText(""); else holder.txtNJogos.setText(String.valueOf(bilhete.StoredNJogos)); }
        { if(bilhete.vlAposta == 0) holder.txtVlAposta.setText(""); else holder.txtVlAposta.setText(funcoes.formatoMoeda(bilhete.vlAposta)); }
        { if(bilhete.StoredVlPremio == 0) holder.txtVlPremio.setText(""); else holder.txtVlPremio.setText(funcoes.formatoMoeda(bilhete.StoredVlPremio)); }
        { if(bilhete.statusCalc.isEmpty()) holder.txtStatus.setText(""); else holder.txtStatus.setText(bilhete.statusCalc); }

        // Mobile mode uses size 14 for the code and size 12 for the other five columns. Otherwise
        // the sizes are left untouched.
        if(variaveis.mobile) {
            holder.txtCodigo.setTextSize(14.0f);
            holder.txtCliente.setTextSize(12.0f);
            holder.txtNJogos.setTextSize(12.0f);
            holder.txtVlAposta.setTextSize(12.0f);
            holder.txtVlPremio.setTextSize(12.0f);
            holder.txtStatus.setTextSize(12.0f);
        }

        return convertView;
    }

    /**
     * Holds the six TextViews found once for each inflated row.
     */
    private class ViewHolder {
        TextView txtCodigo;
        TextView txtCliente;
        TextView txtNJogos;
        TextView txtVlAposta;
        TextView txtVlPremio;
        TextView txtStatus;
    }

}
