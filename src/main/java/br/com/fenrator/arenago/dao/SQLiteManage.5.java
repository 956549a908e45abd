package br.com.fenrator.arenago.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import br.com.fenrator.arenago.biblioteca.Util;
import br.com.fenrator.arenago.domain.ChamadoMovelV3;
import java.util.ArrayList;
import java.util.List;

/**
 * Inserts, updates and queries the chamados records in the local database.
 */
public class SQLiteManage {

    /**
     * Every method calls this database directly, so it must be open before any method is used.
     */
    private SQLiteDatabase nBaseDados;

    private final Context nContext;

    /**
     * Inserts a chamado from individual fields. It writes no coordinates, prazo or generico, and
     * idContrato and idChamadoLocal are 0. Returns the row id, or -1 if the insert fails.
     */
    public long createEntry(String idChamado, int idTipoAtividade, String nomeTipoAtividade, int idTipoChamado,
                             String nomeTipoChamado, String estacao, String endereco, String situacao, String dataAgendamento, String local, String obs, String dataAtualizacao,  String idModelo, int Emergencial, String NomeContrato, String SiglaContrato) {
        ContentValues vInitialValues = new ContentValues();
        vInitialValues.put("idChamado", idChamado);
        vInitialValues.put("idTipoChamado", idTipoChamado);
        vInitialValues.put("nomeTipoChamado", nomeTipoChamado);
        vInitialValues.put("idTipoAtividade", idTipoAtividade);
        vInitialValues.put("nomeTipoAtividade", nomeTipoAtividade);
        vInitialValues.put("estacao", estacao);
        vInitialValues.put("endereco", endereco);
        vInitialValues.put("situacao", situacao);
        vInitialValues.put("dataAgendamento", dataAgendamento);
        vInitialValues.put("local", local);
        vInitialValues.put("obs", obs);
        vInitialValues.put("andamentoSincronizado", 0);
        vInitialValues.put("dataAtualizacao", dataAtualizacao);
        vInitialValues.put("idModelo", idModelo);
        vInitialValues.put("emergencial", Emergencial);
        vInitialValues.put("nomeContrato", NomeContrato);
        vInitialValues.put("siglaContrato", SiglaContrato);
        vInitialValues.put("idContrato", 0);
        vInitialValues.put("idChamadoLocal", 0);
        return nBaseDados.insert("chamados", null, vInitialValues);
    }


    /**
     * Inserts a chamado received with its full data. Sync state starts at 0, and idContrato and
     * idChamadoLocal are fixed at 0. Returns the row id, or -1 if the insert fails.
     */
    public long salvarChamado(ChamadoMovelV3 chamado) {

        ContentValues vInitialValues = new ContentValues();
        vInitialValues.put("idChamado", chamado.getIdChamado());
        vInitialValues.put("idTipoChamado", chamado.getIdTipoChamado());
        vInitialValues.put("nomeTipoChamado", chamado.getNomeTipoChamado());
        vInitialValues.put("idTipoAtividade", chamado.getIdTipoAtividade());
        vInitialValues.put("nomeTipoAtividade", chamado.getNomeTipoAtividade());
        vInitialValues.put("estacao", chamado.getEstacao());
        vInitialValues.put("endereco", chamado.getEndereco());
        vInitialValues.put("situacao", chamado.getSituacao());
        vInitialValues.put("dataAgendamento", chamado.getDataAgendamento());
        vInitialValues.put("local", chamado.getLocal());
        vInitialValues.put("obs", chamado.getObs());
        vInitialValues.put("andamentoSincronizado", 0);
        vInitialValues.put("dataAtualizacao", chamado.getDataAtualizacao());
        vInitialValues.put("idModelo", chamado.getIdModeloChamado());
        vInitialValues.put("emergencial", chamado.getEmergencial());
        vInitialValues.put("nomeContrato", chamado.getNomeContrato());
        vInitialValues.put("siglaContrato", chamado.getSiglaContrato());
        vInitialValues.put("qtdImagemAntes", chamado.getNomeFotoAntes());
        vInitialValues.put("latitudeEstacao", chamado.getLatitudeEstacao());
        vInitialValues.put("longitudeEstacao", chamado.getLongitudeEstacao());
        vInitialValues.put("prazo", chamado.getPrazo());
        vInitialValues.put("generico", chamado.getGenerico());
        vInitialValues.put("idContrato", 0);
        vInitialValues.put("idChamadoLocal", 0);
        vInitialValues.put("mostrarSomenteNoPrazo", chamado.getMostrarSomenteNoPrazo());
        return nBaseDados.insert("chamados", null, vInitialValues);
    }

    /**
     * Inserts a chamado created on the device. Each insert adds a new row, and the method returns
     * the new row id, or -1 if the insert fails.
     */
    public long salvarChamadoLocal(ChamadoMovelV3 chamado) {

        ContentValues vInitialValues = new ContentValues();
        vInitialValues.put("idChamado", chamado.getIdChamado());
        vInitialValues.put("idTipoChamado", chamado.getIdTipoChamado());
        vInitialValues.put("nomeTipoChamado", chamado.getNomeTipoChamado());
        vInitialValues.put("idTipoAtividade", chamado.getIdTipoAtividade());
        vInitialValues.put("nomeTipoAtividade", chamado.getNomeTipoAtividade());
        vInitialValues.put("estacao", chamado.getEstacao());
        vInitialValues.put("endereco", chamado.getEndereco());
        vInitialValues.put("situacao", chamado.getSituacao());
        // When idEstacao is null the column is left out, and the table's default applies.
        if(chamado.getIdEstacao() != null) {
            vInitialValues.put("idEstacao", chamado.getIdEstacao());
        }
        vInitialValues.put("local", chamado.getLocal());
        vInitialValues.put("obs", chamado.getObs());
        vInitialValues.put("andamentoSincronizado", 0);
        vInitialValues.put("idModelo", chamado.getIdModeloChamado());
        vInitialValues.put("emergencial", chamado.getEmergencial());
        vInitialValues.put("nomeContrato", chamado.getNomeContrato());
        vInitialValues.put("siglaContrato", chamado.getSiglaContrato());
        vInitialValues.put("latitudeAtendimento", chamado.getLatitudeAtendimento());
        vInitialValues.put("longitudeAtendimento", chamado.getLongitudeAtendimento());
        vInitialValues.put("latitudeEstacao", chamado.getLatitudeEstacao());
        vInitialValues.put("longitudeEstacao", chamado.getLongitudeEstacao());
        vInitialValues.put("prazo", chamado.getPrazo());
        vInitialValues.put("generico", chamado.getGenerico());

        vInitialValues.put("lido", chamado.getLido());
        vInitialValues.put("lidoSincronizado", chamado.getLidoSincronizado());
        // The three dates are always stamped with the current time, whatever the chamado carries.
        vInitialValues.put("dataAgendamento", Util.getDataAtualFormatada(nContext));
        vInitialValues.put("dataAtualizacao", Util.getDataAtualFormatada(nContext));
        vInitialValues.put("dataLido", Util.getDataAtualFormatada(nContext));
        // This replaces the prazo put above, so a missing or empty prazo falls back to the current
        // date.
        if(chamado.getPrazo() == null || chamado.getPrazo().isEmpty()){
            vInitialValues.put("prazo", Util.getDataAtualFormatada(nContext));

        }

        // Unlike salvarChamado, idContrato and idChamadoLocal come from the chamado instead of
        // being forced to 0.
        vInitialValues.put("idContrato", chamado.getIdContrato());
        vInitialValues.put("idChamadoLocal", chamado.getIdChamadoLocal());
        vInitialValues.put("mostrarSomenteNoPrazo", chamado.getMostrarSomenteNoPrazo());
        return nBaseDados.insert("chamados", null, vInitialValues);

    }


    /**
     * Only obs, the two dates and prazo are rewritten. Every other column keeps its stored value.
     */
    public void atualizarChamado(ChamadoMovelV3 chamado) throws SQLException {

        ContentValues vInitialValues = new ContentValues();
        vInitialValues.put("obs", chamado.getObs());
        vInitialValues.put("dataAgendamento", chamado.getDataAgendamento());
        vInitialValues.put("dataAtualizacao", chamado.getDataAtualizacao());
        vInitialValues.put("prazo", chamado.getPrazo());
        nBaseDados.update("chamados", vInitialValues, "idChamado=?", new String[]{String.valueOf(chamado.getIdChamado())});
        // Ativos are reconciled only when the list has entries. A null or empty list leaves the
        // stored ativochamado rows untouched instead of deleting them.
        if(chamado.getAtivosChamado() != null && chamado.getAtivosChamado().size() > 0){
            atualizarAtivosChamado(chamado.getIdChamado(), chamado.getAtivosChamado());
        }

    }

    /**
     * lido is always set to 1, while lidoSincronizado is stored as given, so a read can be
     * recorded before it is sent.
     */
    public void atualizarChamadoParaLido(String idChamado, String dataLido, int lidoSincronizado) throws SQLException {

        ContentValues vInitialValues = new ContentValues();
        vInitialValues.put("lido", 1);
        vInitialValues.put("dataLido", dataLido);
        vInitialValues.put("lidoSincronizado", lidoSincronizado);
        nBaseDados.update("chamados", vInitialValues, "idChamado=?", new String[]{String.valueOf(idChamado)});
    }

    public void atualizarChamadoParaEmDeslocamento(String idChamado, String dataInicioDeslocamento, int deslocamentoSincronizado, String latitudeDeslocamento, String longitudeDeslocamento) throws SQLException {

        ContentValues vInitialValues = new ContentValues();
        vInitialValues.put("dataInicioDeslocamento ", dataInicioDeslocamento);
        vInitialValues.put("deslocamentoSincronizado", deslocamentoSincronizado);
        vInitialValues.put("latitudeDeslocamento", latitudeDeslocamento);
        vInitialValues.put("longitudeDeslocamento", longitudeDeslocamento);
        nBaseDados.update("chamados", vInitialValues, "idChamado=?", new String[]{String.valueOf(idChamado)});
    }

    /**
     * Renames a chamado in chamados, interacao and ativochamado, in that order. The old id must be
     * non-empty, because substring(1) on an empty string throws before any update runs.
     */
    public void atualizarChamadoLocal(String idChamado, String idChamadoAnterior) throws SQLException {

        // ativochamado keeps the local id without its first character
        String vidChamadoAnterior = idChamadoAnterior.substring(1, idChamadoAnterior.length());

        ContentValues vInitialValues = new ContentValues();
        vInitialValues.put("idChamado", idChamado);
        nBaseDados.update("chamados", vInitialValues, "idChamado=?", new String[]{idChamadoAnterior});

        ContentValues valuesInteracao = new ContentValues();
        valuesInteracao.put("idChamado", idChamado);
        nBaseDados.update("interacao", valuesInteracao, "idChamado=?", new String[]{idChamadoAnterior});

        ContentValues valuesAtivo = new ContentValues();
        valuesAtivo.put("idChamado", idChamado);
        nBaseDados.update("ativochamado", valuesAtivo, "idChamado=?", new String[]{vidChamadoAnterior});
    }

    /**
     * Makes the stored ativochamado rows for idChamado match the list. Rows whose idAtivoEstacao
     * is missing from the list are deleted along with their interacao rows, and list entries not
     * already stored are inserted. Element [0] of each entry is the idAtivoEstacao and [1] is the
     * nome. For example, stored {A, B} and list {B, C} deletes A, keeps B and inserts C.
     */
    public void atualizarAtivosChamado(String idChamado, List<String[]> ativos) throws SQLException {
        List<String> lstIdAtivos = new ArrayList<>();

        for(int i = 0; i<ativos.size(); i++){
            lstIdAtivos.add(ativos.get(i)[0]);
        }
        List<String> atualizado = new ArrayList<>();

        String query = "select idAtivoEstacao, nome from ativochamado WHERE idChamado=? ";
        Cursor cursor = this.nBaseDados.rawQuery(query, new String[]{String.valueOf(idChamado)});
        int indexidAtivo = cursor.getColumnIndex("idAtivoEstacao");
        if (cursor != null) {
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                // A row is compared by its idAtivoEstacao string only. The nome of a kept row is
                // never updated from the list.
                if (!lstIdAtivos.contains(cursor.getString(indexidAtivo))) {
                    String[] args = {String.valueOf(idChamado), String.valueOf(cursor.getString(indexidAtivo))};
                    nBaseDados.delete("ativochamado", "idChamado=? AND idAtivoEstacao=?", args);
                    nBaseDados.delete("interacao", "idChamado=? AND idAtivoEstacao=?", args);
                }
                else {
                    atualizado.add(cursor.getString(indexidAtivo));
                }
                cursor.moveToNext();
            }
        }

        // atualizado only holds ids that were already stored. An id that appears twice in the list
        // and was not stored is therefore inserted twice.
        for(int i=0; i<ativos.size(); i++) {
            if(!atualizado.contains(ativos.get(i)[0])) {
                ContentValues vInitialValues = new ContentValues();
                vInitialValues.put("idChamado", idChamado);
                vInitialValues.put("idAtivoEstacao", ativos.get(i)[0]);
                vInitialValues.put("nome", ativos.get(i)[1]);
                vInitialValues.put("finalizado", "");
                nBaseDados.insert("ativochamado", null, vInitialValues);
                vInitialValues.clear();
            }
        }

        // The cursor stays open until the inserts finish and is closed only here.
        cursor.close();

    }


    /**
     * Marks both the progress and the travel state as sent, and moves the row to "Em Andamento" in
     * the same update.
     */
    public void alterarSincronizado(String idChamado) throws SQLException {

        ContentValues vInitialValues = new ContentValues();
        vInitialValues.put("andamentoSincronizado", 1);
        vInitialValues.put("situacao", "Em Andamento");
        vInitialValues.put("deslocamentoSincronizado", 1);
        nBaseDados.update("chamados", vInitialValues, "idChamado=?", new String[]{String.valueOf(idChamado)});
        vInitialValues.clear();

    }

    /**
     * Changes only the travel sync flag. situacao and andamentoSincronizado stay as they are.
     */
    public void alterarSincronizadoEmDeslocamento(String idChamado) throws SQLException {

        ContentValues vInitialValues = new ContentValues();
        vInitialValues.put("deslocamentoSincronizado", 1);
        nBaseDados.update("chamados", vInitialValues, "idChamado=?", new String[]{String.valueOf(idChamado)});
        vInitialValues.clear();

    }

    /**
     * Only qtdImagemAntes is written, keyed by the local row id.
     */
    public void atualizarFotoAntes(long id, String qtdImagemAntes, String latitudeAtendimento, String longitudeAtendimento)
            throws SQLException {

        ContentValues vInitialValues = new ContentValues();
        vInitialValues.put("qtdImagemAntes", qtdImagemAntes);

        nBaseDados.update("chamados", vInitialValues, "id=" + id, null);
        vInitialValues.clear();

    }

    /**
     * Updates by local row id, not by idChamado, unlike the methods that take a String id.
     */
    public void atualizarLocalizacaoChamado(long id, String latitudeAtendimento, String longitudeAtendimento, String generico)
            throws SQLException {

        ContentValues vInitialValues = new ContentValues();
        vInitialValues.put("latitudeAtendimento", latitudeAtendimento);
        vInitialValues.put("longitudeAtendimento", longitudeAtendimento);
        vInitialValues.put("generico", generico);

        nBaseDados.update("chamados", vInitialValues, "id=" + id, null);
        vInitialValues.clear();

    }
    /**
     * Does nothing when no row has this id. Otherwise dataInicioAtendimento is reset to the
     * current time on every call.
     */
    public void alerarParaEmAndamento(long id, String latitudeAtendimento, String longitudeAtendimento)
            throws SQLException {

        ContentValues vInitialValues = new ContentValues();
        vInitialValues.put("situacao", "Em Andamento");

        ChamadoMovelV3 chamadoMovelV3 = localizarChamado(id);
        // Coordinates are stored only for rows whose generico is null or empty. Generic rows
        // change only situacao and the start date.
        if(chamadoMovelV3 != null) {
            if(chamadoMovelV3.getGenerico() == null || chamadoMovelV3.getGenerico().equals("")) {
                // Chamado com estação
                vInitialValues.put("latitudeAtendimento", latitudeAtendimento);
                vInitialValues.put("longitudeAtendimento", longitudeAtendimento);
            }
            vInitialValues.put("dataInicioAtendimento", Util.getDataAtualFormatada(nContext));

            nBaseDados.update("chamados", vInitialValues, "id=" + id, null);
            vInitialValues.clear();
        }


    }

    /**
     * Closes the chamado. Once situacao is "Encerrado", consultarChamados and
     * consultarChamadosComAtivos no longer return it.
     */
    public void atualizarFotoDepois(long id, String qtdImagemDepois, String latitudeFechamento, String longitudeFechamento)
            throws SQLException {

        ContentValues vInitialValues = new ContentValues();
        vInitialValues.put("qtdImagemDepois", qtdImagemDepois);
        vInitialValues.put("situacao", "Encerrado");
        vInitialValues.put("latitudeFechamento", latitudeFechamento);
        vInitialValues.put("longitudeFechamento", longitudeFechamento);
        vInitialValues.put("dataFechamento", Util.getDataAtualFormatada(nContext));

        nBaseDados.update("chamados", vInitialValues, "id=" + id, null);
        vInitialValues.clear();

    }

    /**
     * Returns an empty list, never null, when no row matches.
     */
    public ArrayList<ChamadoMovelV3> consultarChamados() {

        ArrayList<ChamadoMovelV3> chamados = null;
        ChamadoMovelV3 chamado;
        String[] vColunas = new String[]{"id", "estacao", "nomeTipoAtividade", "idTipoChamado",
                "nomeTipoChamado", "obs", "situacao",
                "dataAgendamento", "idChamado", "idTipoAtividade", "idModelo",
                "emergencial", "nomeContrato", "siglaContrato","prazo", "endereco", "mostrarSomenteNoPrazo"};

        // Only open or in-progress chamados are returned, matching situacao in any case.
        // Emergencial rows come first, then rows are ordered by prazo and dataAgendamento as
        // stored.
        Cursor cursor = nBaseDados.query("chamados", vColunas, " lower(situacao) = 'aberto' or lower(situacao) = 'em andamento'", null, null, null, "emergencial DESC, prazo ASC, dataAgendamento ASC");

        int indexId = cursor.getColumnIndex("id");
        int indexestacao = cursor.getColumnIndex("estacao");
        int indexIdTipoAtividade = cursor.getColumnIndex("idTipoAtividade");
        int indexnomeTipoAtividade = cursor.getColumnIndex("nomeTipoAtividade");
        int indexidTipoChamado = cursor.getColumnIndex("idTipoChamado");
        int indexNomeTipoChamado = cursor.getColumnIndex("nomeTipoChamado");
        int indexObs = cursor.getColumnIndex("obs");
        int indexSituacao = cursor.getColumnIndex("situacao");
        int indexDataAgendamento = cursor.getColumnIndex("dataAgendamento");
        int indexidChamado = cursor.getColumnIndex("idChamado");
        int indexIdModelo = cursor.getColumnIndex("idModelo");
        int indexEmergencial = cursor.getColumnIndex("emergencial");
        int indexNomeContrato = cursor.getColumnIndex("nomeContrato");
        int indexSiglaContrato = cursor.getColumnIndex("siglaContrato");
        int indexPrazo = cursor.getColumnIndex("prazo");
        int indexEndereco = cursor.getColumnIndex("endereco");
        int indexMostrarSomenteNoPrazo = cursor.getColumnIndex("mostrarSomenteNoPrazo");


        chamados = new ArrayList<ChamadoMovelV3>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            chamado = new ChamadoMovelV3(cursor.getInt(indexId), cursor.getString(indexestacao),
                    cursor.getInt(indexIdTipoAtividade), cursor.getString(indexnomeTipoAtividade),
                    cursor.getInt(indexidTipoChamado), cursor.getString(indexNomeTipoChamado),
                    cursor.getString(indexObs), cursor.getString(indexSituacao),
                    cursor.getString(indexDataAgendamento), cursor.getString(indexidChamado), cursor.getString(indexIdModelo));
            chamado.setEmergencial(cursor.getInt(indexEmergencial));
            chamado.setNomeContrato(cursor.getString(indexNomeContrato));
            chamado.setSiglaContrato(cursor.getString(indexSiglaContrato));
            chamado.setPrazo(cursor.getString(indexPrazo));
            chamado.setEndereco(cursor.getString(indexEndereco));
            chamado.setMostrarSomenteNoPrazo(cursor.getInt(indexMostrarSomenteNoPrazo));

            chamados.add(chamado);
        }
        cursor.close();

        return chamados;
    }

    public ArrayList<ChamadoMovelV3> consultarChamadosComAtivos() {

        ArrayList<ChamadoMovelV3> chamados = null;
        ChamadoMovelV3 chamado;

        String query = "Select chamados.id," +
                "estacao," +
                "nomeTipoAtividade," +
                "idTipoChamado," +
                "nomeTipoChamado," +
                "obs," +
                "situacao," +
                "dataAgendamento," +
                "chamados.idChamado," +
                "idTipoAtividade," +
                "idModelo," +
                "emergencial," +
                "nomeContrato," +
                "siglaContrato," +
                "prazo," +
                "endereco," +
                "mostrarSomenteNoPrazo, " +
                "chamados.idEstacao as idEstacaoChamado, " +
                "ativochamado.idAtivoEstacao as idAtivo, " +
                "ativochamado.nome " +
            "from chamados " +
                "LEFT OUTER JOIN ativochamado ON chamados.idChamado = ativochamado.idChamado " +
                "Where " +
                "lower(situacao) = 'aberto' or lower(situacao) = 'em andamento' " +
                "Order BY emergencial DESC, prazo ASC, dataAgendamento ASC";

        Cursor cursor = nBaseDados.rawQuery(query, null);

        int indexId = cursor.getColumnIndex("id");
        int indexestacao = cursor.getColumnIndex("estacao");
        int indexIdTipoAtividade = cursor.getColumnIndex("idTipoAtividade");
        int indexnomeTipoAtividade = cursor.getColumnIndex("nomeTipoAtividade");
        int indexidTipoChamado = cursor.getColumnIndex("idTipoChamado");
        int indexNomeTipoChamado = cursor.getColumnIndex("nomeTipoChamado");
        int indexObs = cursor.getColumnIndex("obs");
        int indexSituacao = cursor.getColumnIndex("situacao");
        int indexDataAgendamento = cursor.getColumnIndex("dataAgendamento");
        int indexidChamado = cursor.getColumnIndex("idChamado");
        int indexIdModelo = cursor.getColumnIndex("idModelo");
        int indexEmergencial = cursor.getColumnIndex("emergencial");
        int indexNomeContrato = cursor.getColumnIndex("nomeContrato");
        int indexSiglaContrato = cursor.getColumnIndex("siglaContrato");
        int indexPrazo = cursor.getColumnIndex("prazo");
        int indexEndereco = cursor.getColumnIndex("endereco");
        int indexMostrarSomenteNoPrazo = cursor.getColumnIndex("mostrarSomenteNoPrazo");
        int indexIdAtivo = cursor.getColumnIndex("idAtivo");
        int indexNomeAtivo = cursor.getColumnIndex("nome");
        int indexIdEstacao = cursor.getColumnIndex("idEstacaoChamado");


        chamados = new ArrayList<ChamadoMovelV3>();
        // The LEFT OUTER JOIN returns one row per ativo. A chamado with three ativos becomes three
        // list entries, each holding a one-element ativos list. A chamado with no ativos appears
        // once, with no ativos list and a null local.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            chamado = new ChamadoMovelV3(cursor.getInt(indexId), cursor.getString(indexestacao),
                    cursor.getInt(indexIdTipoAtividade), cursor.getString(indexnomeTipoAtividade),
                    cursor.getInt(indexidTipoChamado), cursor.getString(indexNomeTipoChamado),
                    cursor.getString(indexObs), cursor.getString(indexSituacao),
                    cursor.getString(indexDataAgendamento), cursor.getString(indexidChamado), cursor.getString(indexIdModelo));
            chamado.setEmergencial(cursor.getInt(indexEmergencial));
            chamado.setNomeContrato(cursor.getString(indexNomeContrato));
            chamado.setSiglaContrato(cursor.getString(indexSiglaContrato));
            chamado.setPrazo(cursor.getString(indexPrazo));
            chamado.setEndereco(cursor.getString(indexEndereco));
            chamado.setMostrarSomenteNoPrazo(cursor.getInt(indexMostrarSomenteNoPrazo));
            // local is overwritten with the ativo nome from the join row, not the stored local
            // column.
            chamado.setLocal(cursor.getString(indexNomeAtivo));

            if(cursor.getString(indexIdAtivo) != null) {
                List<String[]> ativos = new ArrayList<>();
                String[] strings = {cursor.getString(indexIdAtivo), cursor.getString(indexNomeAtivo)};
                ativos.add(strings);

                chamado.setAtivosChamado(ativos);
            }

            // The null check keeps idEstacao unset for rows where the column is NULL.
            if(cursor.getString(indexIdEstacao) != null){
                chamado.setIdEstacao(cursor.getLong(indexIdEstacao));
            }

            chamados.add(chamado);
        }
        cursor.close();

        return chamados;
    }

    public ArrayList<ChamadoMovelV3> consultarChamadosLocal() {

        ArrayList<ChamadoMovelV3> chamados;
        ChamadoMovelV3 chamado;
        String[] vColunas = new String[]{
                "id",
                "idChamado",
                "idContrato",
                "idModelo",
                "idEstacao",
                "dataAgendamento",
                "latitudeAtendimento",
                "longitudeAtendimento",
                "obs",
                "estacao",
                "prazo"};
        // The empty selection reads every row, and the device-created ones are picked out in the
        // loop below.
        Cursor cursor = nBaseDados.query("chamados", vColunas,
                "", null, null, null,
                "nomeTipoAtividade ASC, dataAgendamento ASC");

        int indexId = cursor.getColumnIndex("id");
        int indexIdChamado = cursor.getColumnIndex("idChamado");
        int indexIdContrato = cursor.getColumnIndex("idContrato");
        int indexIdModelo = cursor.getColumnIndex("idModelo");
        int indexIdEstacao = cursor.getColumnIndex("idEstacao");
        int indexDataAgendamento = cursor.getColumnIndex("dataAgendamento");
        int indexLatitudeAtendimento = cursor.getColumnIndex("latitudeAtendimento");
        int indexLongitudeAtendimento = cursor.getColumnIndex("longitudeAtendimento");
        int indexObs = cursor.getColumnIndex("obs");
        int indexEstacao = cursor.getColumnIndex("estacao");
        int indexPrazo = cursor.getColumnIndex("prazo");

        chamados = new ArrayList<ChamadoMovelV3>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            // only chamados created on the device carry '#' in their id
            if(cursor.getString(indexIdChamado).contains("#")) {
                chamado = new ChamadoMovelV3();
                chamado.setId(cursor.getInt(indexId));
                chamado.setIdChamado(cursor.getString(indexIdChamado));
                chamado.setIdContrato(cursor.getLong(indexIdContrato));
                chamado.setIdModeloChamado(cursor.getString(indexIdModelo));
                chamado.setIdEstacao(cursor.getLong(indexIdEstacao));
                chamado.setDataAgendamento(cursor.getString(indexDataAgendamento));
                chamado.setLatitudeAtendimento(cursor.getString(indexLatitudeAtendimento));
                chamado.setLongitudeAtendimento(cursor.getString(indexLongitudeAtendimento));
                chamado.setObs(cursor.getString(indexObs));
                chamado.setEstacao(cursor.getString(indexEstacao));
                chamado.setPrazo(cursor.getString(indexPrazo));

                chamados.add(chamado);
            }
        }
        cursor.close();

        return chamados;
    }

    public ArrayList<ChamadoMovelV3> consultarChamadosAbertos() {

        ArrayList<ChamadoMovelV3> chamados;
        ChamadoMovelV3 chamado;
        String[] vColunas = new String[]{"id"
                , "idChamado"
                , "dataAtualizacao"};
        // The match on 'Aberto' is case-sensitive, unlike consultarChamados, which lowercases
        // situacao. A row stored as "aberto" is listed there but not here.
        Cursor cursor = nBaseDados.query("chamados", vColunas,
                "situacao = 'Aberto'", null, null, null,
                "nomeTipoAtividade ASC, dataAgendamento ASC");

        int indexId = cursor.getColumnIndex("id");
        int indexIdChamado = cursor.getColumnIndex("idChamado");
        int indexDataAtualizacao = cursor.getColumnIndex("dataAtualizacao");

        chamados = new ArrayList<ChamadoMovelV3>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            if(cursor.getString(indexIdChamado).indexOf('#') == -1) {    //verifica se é um chamado gerado no celular, se for, nao passa!
                chamado = new ChamadoMovelV3();
                chamado.setId(cursor.getInt(indexId));
                chamado.setIdChamado(cursor.getString(indexIdChamado));
                chamado.setDataAtualizacao(cursor.getString(indexDataAtualizacao));

                chamados.add(chamado);
            }
        }
        cursor.close();

        return chamados;
    }

}
