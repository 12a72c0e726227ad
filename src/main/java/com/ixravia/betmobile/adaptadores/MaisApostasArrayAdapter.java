/*
 * Lists every odd of one game in a single row type, with a description cell and a rate cell. A row
 * with an empty description is bound as a blank spacer, a row with odd id 0 as a centred bold
 * group title with no rate, and any other row as a normal odd with its formatted rate. Both cells
 * are tagged with the row's list position, or -1 for blank rows. Rows are appended in order with
 * addItem.
 */
package com.ixravia.betmobile.adaptadores;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixravia.betmobile.R;
import com.ixravia.betmobile.entidades.JogoOdds;
import com.ixravia.betmobile.util.funcoes;
import com.ixravia.betmobile.util.variaveis;

import java.util.ArrayList;

public class MaisApostasArrayAdapter extends BaseAdapter

{
    private ArrayList<JogoOdds> mData = new ArrayList<>();
    /**
     * With no headers, list positions and item indices coincide, so the position is returned as
     * is.
     */
    public int getPosition(int position)
    {
        return position;
    }
    private Activity activity;

    public MaisApostasArrayAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each add refreshes the list, so rows appear in the order they are added.
     */
    public void addItem(final JogoOdds item) {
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
    public JogoOdds getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final JogoOdds odd = mData.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.mais_apostas_row, null);
            holder.txtDescricao = convertView.findViewById(R.id.txtMaisApostasDesc);
            holder.txtTaxa = convertView.findViewById(R.id.txtMaisApostasTaxa);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An empty description clears both texts. Its tags of -1 make onClick take no odd, so a
        // recycled view does not keep the earlier row's rate or position.
        if(odd.Descricao.isEmpty())
        {
            holder.txtDescricao.setText("");
            holder.txtTaxa.setText("");
            holder.txtDescricao.setTag(-1);
            holder.txtTaxa.setTag(-1);
        }
        else
        {
            holder.txtDescricao.setText(odd.Descricao);
            holder.txtDescricao.setTag(position);
            try
            {
                // Rows without an odd id are group titles: centered, bold, no rate
                if(odd.Jog_Odd_Id == 0)
                {
                    holder.txtTaxa.setVisibility(View.GONE);
                    // setTextAlignment exists only from API 17 (JELLY_BEAN_MR1) on. On older
                    // devices the alignment is never changed, so it comes from the layout.
                    // Visibility and typeface are set in both branches, so a recycled view always
                    // loses its previous title or odd styling.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        holder.txtDescricao.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    holder.txtDescricao.setTypeface(null, Typeface.BOLD);
                }
                else
                {
                    holder.txtTaxa.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        holder.txtDescricao.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                    holder.txtDescricao.setTypeface(null, Typeface.NORMAL);

                    holder.txtTaxa.setText(funcoes.formatoValor(odd.Taxa));
                }
            }
            catch (Exception ex)
            {
                // If reading or formatting the rate throws, only the description is logged, and
                // the rate cell keeps whatever text it had before.
                Log.e("#mais", odd.Descricao);
            }
            // Set outside the try, so the rate cell points to this position even when formatting
            // failed. On title rows the hidden rate cell gets the position too.
            holder.txtTaxa.setTag(position);

            // The larger text size is applied only under the mobile flag and is not set back
            // otherwise.
            if(variaveis.mobile)
            {
                holder.txtDescricao.setTextSize(16);
                holder.txtTaxa.setTextSize(16);
            }
        }
        return convertView;
    }


    private class ViewHolder {
        TextView txtDescricao;
        TextView txtTaxa;
    }
}
