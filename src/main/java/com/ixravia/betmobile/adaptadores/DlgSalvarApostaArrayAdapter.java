/*
 * Lists the entries of the save-bet dialog, one row per DlgSalvarAposta in the order they were
 * added. Every row uses the same layout and shows three text columns. The looked-up text views are
 * cached on the view's tag for reuse.
 */
package com.ixravia.betmobile.adaptadores;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixravia.betmobile.R;
import com.ixravia.betmobile.entidades.DlgSalvarAposta;
import com.ixravia.betmobile.util.variaveis;

import java.util.ArrayList;

public class DlgSalvarApostaArrayAdapter     extends BaseAdapter
{
    private ArrayList<DlgSalvarAposta> mData = new ArrayList<>();
    /**
     * With no header rows, a list position is already the item index, so this returns its input
     * unchanged.
     */
    public int getPosition(int position)
    {
        return position;
    }
    private Activity activity;

    public DlgSalvarApostaArrayAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each add triggers notifyDataSetChanged, so adding n items refreshes the list n times.
     */
    public void addItem(final DlgSalvarAposta item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public DlgSalvarAposta getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DlgSalvarAposta item = mData.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.dgl_salvar_aposta, null);
            holder.txt1 = convertView.findViewById(R.id.layDlgSalvarTxt1);
            holder.txt2 = convertView.findViewById(R.id.layDlgSalvarTxt2);
            holder.txt3 = convertView.findViewById(R.id.layDlgSalvarTxt3);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // The smaller text size is applied only when the mobile flag is set and is never set back
        // here. Otherwise the size comes from the layout.
        if(variaveis.mobile)
        {
            holder.txt1.setTextSize(10);
            holder.txt2.setTextSize(10);
            holder.txt3.setTextSize(10);
        }

        // Every bind sets all three texts, so a recycled row keeps none of the previous text.
        holder.txt1.setText(item.Txt1);
        holder.txt2.setText(item.Txt2);
        holder.txt3.setText(item.Txt3);
        return convertView;
    }

    private class ViewHolder {
        TextView txt1;
        TextView txt2;
        TextView txt3;
    }
}
