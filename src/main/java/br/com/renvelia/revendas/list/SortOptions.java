/*
 * Builds the sort choices for one of three screens, picked by a key, as pairs of a localized label
 * and a sort value. Callers show getLabels as a choice list and pass the chosen index to
 * selectOption, which looks up the value at the same position. getSelectedValue then returns that
 * value.
 */
package br.com.renvelia.revendas.list;

import android.content.Context;

import br.com.renvelia.revendas.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Sort options for the stock and chat lists.
 */
public class SortOptions {
    /**
     * These keys are public and static but not final, and the constructor compares sortKey with
     * their current values using equals.
     */
    public static String stockSortKey = "ESTOQUE_v1";
    public static String chatDealerSortKey = "CHAT_REVENDA";
    public static String chatConversationSortKey = "CHAT_CONVERSAS";

    /**
     * Before the first selectOption call, the index is 0 while selectedValue is still null.
     */
    private int selectedIndex = 0;
    private String selectedValue;
    /**
     * Insertion order is kept, so index i in getLabels matches index i among the values. Labels
     * are the keys, so two puts with the same label leave a single entry: it keeps the first put's
     * place and takes the later value.
     */
    private LinkedHashMap<String, String> options;

    public SortOptions(Context context, String sortKey) {
        // A null sortKey throws NullPointerException here. A key that matches none of the three
        // leaves options null, and then getLabels and selectOption throw NullPointerException.
        if (sortKey.equals(stockSortKey)) {
            options = new LinkedHashMap<>();
            options.put(context.getString(R.string.maior_quantidade_leads), "totalLeads@veiculo_id_desc");
            options.put(context.getString(R.string.ultimos_cadastrados), "veiculo_id_desc");
            options.put(context.getString(R.string.ordem_marca), "veiculo_marca_asc");
            options.put(context.getString(R.string.ordem_marca_desc), "veiculo_marca_desc");
            options.put(context.getString(R.string.ordem_modelo), "modelo_nome_pai_asc");
            options.put(context.getString(R.string.ordem_modelo_desc), "modelo_nome_pai_desc");
            options.put(context.getString(R.string.mais_novo), "veiculo_anoF_anoM_desc");
            options.put(context.getString(R.string.menor_preço), "veiculo_valor_asc");
            options.put(context.getString(R.string.maior_preço), "veiculo_valor_desc");
            options.put(context.getString(R.string.menor_km), "veiculo_km_asc");
            options.put(context.getString(R.string.maior_km), "veiculo_km_desc");
            options.put(context.getString(R.string.veiculo_sem_foto), "temFoto_asc");
        }else if (sortKey.equals(chatDealerSortKey)){
            options = new LinkedHashMap<>();
            options.put(context.getString(R.string.nao_lidos), "tem_nao_respondidas@ultima_data_desc");
            options.put(context.getString(R.string.mais_recentes), "ultima_data_desc");
            options.put(context.getString(R.string.mais_recentes), "ultima_data_desc");
            options.put(context.getString(R.string.mais_antigos), "ultima_data_asc");
            options.put(context.getString(R.string.respondidos), "total_nao_lidas_asc");
        }else if (sortKey.equals(chatConversationSortKey)) {
            options = new LinkedHashMap<>();
            options.put(context.getString(R.string.nao_lidos), "tem_nao_respondidas@ultima_data_desc");
            options.put(context.getString(R.string.mais_recentes), "ultima_data_desc");
            options.put(context.getString(R.string.mais_antigos), "ultima_data_asc");
            options.put(context.getString(R.string.respondidos), "total_nao_lidas_asc");
            options.put(context.getString(R.string.ordem_alfabetica), "usuario_nome_asc");
        }
    }

    public void selectOption(int position) {
        // The values are copied into a new list on each call. With the stock options, position 1
        // yields "veiculo_id_desc". An out-of-range position throws before selectedIndex changes.
        selectedValue = new ArrayList<>(options.values()).get(position);
        selectedIndex = position;
    }

    public CharSequence[] getLabels() {
        List<String> labels = new ArrayList<>(options.keySet());
        return labels.toArray(new CharSequence[labels.size()]);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getSelectedValue() {
        return selectedValue;
    }
}
