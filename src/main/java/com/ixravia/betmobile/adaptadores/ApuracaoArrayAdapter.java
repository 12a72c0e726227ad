/*
 * Feeds apuração summary rows, some marked as section headers, to an Android list view. Callers
 * append rows in display order with addItem or addSectionHeaderItem, and the header indexes kept
 * in sectionHeader drive getItemViewType and getPosition. getView fills one recycled apuracao_row
 * layout for every row. A row with an empty Login is drawn as a supervisor total; any other row is
 * drawn as a per-user row, and its user code and login are also stored as view tags.
 */
package com.ixravia.betmobile.adaptadores;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixravia.betmobile.R;
import com.ixravia.betmobile.entidades.Apuracao;
import com.ixravia.betmobile.util.funcoes;

import java.util.ArrayList;
import java.util.TreeSet;

public class ApuracaoArrayAdapter extends BaseAdapter {

    /**
     * Holds header rows and ordinary rows together in display order, so a list position indexes it
     * directly.
     */
    private ArrayList<Apuracao> mData = new ArrayList<Apuracao>();
    /**
     * Indexes into mData of the rows added as headers. The set is sorted, which lets getPosition
     * count earlier headers through headSet.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
    private Activity activity;

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_SEPARATOR = 1;

    // position without the section headers that come before it
    public int getPosition(int position) {
        // headSet excludes position itself. With headers at 0 and 3, position 5 gives 5 - 2 = 3,
        // and header 3 gives 3 - 1 = 2.
        return position - sectionHeader.headSet(position).size();
    }

    public ApuracaoArrayAdapter(Activity activity) {
        this.activity = activity;
    }

    public void addItem(final Apuracao item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(final Apuracao item) {
        mData.add(item);
        // After the add, the new row sits at size - 1, so that index is recorded as a header.
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, because the list
        // view sizes its recycling pools from it.
        return 2;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Apuracao getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Apuracao item = mData.get(position);

        // A row is inflated only when the list has no view to recycle. Its TextViews are then
        // cached in the tag, so later binds skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.apuracao_row, null);
            holder.txtCod = convertView.findViewById(R.id.txtApurCod);
            holder.txtCambista = convertView.findViewById(R.id.txtApurCambista);
            holder.txtQtdBilhetes = convertView.findViewById(R.id.txtApurQtdBilhetes);
            holder.txtVlAposta = convertView.findViewById(R.id.txtApurVlAposta);
            holder.txtVlPago = convertView.findViewById(R.id.txtApurVlPago);
            holder.txtVlComCamb = convertView.findViewById(R.id.txtApurVlComCamb);
            holder.txtVlLiqCamb = convertView.findViewById(R.id.txtApurVlLiqCamb);
            holder.txtVlComSuperv = convertView.findViewById(R.id.txtApurVlComSuperv);
            holder.txtVlLiq = convertView.findViewById(R.id.txtApurVlLiq);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An empty Login marks a supervisor summary. The code column shows a fixed label and the
        // name column shows the supervisor name, in place of the user code and login.
        if (item.Login.isEmpty()) {
            // Each field is set in its own try block, so an exception while formatting or setting
            // one value leaves that view as it was, and the remaining fields are still filled.
            try { holder.txtCod.setText("Supervisor: "); } catch (Exception e) {}
            try { holder.txtCambista.setText(item.Supervisor_Nome); } catch (Exception e) {}
            try { holder.txtQtdBilhetes.setText(String.valueOf(item.Qtd_Apostas)); } catch (Exception e) {}
            try { holder.txtVlAposta.setText(funcoes.formatoMoeda(item.Vl_Aposta)); } catch (Exception e) {}
            try { holder.txtVlPago.setText(funcoes.formatoMoeda(item.Vl_Pago)); } catch (Exception e) {}
            try { holder.txtVlComCamb.setText(funcoes.formatoMoeda(item.Vl_Comissao_User)); } catch (Exception e) {}
            try { holder.txtVlLiqCamb.setText(funcoes.formatoMoeda(item.getVl_LiqCamb())); } catch (Exception e) {}
            try { holder.txtVlComSuperv.setText(funcoes.formatoMoeda(item.Vl_Comissao_Superv)); } catch (Exception e) {}
            try { holder.txtVlLiq.setText(funcoes.formatoMoeda(item.getVl_Liq())); } catch (Exception e) {}
        } else {
            try { holder.txtCod.setText(String.valueOf(item.Us_Cad)); } catch (Exception e) {}
            try { holder.txtCambista.setText(item.Login); } catch (Exception e) {}
            try { holder.txtQtdBilhetes.setText(String.valueOf(item.Qtd_Apostas)); } catch (Exception e) {}
            try { holder.txtVlAposta.setText(funcoes.formatoMoeda(item.Vl_Aposta)); } catch (Exception e) {}
            try { holder.txtVlPago.setText(funcoes.formatoMoeda(item.Vl_Pago)); } catch (Exception e) {}
            try { holder.txtVlComCamb.setText(funcoes.formatoMoeda(item.Vl_Comissao_User)); } catch (Exception e) {}
            try { holder.txtVlLiqCamb.setText(funcoes.formatoMoeda(item.getVl_LiqCamb())); } catch (Exception e) {}
            try { holder.txtVlComSuperv.setText(funcoes.formatoMoeda(item.Vl_Comissao_Superv)); } catch (Exception e) {}
            try { holder.txtVlLiq.setText(funcoes.formatoMoeda(item.getVl_Liq())); } catch (Exception e) {}

            // The tag joins user code and login with a semicolon, so Us_Cad 12 with Login ana
            // gives 12;ana.
            holder.txtCod.setTag(item.Us_Cad + ";" + item.Login);
            holder.txtCambista.setTag(item.Us_Cad + ";" + item.Login);
        }

        return convertView;
    }

    /**
     * Caches the nine TextViews of apuracao_row, so a recycled row is rebound without searching
     * the view tree.
     */
    private class ViewHolder {
        TextView txtCod;
        TextView txtCambista;
        TextView txtQtdBilhetes;
        TextView txtVlAposta;
        TextView txtVlPago;
        TextView txtVlComCamb;
        TextView txtVlLiqCamb;
        TextView txtVlComSuperv;
        TextView txtVlLiq;
    }
}
