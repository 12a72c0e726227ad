/*
 * Lists the games of the current bet ticket and lets undated ones be removed. The list can be
 * filled item by item or replaced wholesale with addItens. Tapping a row's remove button writes
 * the shortened list back to the global variaveis.bilhete and refreshes the prize total in the
 * TextView passed to setTotal; once the list is empty, it cancels the dialog passed to setDialog.
 * getView draws a dated item with its date and situation, and an undated item with a remove
 * button. Rows are striped by position.
 */
package com.ixravia.betmobile.adaptadores;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravia.betmobile.R;
import com.ixravia.betmobile.entidades.BilheteItem;
import com.ixravia.betmobile.util.funcoes;
import com.ixravia.betmobile.util.variaveis;

import java.util.ArrayList;

public class BilheteItensArrayAdapter  extends BaseAdapter {

    private ArrayList<BilheteItem> mData = new ArrayList<BilheteItem>();
    private final Activity activity;
    private TextView total;
    private AlertDialog dialog;

    /**
     * With no header rows, a list position maps to itself.
     */
    public int getPosition(int position) {
        return position;
    }

    public BilheteItensArrayAdapter(Activity activity) {
        this.activity = activity;
    }

    public void addItem(final BilheteItem item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addItens(final ArrayList<BilheteItem> lista) {
        // The given list becomes the backing list itself, so later removals also change the
        // caller's list.
        mData = lista;
        notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to i. setTotal and setDialog must have been called first,
     * because the total view and the dialog are used here without checks.
     */
    public void removeItem(final BilheteItem i) {
        mData.remove(i);
        // The ticket is pointed at this list, so premioTotal is computed from the remaining items
        // only.
        variaveis.bilhete.itens = mData ;

        total.setText( funcoes.formatoValor(variaveis.bilhete.premioTotal()) );
        notifyDataSetChanged();

        // Closing the dialog when the last item goes means an empty ticket list is never left on
        // screen.
        if (mData.size() == 0)
            dialog.cancel();
    }

    public void setTotal(final TextView total) {
        this.total = total;
    }

    public void setDialog(final AlertDialog dialog){ this.dialog = dialog; }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses bilhete_item_row, so one view type is enough for recycling.
        return 1;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public BilheteItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final BilheteItem bilheteItem = mData.get(position);

        if (convertView == null) {
            // A row is inflated only when no recycled view is offered. Its views are then cached
            // in the tag.
            holder = new ViewHolder();

            convertView = activity.getLayoutInflater().inflate(
                    R.layout.bilhete_item_row, null);
            holder.txtDesc = convertView.findViewById(R.id.txtBilheteRowDesc);
            holder.txtVencedor = convertView.findViewById(R.id.txtBilheteRowVencedor);
            holder.txtTaxa = convertView.findViewById(R.id.txtBilheteRowTaxa);
            holder.txtData = convertView.findViewById(R.id.txtBilheteRowData);
            holder.txtSituacao = convertView.findViewById(R.id.txtBilheteRowSituacao);
            holder.layRow = convertView.findViewById(R.id.layBilheteItemRow);
            holder.layRowData = convertView.findViewById(R.id.layBilheteItemRowData);
            holder.btnRemover = convertView.findViewById(R.id.btnRemover);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtDesc.setText(bilheteItem.Desc_Jogo);
        holder.txtVencedor.setText("Vencedor: " + bilheteItem.Desc_Campo);
        holder.txtTaxa.setText(funcoes.formatoValor(bilheteItem.Taxa));

        if(variaveis.mobile) {
            holder.txtDesc.setTextSize(12.0f);
            holder.txtVencedor.setTextSize(12.0f);
            holder.txtTaxa.setTextSize(12.0f);
            holder.txtData.setTextSize(12.0f);
            holder.txtSituacao.setTextSize(12.0f);
            holder.btnRemover.setTextSize(12.0f);
        }

        if(bilheteItem.DtHr.isEmpty()) {
            holder.layRowData.setVisibility(View.GONE);
            holder.btnRemover.setVisibility(View.VISIBLE);

            // The listener is set on every bind, so a recycled button removes the item its row now
            // shows, not the item the row was created for.
            holder.btnRemover.setOnClickListener(v -> {
                removeItem(bilheteItem);
            });
        }
        else
        {
            // A recycled row may come from an undated item, so both are set back.
            holder.layRowData.setVisibility(View.VISIBLE);
            holder.btnRemover.setVisibility(View.GONE);
            holder.txtData.setText(bilheteItem.DtHr);

            // The score is appended only when present, so SitCalc X with Placar 2x1 shows as X -
            // 2x1.
            if(bilheteItem.Placar.isEmpty()) {
                holder.txtSituacao.setText(bilheteItem.SitCalc);
            }
            else
            {
                holder.txtSituacao.setText(bilheteItem.SitCalc + " - " + bilheteItem.Placar);
            }
        }

        // aplica BACKGROUND alternando as cores, conforme a posicao daquele item na lista
        if (position % 2 == 0) {
            holder.layRow.setBackgroundColor(Color.parseColor("#D3D3D3"));
        } else {
            holder.layRow.setBackgroundColor(Color.WHITE);
        }

        return convertView;
    }

    /**
     * Caches the row's views. Being static, a holder keeps no reference to the adapter.
     */
    private static class ViewHolder {
        TextView txtDesc;
        TextView txtVencedor;
        TextView txtTaxa;
        TextView txtData;
        TextView txtSituacao;
        LinearLayout layRow;
        LinearLayout layRowData;
        Button btnRemover;
    }

}
