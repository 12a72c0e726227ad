/*
 * Displays a list of Solicitacao rows in an AdapterView, using the activity's inflater for row
 * layouts. getView reuses recycled rows through a ViewHolder stored as the view tag. It fills id,
 * date, formatted amount and status, and colours the status by its value. The list is used as
 * given, so changes to it appear after the view refreshes.
 */
package com.ixravia.betmobile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixravia.betmobile.util.funcoes;

import java.util.ArrayList;

class SolicitacaoArrayAdapter extends BaseAdapter {
    private final ActSolic activity;
    private final ArrayList<Solicitacao> mData;

    public SolicitacaoArrayAdapter(ActSolic context, ArrayList<Solicitacao> solicitacoes) {
        activity=context;
        mData = solicitacoes;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Always 0, so item ids cannot distinguish rows.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Solicitacao item = mData.get(position);
        ViewHolder holder;

        //check to see if the reused view is null or not, if is not null then reuse it
        if (convertView == null) {
            // Inflated with a null parent, and the holder is cached in the tag so later reuse
            // skips findViewById.
            convertView = activity.getLayoutInflater().inflate(R.layout.item_solic, null);
            holder = new ViewHolder();
            holder.txtId = convertView.findViewById(R.id.textViewId);
            holder.txtData = convertView.findViewById(R.id.textViewData);
            holder.txtValor = convertView.findViewById(R.id.textViewValor);
            holder.txtStatus = convertView.findViewById(R.id.textViewStatus);
            convertView.setTag(holder);
        } else {
            // the getTag returns the viewHolder object set as a tag to the view
            holder = (ViewHolder)convertView.getTag();
        }

        holder.txtId.setText(item.id);
        holder.txtData.setText(item.data);
        // valor must parse as a double; null or non-numeric text throws here.
        holder.txtValor.setText(funcoes.formatoMoeda(Double.parseDouble(item.valor)));
        holder.txtStatus.setText(item.status);

        // status must not be null, since a switch on a null String throws; the listed values get
        // yellow, green or red, and any other value gets black.
        switch (item.status){
            case "aguardando":
                holder.txtStatus.setTextColor(activity.getResources().getColor(R.color.colorYellow));
                break;
            case "aprovado":
                holder.txtStatus.setTextColor(activity.getResources().getColor(R.color.colorGreen));
                break;
            case "recusado":
                holder.txtStatus.setTextColor(activity.getResources().getColor(R.color.colorRed));
                break;
            default:
                holder.txtStatus.setTextColor(activity.getResources().getColor(R.color.colorBlack));
                break;
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView txtId;
        TextView txtData;
        TextView txtValor;
        TextView txtStatus;
    }
}
