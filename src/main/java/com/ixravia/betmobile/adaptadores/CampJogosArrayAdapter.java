/*
 * Shows a flat list of championship header rows and game rows. Each game row carries its odds
 * cells. addSectionHeaderItem records a header's index in sectionHeader, which getItemViewType
 * uses to choose the gray header layout or the odds row layout. getView binds a game's date,
 * teams, optional logos and rates, reading the display flags from the static Config and variaveis
 * settings. It tags each odds cell with a string of a numeric code, a semicolon and the list
 * position. mudaCor then checks the shared ticket in variaveis.bilhete and highlights the home,
 * draw and away cells already placed on it.
 */
package com.ixravia.betmobile.adaptadores;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravia.betmobile.R;
import com.ixravia.betmobile.entidades.BilheteItem;
import com.ixravia.betmobile.entidades.CampJogos;
import com.ixravia.betmobile.entidades.Config;
import com.ixravia.betmobile.util.funcoes;
import com.ixravia.betmobile.util.variaveis;

import java.util.ArrayList;
import java.util.TreeSet;

public class CampJogosArrayAdapter extends BaseAdapter {
    /**
     * The two type values must stay 0 and 1, because Android requires view types to lie in the
     * range 0 to getViewTypeCount() - 1 and that count is 2.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    /**
     * Holds headers and games together in display order; the indices in sectionHeader point into
     * this list.
     */
    private final ArrayList<CampJogos> mData = new ArrayList<>();
    /**
     * A sorted set, so headSet can count how many headers come before a given position.
     */
    private final TreeSet<Integer> sectionHeader = new TreeSet<>();
    /**
     * Converts a list position into an index among game rows by subtracting the headers strictly
     * before it. For example, with headers at 0 and 4, position 6 gives 6 - 2 = 4. A header's own
     * position is not counted, so position 4 gives 3.
     */
    public int getPosition(int position)
    {
        return position - (sectionHeader.headSet(position).size());
    }
    private final Activity activity;

    public CampJogosArrayAdapter(Activity activity) {
        this.activity = activity;
    }

    public void addItem(CampJogos item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    /**
     * The header index is taken after the add, so it is the index of the entry just appended; only
     * items added here get the header layout.
     */
    public void addSectionHeaderItem(CampJogos item) {
        mData.add(item);
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public CampJogos getItem(int position) {
        return mData.get(position);
    }

    /**
     * Scans in list order and returns the first entry, header or game, with that id, or null when
     * none matches.
     */
    public CampJogos getItemById(int CampJogId)
    {
        for (CampJogos jogo : mData)
            if (jogo.Camp_Jog_Id == CampJogId)
                return jogo;
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CampJogos jogo = mData.get(position);
        ViewHolder holder;
        // A recycled view always comes from the same view type, because getItemViewType and
        // getViewTypeCount are consistent, so its cached holder fields fit this position.
        if (convertView == null) {
            holder = new ViewHolder();
            int rowType = getItemViewType(position);

            LayoutInflater inflater = activity.getLayoutInflater();
            switch (rowType) {
                case TYPE_ITEM:
                    convertView = inflater.inflate(R.layout.camp_jogo_row_mais_pb, null);
                    holder.txtData = convertView.findViewById(R.id.txtMaisData);
                    holder.txtHora = convertView.findViewById(R.id.txtMaisHora);
                    holder.txtTimeCasa = convertView.findViewById(R.id.txtMaisTimeCasa);
                    holder.txtTimeVisit = convertView.findViewById(R.id.txtMaisTimeVisit);

                    holder.layMaisRowImg = convertView.findViewById(R.id.layMaisRowImg);
                    holder.imgCasa = convertView.findViewById(R.id.imgTimeCasa);
                    holder.imgFora = convertView.findViewById(R.id.imgTimeVisit);

                    holder.txtCasa = convertView.findViewById(R.id.txtMaisCasa);
                    holder.txtEmp = convertView.findViewById(R.id.txtMaisEmp);
                    holder.txtFora = convertView.findViewById(R.id.txtMaisFora);

                    holder.txt1X = convertView.findViewById(R.id.txtMais1X);
                    holder.txt12 = convertView.findViewById(R.id.txtMais12);
                    holder.txt2X = convertView.findViewById(R.id.txtMais2X);

                    holder.txtAmbos = convertView.findViewById(R.id.txtMaisAmbos);
                    holder.txtNAmbos = convertView.findViewById(R.id.txtMaisNAmbos);

                    holder.txtMais25 = convertView.findViewById(R.id.txtMaisMais25);
                    holder.txtMenos25 = convertView.findViewById(R.id.txtMaisMenos25);

                    holder.txtMais = convertView.findViewById(R.id.txtMaisMais);
                    holder.txtMaisEscolhido = convertView.findViewById(R.id.txtMaisEscolhido);

                    holder.layCasa = convertView.findViewById(R.id.layMaisRowCasa);
                    holder.layEmp = convertView.findViewById(R.id.layMaisRowEmp);
                    holder.layFora = convertView.findViewById(R.id.layMaisRowFora);

                    holder.lay1X = convertView.findViewById(R.id.layMaisRow1X);
                    holder.lay12 = convertView.findViewById(R.id.layMaisRow12);
                    holder.lay2X = convertView.findViewById(R.id.layMaisRow2X);

                    holder.layAmbos = convertView.findViewById(R.id.layMaisRowAmbos);
                    holder.layNAmbos = convertView.findViewById(R.id.layMaisRowNAmbos);

                    holder.layMais25 = convertView.findViewById(R.id.layMaisRowMais25);
                    holder.layMenos25 = convertView.findViewById(R.id.layMaisRowMenos25);

                    holder.layMais = convertView.findViewById(R.id.layMaisRowMais);

                    holder.layMaisEscolhido = convertView.findViewById(R.id.layMaisEscolhido);
                    break;
                // The header holder fills only txtTimeCasa and leaves every other field null. For
                // header rows, the binding below must therefore reach only the branch that uses
                // that field.
                case TYPE_SEPARATOR:
                    convertView = inflater.inflate(R.layout.camp_jogo_header_gray, null);
                    holder.txtTimeCasa = convertView.findViewById(R.id.Campeonato2);
                    if(variaveis.mobile)
                    {
                        holder.txtTimeCasa.setTextSize(14);
                        holder.txtTimeCasa.setGravity(Gravity.CENTER);
                    }
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // An empty Casa_Time, not the view type, is what selects the header binding that shows the
        // championship name.
        if(jogo.Casa_Time.isEmpty()) {
            try {
                holder.txtTimeCasa.setText(jogo.Campeonato);
            }catch (Exception ex) { ex.printStackTrace(); }
        }
        else {
            // Live and pre-game rows give some cells different codes. For example, txt1X gets "5;"
            // live but "4;" otherwise, and the both-teams-score and over/under codes swap between
            // 7–8 and 9–10. Codes 1, 2, 3 and 16 are the same in both cases. At position 7 on a
            // live game, txtAmbos is tagged "9;7".
            if(jogo.aovivo) {
                holder.txtCasa.setTag("1;" + position);
                holder.txtEmp.setTag("2;" + position);
                holder.txtFora.setTag("3;" + position);

                holder.txt1X.setTag("5;" + position);
                holder.txt12.setTag("4;" + position);
                holder.txt2X.setTag("6;" + position);

                holder.txtAmbos.setTag("9;" + position);
                holder.txtNAmbos.setTag("10;" + position);

                holder.txtMais25.setTag("7;" + position);
                holder.txtMenos25.setTag("8;" + position);

                holder.txtMais.setTag("16;" + position);

            }
            else {
                holder.txtCasa.setTag("1;" + position);
                holder.txtEmp.setTag("2;" + position);
                holder.txtFora.setTag("3;" + position);

                holder.txt1X.setTag("4;" + position);
                holder.txt12.setTag("5;" + position);
                holder.txt2X.setTag("6;" + position);

                holder.txtAmbos.setTag("7;" + position);
                holder.txtNAmbos.setTag("8;" + position);

                holder.txtMais25.setTag("9;" + position);
                holder.txtMenos25.setTag("10;" + position);
                holder.txtMais.setTag("16;" + position);
            }

            try {
                // Keeps the first five characters of Dt_Ini. If the string is shorter, substring
                // throws, and the catch skips every later step in this block, including the team
                // names and logos.
                holder.txtData.setText(jogo.Dt_Ini.substring(0, 5));
                holder.txtHora.setText(jogo.Hr_Ini);

                holder.txtTimeCasa.setText(jogo.Casa_Time);
                holder.txtTimeVisit.setText(jogo.Visit_Time);

                // The logo row's visibility is set on every bind, so a recycled row follows the
                // current flag.
                if(variaveis.mostrarLogoTimes)
                {
                    holder.layMaisRowImg.setVisibility(View.VISIBLE);
                    funcoes.setImageTime(jogo.Casa_Time_Id, holder.imgCasa);
                    funcoes.setImageTime(jogo.Visit_Time_Id, holder.imgFora);
                }
                else
                {
                    holder.layMaisRowImg.setVisibility(View.GONE);
                }

                if(variaveis.mobile) {
                    holder.txtData.setTextSize(14);
                    holder.txtHora.setTextSize(14);
                    holder.txtTimeCasa.setTextSize(14);
                    holder.txtTimeVisit.setTextSize(14);
                }

            }catch (Exception ex) { ex.printStackTrace(); }

            // In bolao mode, the home, draw and away cells show the fixed labels 1, X and 2
            // instead of rates, and every other market cell, including the more-odds cell, is
            // hidden.
            if(jogo.bolao) {
                try
                {
                    holder.txtCasa.setText("1");
                    holder.txtEmp.setText("X");
                    holder.txtFora.setText("2");

                    holder.lay1X.setVisibility(View.GONE);
                    holder.lay12.setVisibility(View.GONE);
                    holder.lay2X.setVisibility(View.GONE);
                    holder.layAmbos.setVisibility(View.GONE);
                    holder.layNAmbos.setVisibility(View.GONE);
                    holder.layMais25.setVisibility(View.GONE);
                    holder.layMenos25.setVisibility(View.GONE);
                    holder.layMais.setVisibility(View.GONE);

                    if(variaveis.mobile) {
                        holder.txtCasa.setTextSize(14);
                        holder.txtEmp.setTextSize(14);
                        holder.txtFora.setTextSize(14);
                    }
                }catch (Exception ex) {ex.printStackTrace(); }
            }
            else {
                try {
                    // For each market, an empty description in Config hides the whole cell layout.
                    // Otherwise the cell shows the game's rate, formatted by funcoes.formatoValor.
                    if (Config.Desc_Casa.isEmpty())
                        holder.layCasa.setVisibility(View.GONE);
                    else
                        holder.txtCasa.setText(funcoes.formatoValor(jogo.Taxa_C));
                    if (Config.Desc_Emp.isEmpty())
                        holder.layEmp.setVisibility(View.GONE);
                    else
                        holder.txtEmp.setText(funcoes.formatoValor(jogo.Taxa_E));
                    if (Config.Desc_Fora.isEmpty())
                        holder.layFora.setVisibility(View.GONE);
                    else
                        holder.txtFora.setText(funcoes.formatoValor(jogo.Taxa_F));
                    // When orientacao is 1, only home, draw and away stay, and the seven secondary
                    // markets are hidden without checking their descriptions.
                    if (Config.orientacao != 1) {
                        if (Config.Desc_1X.isEmpty())
                            holder.lay1X.setVisibility(View.GONE);
                        else
                            holder.txt1X.setText(funcoes.formatoValor(jogo.Taxa_1X));
                        if (Config.Desc_12.isEmpty())
                            holder.lay12.setVisibility(View.GONE);
                        else
                            holder.txt12.setText(funcoes.formatoValor(jogo.Taxa_12));
                        if (Config.Desc_2X.isEmpty())
                            holder.lay2X.setVisibility(View.GONE);
                        else
                            holder.txt2X.setText(funcoes.formatoValor(jogo.Taxa_2X));
                        if (Config.Desc_Ambos.isEmpty())
                            holder.layAmbos.setVisibility(View.GONE);
                        else
                            holder.txtAmbos.setText(funcoes.formatoValor(jogo.Taxa_Ambas));
                        if (Config.Desc_NAmbos.isEmpty())
                            holder.layNAmbos.setVisibility(View.GONE);
                        else
                            holder.txtNAmbos.setText(funcoes.formatoValor(jogo.Taxa_NAmbas));
                        if (Config.Desc_Mais_2_5.isEmpty())
                            holder.layMais25.setVisibility(View.GONE);
                        else
                            holder.txtMais25.setText(funcoes.formatoValor(jogo.Taxa_Mais_2_5));
                        if (Config.Desc_Menos_2_5.isEmpty())
                            holder.layMenos25.setVisibility(View.GONE);
                        else
                            holder.txtMenos25.setText(funcoes.formatoValor(jogo.Taxa_Menos_2_5));
                    }
                    else
                    {
                        holder.lay1X.setVisibility(View.GONE);
                        holder.lay12.setVisibility(View.GONE);
                        holder.lay2X.setVisibility(View.GONE);
                        holder.layAmbos.setVisibility(View.GONE);
                        holder.layNAmbos.setVisibility(View.GONE);
                        holder.layMais25.setVisibility(View.GONE);
                        holder.layMenos25.setVisibility(View.GONE);
                    }
                    // Shows the count of extra odds with a plus sign; for example, 12 becomes "+
                    // 12". Zero or a negative count leaves the cell empty.
                    if (jogo.Qtd_Odds > 0)
                        holder.txtMais.setText("+ " + jogo.Qtd_Odds);
                    else
                        holder.txtMais.setText("");

                    if(variaveis.mobile) {
                        holder.txtCasa.setTextSize(14);
                        holder.txtEmp.setTextSize(14);
                        holder.txtFora.setTextSize(14);

                        holder.txt1X.setTextSize(14);
                        holder.txt12.setTextSize(14);
                        holder.txt2X.setTextSize(14);
                        holder.txtAmbos.setTextSize(14);
                        holder.txtNAmbos.setTextSize(14);
                        holder.txtMais25.setTextSize(14);
                        holder.txtMenos25.setTextSize(14);
                        holder.txtMais.setTextSize(14);
                    }
                }
                catch (Exception ex) {ex.printStackTrace(); }
            }
            // The label is reset to the game's own Escolhido text on a white background before the
            // three mudaCor calls, so any ticket match found by those calls overwrites it. The
            // tags 1, 2 and 3 passed below are the home, draw and away cell codes.
            holder.txtMaisEscolhido.setText(jogo.Escolhido);
            holder.txtMaisEscolhido.setBackgroundColor(Color.WHITE);
            holder.txtMaisEscolhido.setTag("-17;"+position);
            mudaCor(holder.txtCasa, holder.txtMaisEscolhido, jogo.Camp_Jog_Id, 1);
            mudaCor(holder.txtEmp, holder.txtMaisEscolhido, jogo.Camp_Jog_Id, 2);
            mudaCor(holder.txtFora, holder.txtMaisEscolhido, jogo.Camp_Jog_Id, 3);
        }
        return convertView;
    }

    // Highlights the odd (and the chosen-bet label) when it is already on the ticket
    private void mudaCor(TextView txt, TextView txtEscolhido, int campJogId, int tag){
        String desc = "";
        boolean achou = false;

        // With MaisApostas equal to 1, any ticket item for this game matches whatever the tag, and
        // only the label is changed, not the cell colour. In that case all three calls from
        // getView find the same first item.
        if(Config.MaisApostas == 1)
        {
            for(BilheteItem item : variaveis.bilhete.itens)
                if(item.Camp_Jog_Id == campJogId)
                {
                    desc = item.Desc_Campo+" - "+funcoes.formatoValor(item.Taxa);
                    achou = true;
                    break;
                }
        }
        else
        {
            // Otherwise the item must match both the game id and the cell's Tag_Campo, and a tag
            // of zero or less never matches. The first matching item wins, and the label text
            // becomes the field description, " - " and the formatted rate.
            if(tag > 0)
                for(BilheteItem item : variaveis.bilhete.itens)
                    if(item.Camp_Jog_Id == campJogId && item.Tag_Campo == tag)
                    {
                        desc = item.Desc_Campo+" - "+funcoes.formatoValor(item.Taxa);
                        achou = true;
                        break;
                    }
        }
        if(achou) {
            if(Config.MaisApostas != 1) {
                txt.setBackgroundColor(Color.GRAY);
                txt.setTextColor(Color.BLACK);
            }
            if(txtEscolhido != null) {
                txtEscolhido.setText(desc);
                txtEscolhido.setBackgroundColor(Color.GRAY);
                txtEscolhido.setTextColor(Color.BLACK);
            }
        }
        else {
            // Every call resets its cell's colour, because a recycled row may still carry the
            // highlight of another game; getView resets the label once, before the three calls.
            if(Config.MaisApostas != 1)
                txt.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Caches the views found in a row so that rebinding a recycled view skips findViewById; it is
     * stored as the view's tag.
     */
    private static class ViewHolder {
        TextView txtData;
        TextView txtHora;
        TextView txtTimeCasa;
        TextView txtTimeVisit;

        View layMaisRowImg;
        ImageView imgCasa;
        ImageView imgFora;

        TextView txtCasa;
        TextView txtEmp;
        TextView txtFora;

        TextView txt1X;
        TextView txt12;
        TextView txt2X;

        TextView txtAmbos;
        TextView txtNAmbos;

        TextView txtMais25;
        TextView txtMenos25;

        TextView txtMais;

        TextView txtMaisEscolhido;

        LinearLayout layCasa;
        LinearLayout layEmp;
        LinearLayout layFora;

        LinearLayout lay1X;
        LinearLayout lay12;
        LinearLayout lay2X;

        LinearLayout layAmbos;
        LinearLayout layNAmbos;

        LinearLayout layMais25;
        LinearLayout layMenos25;

        LinearLayout layMais;

        LinearLayout layMaisEscolhido;
    }
}
