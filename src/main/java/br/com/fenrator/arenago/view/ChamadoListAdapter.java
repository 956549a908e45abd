/*
 * Shows chamados in a list view, each chamado flattened into one string with fields separated by
 * "##-##". getLinha builds those strings, and getView parses each one back with getChamado.
 * getView fills a row with ids, deadline, activity, station and two status icons. ListFilter takes
 * a copy of the full list on its first run and then swaps values for the matching lines. getCount
 * and getItem read values, so both always reflect the current filter.
 */
package br.com.fenrator.arenago.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.biblioteca.Util;
import br.com.fenrator.arenago.domain.ChamadoMovelV3;

import java.util.ArrayList;
import java.util.List;

public class ChamadoListAdapter extends ArrayAdapter<String>{
    private Context context;
    /**
     * The lines currently shown; the filter replaces this list with its results.
     */
    private List<String> values;
    private ListFilter listFilter = new ListFilter();
    /**
     * Snapshot of the full list, taken the first time the filter runs. Later queries search this
     * copy, not values.
     */
    private List<String> dataListAllItems;

    public ChamadoListAdapter(Context context, List<String> values, List<String> chamados) {
        super(context, R.layout.activity_chamado_list_linha, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public String getItem(int position) {
        Log.d("CustomListAdapter", values.get(position));
        return values.get(position);
    }

    @Override
    public Filter getFilter() {
        return listFilter;
    }

    /**
     * The list line of a chamado, the form getChamado reads back.
     */
    public static String getLinha(ChamadoMovelV3 chamado) {
        // The field order must match the indexes in getChamado: id, idChamado, contract,
        // situation, scheduled date, deadline, activity, call type, station, emergency flag,
        // address. The separator before the station ends in a space, so the parsed station starts
        // with one.
        return chamado.getId() + "##-##" +
                chamado.getIdChamado() + "##-##" +
                chamado.getSiglaContrato() + "##-##" +
                chamado.getSituacao() + "##-##" +
                chamado.getDataAgendamento() + "##-##" +
                chamado.getPrazo() + "##-##" +
                chamado.getNomeTipoAtividade() + "##-##" +
                chamado.getNomeTipoChamado() + "##-## " +
                chamado.getEstacao() + "##-##" +
                chamado.getEmergencial()  + "##-##" +
                chamado.getEndereco();
    }

    //monta o objeto a partir da string, com "##-##" separando as colunas
    private ChamadoMovelV3 getChamado(String linha){
        ChamadoMovelV3 chamadoMovelV3 = new ChamadoMovelV3();
        // split drops trailing empty fields, so a line needs its first ten fields for indexes 0 to
        // 9 to exist. The id and the emergency flag must parse as integers.
        String[] campos = linha.split("##-##");

        chamadoMovelV3.setId(Integer.parseInt(campos[0]));
        chamadoMovelV3.setIdChamado(campos[1]);
        chamadoMovelV3.setSiglaContrato(campos[2]);
        chamadoMovelV3.setSituacao(campos[3]);
        chamadoMovelV3.setDataAgendamento(campos[4]);
        chamadoMovelV3.setPrazo(campos[5]);
        chamadoMovelV3.setNomeTipoAtividade(campos[6]);
        chamadoMovelV3.setNomeTipoChamado(campos[7]);
        chamadoMovelV3.setEstacao(campos[8]);
        chamadoMovelV3.setEmergencial(Integer.parseInt(campos[9]));
        return  chamadoMovelV3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        try{
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call; convertView is not used.
            rowView = inflater.inflate(R.layout.activity_chamado_list_linha, parent, false);

            TextView lblData = rowView.findViewById(R.id.label);
            ChamadoMovelV3 chamadoMovelV3 = getChamado(getItem(position));

            TextView txtLinha2 = rowView.findViewById(R.id.txtLinha2);
            TextView txtLinha3 = rowView.findViewById(R.id.txtLinha3);
            TextView lblIdChamado = rowView.findViewById(R.id.lblIdChamado);
            TextView lblSiglaContrato = rowView.findViewById(R.id.lblSiglaContrato);
            ImageView iconTipo = rowView.findViewById(R.id.icon);
            ImageView iconAndamento = rowView.findViewById(R.id.iconAndamento);

            // Shows the deadline when present, otherwise the scheduled date, after " - ".
            String prazo = Util.getDataFormatada(chamadoMovelV3.getPrazo());

            if(prazo == null || prazo.equals("")){
                prazo =  Util.getDataFormatada(chamadoMovelV3.getDataAgendamento());
            }

            String strPrazo = ((" - " + prazo));
            String strTxtLinha2 = (chamadoMovelV3.getNomeTipoAtividade() + " " + chamadoMovelV3.getNomeTipoChamado());
            String strTxtLinha3 = chamadoMovelV3.getEstacao();

            if(strTxtLinha3 == null || strTxtLinha3.equals("")){
                strTxtLinha3 = chamadoMovelV3.getEstacao();
            }else{
                Util.getDataFormatada(chamadoMovelV3.getDataAgendamento());
            }

            String strLblIdChamado = (chamadoMovelV3.getIdChamado());
            String strlblSiglaContrato = (chamadoMovelV3.getSiglaContrato());

            lblIdChamado.setText(strLblIdChamado);
            lblData.setText(strPrazo);
            txtLinha2.setText(strTxtLinha2);
            txtLinha3.setText(strTxtLinha3);
            lblSiglaContrato.setText(strlblSiglaContrato);

            String detail = values.get(position);

            // Emergency flag 0 shows the preventive calendar icon and any other value the urgent
            // one; situation "Aberto" shows the open icon, anything else in progress.
            if(chamadoMovelV3.getEmergencial() == 0){
                iconTipo.setImageResource(R.drawable.ic_baseline_calendar_preventiva_24);
            }else{
                iconTipo.setImageResource(R.drawable.ic_baseline_notification_important_24);
            }

            if(chamadoMovelV3.getSituacao().equals("Aberto")){
                iconAndamento.setImageResource(R.drawable.aberto);
            }else{
                iconAndamento.setImageResource(R.drawable.em_andamento);
            }

            return rowView;
        }catch (Exception e){
            // Any parse or layout error is only logged, and the row comes back as null.
            Log.i("mmm", "ERRO: ChamadoListAdapter - getView: " + e.getLocalizedMessage());
        }

        return null;
    }

    public class ListFilter extends Filter {

        private Object lock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (dataListAllItems == null) {
                synchronized (lock) {
                    dataListAllItems = new ArrayList<String>(values);
                }
            }

            // An empty query restores the full snapshot.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    results.values = dataListAllItems;
                    results.count = dataListAllItems.size();
                }
            } else {
                String searchStrLowerCase = prefix.toString().toLowerCase();

                ArrayList<String> matchValues = new ArrayList<String>();

                for (String dataItem : dataListAllItems) {
                    if (dataItem.toLowerCase().contains(searchStrLowerCase)) {
                        matchValues.add(dataItem);
                    }
                }

                results.values = matchValues;
                results.count = matchValues.size();
            }


            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            // Runs on the UI thread. A non-empty result redraws the list, and an empty one
            // invalidates it.
            if (filterResults.values != null) {
                values = (ArrayList<String>) filterResults.values;
            } else {
                values = null;
            }

            if (filterResults.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }

        }

    }
}
