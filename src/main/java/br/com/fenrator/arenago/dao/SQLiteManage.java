package br.com.fenrator.arenago.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the table and column names and the queries and upserts for the local chamados database.
 * Every method reads or writes through nBaseDados, so it must hold an open database before any
 * call.
 */
public class SQLiteManage {

    public static final String _ROWID = "id";
    public static final String _DATAAGENTAMENTO = "dataAgendamento";
    public static final String _DATAINICIOATENDIMENTO = "dataInicioAtendimento";
    public static final String _DATAFECHAMENTO = "dataFechamento";
    public static final String _LATITUDEFECHAMENTO = "latitudeFechamento";
    public static final String _LONGITUDEFECHAMENTO = "longitudeFechamento";
    /**
     * The column actually used is latitudeAtendimento, not a name with "Inicio".
     */
    public static final String _LATITUDEINICIOATENDIMENTO = "latitudeAtendimento";
    /**
     * The column actually used is longitudeAtendimento, not a name with "Inicio".
     */
    public static final String _LONGITUDEINICIOATENDIMENTO = "longitudeAtendimento";
    public static final String _ESTACAO = "estacao";
    public static final String _LOCAL = "local";
    public static final String _ENDERECO = "endereco";
    public static final String _EMERGENCIAL = "emergencial";
    public static final String _SITUACAO = "situacao";
    public static final String _ID_TIPO_ATIVIDADE = "idTipoAtividade";
    public static final String _NOME_TIPO_ATIVIDADE = "nomeTipoAtividade";
    public static final String _ID_TIPO_CHAMADO = "idTipoChamado";
    public static final String _NOME_TIPO_CHAMADO = "nomeTipoChamado";
    public static final String _IDCHAMADO = "idChamado";
    public static final String _DATAATUALIZACAO = "dataAtualizacao";
    /**
     * The constant name and the column text differ. The column actually used is qtdImagemAntes.
     */
    public static final String _NOMEFOTOANTES = "qtdImagemAntes";
    /**
     * The constant name and the column text differ. The column actually used is qtdImagemDepois.
     */
    public static final String _NOMEFOTODEPOIS = "qtdImagemDepois";
    public static final String _RELATOTECNICO = "relatoTecnico";
    public static final String _ANDAMENTOSINCRONIZADO = "andamentoSincronizado";
    public static final String _OBS = "obs";
    public static final String _SIGLACONTRATO = "siglaContrato";
    public static final String _NOMECONTRATO = "nomeContrato";
    public static final String _IDMODELO = "idModelo";

    public static final int BD_VERSION = 9;

    public static final String BD_NAME = "fenratorChamados";
    public static final String BD_TABLE = "chamados";
    public static final String BD_TABLEINTERACAO = "interacao";
    public static final String BD_TABLEFOTO = "fotos";
    public static final String BD_TABLEDATA = "data";
    public static final String BD_TABLERASTREAMENTO = "rastreamento";
    public static final String BD_TABLE_MOD_MODELO = "MOD_MODELO";
    public static final String BD_TABLE_MOD_BOTAO = "MOD_BOTAO";
    public static final String BD_TABLE_MOD_INTERACAO = "MOD_INTERACAO";
    public static final String BD_TABLE_MOD_TIPOCHAMADO = "MOD_TIPOCHAMADO";
    public static final String BD_TABLE_MOD_TIPOATIVIDADE = "MOD_TIPOATIVIDADE";
    public static final String BD_TABLE_MOD_TIPOINTERACAO = "MOD_TIPOINTERACAO";
    public static final String BD_TABLE_ATIVOCHAMADO = "ativochamado";
    public static final String BD_TABLE_MATERIAL = "material";
    public static final String BD_TABLE_MATERIALCHAMADO = "materialChamado";
    public static final String BD_TABLE_TIPOMATERIAL = "tipoMaterial";
    public static final String BD_TABLE_TIPOMATERIALCONTRATO = "tipoMaterialContrato";

    private final Context nContext;
    private DbHelper nAjuda;
    private SQLiteDatabase nBaseDados;

    public int totalAtivos(String _IDChamado){

        // count(*) always yields exactly one row, so the first row holds the total, which is 0
        // when the chamado has no ativos.
        String sql = "Select count(*) as total from "+BD_TABLE_ATIVOCHAMADO+" WHERE "+_IDCHAMADO+"=?";

        int TOTAL = 0;
        Cursor cursor = nBaseDados.rawQuery(sql, new String[]{String.valueOf(_IDChamado)});
        String aux = "total";
        int TOTALIndex = cursor.getColumnIndex(aux);

        if (cursor != null) {

            cursor.moveToFirst();
            TOTAL = cursor.getInt(TOTALIndex);

        }

        cursor.close();
        return TOTAL;

    }

    public List<Object[]> consultarBotoes(String _IDModelo){

        String query = "Select id, nome, agruparAtivos, permiteNA, checklist from "+BD_TABLE_MOD_BOTAO+" WHERE " +
                "ativo = 1 AND idModelo = ? Order BY ordem ASC ";
        Cursor cursor = nBaseDados.rawQuery(query, new String[]{String.valueOf(_IDModelo)});

        int _ID = cursor.getColumnIndex("id");
        int _NOME = cursor.getColumnIndex("nome");
        int _AGRUPARATIVOS = cursor.getColumnIndex("agruparAtivos");
        List<Object[]> dados = new ArrayList<>();

        if (cursor != null) {
            cursor.moveToFirst();

            for (int i=0; i < cursor.getCount(); i++) {
                // Element 0 is the row position as an Integer. The remaining elements are strings
                // in select order: id, nome, agruparAtivos, permiteNA, checklist. Only active
                // buttons of the model are included, sorted by ordem.
                dados.add(new Object[]{i, cursor.getString(_ID), cursor.getString(_NOME),
                        cursor.getString(_AGRUPARATIVOS), cursor.getString(3), cursor.getString(4)});
                cursor.moveToNext();
            }
        }
        cursor.close();
        return dados;
    }

    /**
     * True when at least one interacao row for this chamado and idInteracao has a valor that
     * satisfies the comparison. The chamado, the interaction and the value are all bound as
     * parameters.
     */
    public boolean verificarCondicao (String idChamado, String idInteracao, String comparador,String valor){

        String operador = operadorComparacao(comparador);
        // A null or unknown comparator answers false without running any query.
        if (operador == null) {
            return false;
        }
        String query = "Select count(*) as total from "+BD_TABLEINTERACAO+" WHERE " +_IDCHAMADO+
                " = ? AND idInteracao = ? AND valor "+operador+" ? ";
        int TOTAL = 0;
        Cursor cursor = nBaseDados.rawQuery(query, new String[]{String.valueOf(idChamado),
                String.valueOf(idInteracao), String.valueOf(valor)});
        if (cursor != null) {

            cursor.moveToFirst();
            TOTAL = cursor.getInt(0);
            cursor.close();

        }
        return TOTAL > 0;

    }

    /**
     * Only operators from this fixed list reach the SQL text, because an operator cannot be bound
     * as a parameter the way the values are. Input is trimmed and upper-cased with the root
     * locale, so " like " becomes "LIKE"; null or any other text returns null.
     */
    private static String operadorComparacao(String comparador) {
        if (comparador == null) {
            return null;
        }
        String operador = comparador.trim().toUpperCase(java.util.Locale.ROOT);
        switch (operador) {
            case "=":
            case "==":
            case "!=":
            case "<>":
            case "<":
            case "<=":
            case ">":
            case ">=":
            case "LIKE":
            case "NOT LIKE":
            case "IS":
            case "IS NOT":
                return operador;
            default:
                return null;
        }
    }

    public List<String[]> consultarModeloInteracao(String _IDBotao){
        String query = "Select id, nome, idTipoInteracao, permiteNA, idInteracaoCondicionante, " +
                "condicao, valorCondicao, acaoCondicao from "+BD_TABLE_MOD_INTERACAO+" WHERE " +
                "ativo = 1 AND idBotao = ? Order BY ordem ASC ";
        Cursor cursor = nBaseDados.rawQuery(query, new String[]{String.valueOf(_IDBotao)});
        int _ID = cursor.getColumnIndex("id");
        int _NOME = cursor.getColumnIndex("nome");
        int _IDTIPOINTERACAO = cursor.getColumnIndex("idTipoInteracao");
        List<String[]> dados = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i=0; i < cursor.getCount(); i++) {
                // The strings follow select order: id, nome, idTipoInteracao, permiteNA,
                // idInteracaoCondicionante, condicao, valorCondicao, acaoCondicao. Only active
                // interactions of the button are included, sorted by ordem.
                dados.add(new String[] {cursor.getString(_ID), cursor.getString(_NOME), cursor.getString(_IDTIPOINTERACAO),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7)});
                cursor.moveToNext();
            }
        }
        cursor.close();
        return dados;
    }

    public String[] localizarModelo(String _ID){

        Cursor cursor = nBaseDados.rawQuery("Select id, ordemObrigatoria, registrarDeslocamento, " +
                        "generico from "+BD_TABLE_MOD_MODELO+" WHERE ativo = 1 AND id = ?",
                new String[]{String.valueOf(_ID)});
        int _ID0 = cursor.getColumnIndex("id");
        int _OBRIGATORIO = cursor.getColumnIndex("ordemObrigatoria");
        String[] dados = null;
        if (cursor != null) {
            cursor.moveToFirst();
            // The result layout is id, ordemObrigatoria, registrarDeslocamento, generico, taken
            // from the first active model with this id.
            dados = new String[] {cursor.getString(_ID0), cursor.getString(_OBRIGATORIO), cursor.getString(2), cursor.getString(3)};
        }
        cursor.close();
        return dados;
    }

    public String[] localizarModeloInteracao(String _ID){
        String query = "Select id, nome, idTipoInteracao, permiteNA, generico from "
                +BD_TABLE_MOD_INTERACAO+" WHERE ativo = 1 AND id = ?"
                +" Order BY ordem ASC ";
        Cursor cursor = nBaseDados.rawQuery(query, new String[]{String.valueOf(_ID)});
        int _ID0 = cursor.getColumnIndex("id");
        int _NOME = cursor.getColumnIndex("nome");
        int _IDTIPOINTERACAO = cursor.getColumnIndex("idTipoInteracao");
        String[] dados = null;
        if (cursor != null) {
            cursor.moveToFirst();
            // The result layout is id, nome, idTipoInteracao, permiteNA, generico, taken from the
            // first active interaction with this id.
            dados = new String[] {cursor.getString(_ID0), cursor.getString(_NOME),
                    cursor.getString(_IDTIPOINTERACAO), cursor.getString(3), cursor.getString(4)};
        }
        cursor.close();
        return dados;
    }

    /**
     * Returns the largest id in the given table, or 0 when no row is read. tabela is placed
     * directly into the SQL text, so it must be a table name such as one of the BD_TABLE
     * constants.
     */
    public int consultarUltimoId(String tabela)throws SQLException {

        //Inteiro a ser retornado pelo metodo
        int retorno = 0;

        //Instrução do SQL
        String sql = "Select MAX(id) from " + tabela;

        Cursor cursor = nBaseDados.rawQuery(sql, null);

        if (cursor != null) {

            //Move o ponteiro para o primeiro registro do cursor
            if(cursor.moveToFirst()){
                //Recebe o valor de retorno pelo indice do cursor
                retorno = cursor.getInt(0);
            }

            //Fecha o cursor
            cursor.close();

        }

        //O Metodo retorna o Id recebido
        return retorno;

    }

    /**
     * Returns the largest id above the given one among rows with sincronizada=0, not the smallest.
     * With unsynced ids 3, 7 and 9 and id 5, it returns 9. The table name goes straight into the
     * SQL text, so it must be an actual table name.
     */
    public int consultarProximoIdSincronizar(String tabela, int id)throws SQLException {

        //Inteiro a ser retornado pelo metodo
        int retorno = 0;

        //Instrução do SQL
        String sql = "Select MAX(id) from " + tabela + " WHERE sincronizada=0 AND id > " + id;

        Cursor cursor = nBaseDados.rawQuery(sql, null);

        if (cursor != null) {

            //Move o ponteiro para o primeiro registro do cursor
            if(cursor.moveToFirst()){
                //Recebe o valor de retorno pelo indice do cursor
                retorno = cursor.getInt(0);
            }

            //Fecha o cursor
            cursor.close();

        }

        //O Metodo retorna o Id recebido
        return retorno;

    }

    /* Metodo para atualização da tabela: MODELO TIPO CHAMADO */

    public void atualizarModeloTipoChamado(int sequencia, int id_tipo_chamado, String nome_tipo_chamado, int ordem_tipo_chamado, String dataAtualizacao){

        ContentValues cv = new ContentValues();
        cv.put("id", id_tipo_chamado);
        cv.put("nome", nome_tipo_chamado);
        cv.put("ordem", ordem_tipo_chamado);
        cv.put("dataAtualizacao", dataAtualizacao);

        Cursor cursor = nBaseDados.rawQuery("Select id from "+BD_TABLE_MOD_TIPOCHAMADO+" WHERE id = "+id_tipo_chamado, null);
        int id = 0;

        if (cursor != null) {

            //Move o ponteiro para o primeiro registro do cursor
            if(cursor.moveToFirst()){
                //Recebe o valor de retorno pelo indice do cursor
                id = cursor.getInt(0);
            }

            //Fecha o cursor
            cursor.close();

        }

        // This is an upsert by id. A lookup result of 0 counts as not found and leads to an
        // insert; any other result updates the row in place. The same pattern repeats in the
        // methods below.
        if (id == 0) {

            //Insere os dados na tabela de dados
            nBaseDados.insert(BD_TABLE_MOD_TIPOCHAMADO, null, cv);

        } else {

            nBaseDados.update(BD_TABLE_MOD_TIPOCHAMADO, cv, "id="+id_tipo_chamado, null);

        }

    }

    /* Metodo para atualização da tabela: MODELO TIPO ATIVIDADE */

    public void atualizarModeloTipoAtividade(int sequencia, int id_tipo_atividade, String nome_tipo_atividade, String dataAtualizacao){

        ContentValues cv = new ContentValues();
        cv.put("id", id_tipo_atividade);
        cv.put("nome", nome_tipo_atividade);
        cv.put("dataAtualizacao", dataAtualizacao);

        Cursor cursor = nBaseDados.rawQuery("Select id from "+BD_TABLE_MOD_TIPOATIVIDADE+" WHERE id = "+id_tipo_atividade, null);
        int id = 0;

        if (cursor != null) {

            //Move o ponteiro para o primeiro registro do cursor
            if(cursor.moveToFirst()){
                //Recebe o valor de retorno pelo indice do cursor
                id = cursor.getInt(0);
            }

            //Fecha o cursor
            cursor.close();

        }

        if (id == 0) {

            //Insere os dados na tabela de dados
            nBaseDados.insert(BD_TABLE_MOD_TIPOATIVIDADE, null, cv);

        } else {

            nBaseDados.update(BD_TABLE_MOD_TIPOATIVIDADE, cv, "id="+id_tipo_atividade, null);

        }

    }

    /* Metodo para atualização da tabela: MODELO*/

    public void atualizarModelo(int sequencia, int id_tipo_modelo, int id_contrato_modelo, int id_atividade_modelo, int id_chamado_modelo, int ativo_modelo, String dataAtualizacao, int agruparAtivos, int ordemObrigatoria, int registrarDeslocamento, String generico){

        // Any failure in this block is only logged under the "mmm" tag and then swallowed, so the
        // caller gets no sign that the row was not written.
        try {

            ContentValues cv = new ContentValues();
            cv.put("id", id_tipo_modelo);
            cv.put("idContrato", id_contrato_modelo);
            cv.put("idTipoAtividade", id_atividade_modelo);
            cv.put("idTipoChamado", id_chamado_modelo);
            cv.put("ativo", ativo_modelo);
            cv.put("agruparAtivos", agruparAtivos);
            cv.put("ordemObrigatoria", ordemObrigatoria);
            cv.put("registrarDeslocamento", registrarDeslocamento);
            cv.put("dataAtualizacao", dataAtualizacao);
            cv.put("generico", generico);

            Cursor cursor = nBaseDados.rawQuery("Select id from "+BD_TABLE_MOD_MODELO+" WHERE id = "+id_tipo_modelo, null);
            int id = 0;

            if (cursor != null) {

                //Move o ponteiro para o primeiro registro do cursor
                if(cursor.moveToFirst()){
                    //Recebe o valor de retorno pelo indice do cursor
                    id = cursor.getInt(0);
                }

                //Fecha o cursor
                cursor.close();

            }

            if (id == 0) {
                //Insere os dados na tabela de dados
                nBaseDados.insert(BD_TABLE_MOD_MODELO, null, cv);
            } else {
                // Existing models with ativo 0 are deleted. New ones with ativo 0 are inserted,
                // and the ativo = 1 filter in the reads then leaves them out.
                if (ativo_modelo == 0) {
                    nBaseDados.delete(BD_TABLE_MOD_MODELO, "id=" + id_tipo_modelo, null);
                } else {
                    nBaseDados.update(BD_TABLE_MOD_MODELO, cv, "id=" + id_tipo_modelo, null);
                }
            }
            cv.clear();

        } catch (Exception ex) {
            Log.i("mmm", "ERRO: atualizarModelo: "+ex.getLocalizedMessage());
        }

    }

    /* Metodo para atualização da tabela: MODELO BOTÃO*/

    public void atualizarModeloBotao(
            int sequencia, int id_tipo_botao, int idModelo, String nome_botao, int ordem_botao,
            int ativo_botao, String dataAtualizacao, int agruparAtivos){
        ContentValues cv = new ContentValues();
        cv.put("id", id_tipo_botao);
        cv.put("idModelo", idModelo);
        cv.put("nome", nome_botao);
        cv.put("ordem", ordem_botao);
        cv.put("dataAtualizacao", dataAtualizacao);
        int checklist = 0;
        // agruparAtivos carries two flags. A value of 2 stores checklist 1 and agruparAtivos 0,
        // and 3 stores checklist 1 and agruparAtivos 1. Any other value is kept as is with
        // checklist 0. This decoding must run before the puts below.
        if (agruparAtivos == 2) {
            checklist = 1;
            agruparAtivos = 0;
        } else if (agruparAtivos == 3) {
            checklist = 1;
            agruparAtivos = 1;
        }
        cv.put("checklist", checklist);
        cv.put("agruparAtivos", agruparAtivos);
        int permiteNA = 0;
        // An ativo of 2 means active with N/A allowed, so it is stored as ativo 1 and permiteNA 1.
        // Because ativo_botao is overwritten here, the delete test further down sees 1, and a
        // value of 2 never deletes.
        if (ativo_botao == 2) {
            permiteNA = 1;
            ativo_botao = 1;
        }
        cv.put("ativo", ativo_botao);
        cv.put("permiteNA", permiteNA);
        Cursor cursor = nBaseDados.rawQuery("Select id from "+BD_TABLE_MOD_BOTAO+" WHERE id = "+id_tipo_botao, null);
        int id = 0;
        if (cursor != null) {
            //Move o ponteiro para o primeiro registro do cursor
            if(cursor.moveToFirst()){
                //Recebe o valor de retorno pelo indice do cursor
                id = cursor.getInt(0);
            }
            //Fecha o cursor
            cursor.close();
        }
        if (id == 0) {
            //Insere os dados na tabela de dados
            nBaseDados.insert(BD_TABLE_MOD_BOTAO, null, cv);
        } else {
            if (ativo_botao == 0) {
                nBaseDados.delete(BD_TABLE_MOD_BOTAO, "id="+id_tipo_botao, null);
            } else {
                nBaseDados.update(BD_TABLE_MOD_BOTAO, cv, "id="+id_tipo_botao, null);
            }
        }
        cv.clear();

    }

    /* Metodo para atualização da tabela: TIPO DE INTERAÇÃO*/

    public void atualizarModeloTipoInteracao(int sequencia, int id_tipo_interacao, String nome_tipo_interacao, String dataAtualizacao){

        ContentValues cv = new ContentValues();
        cv.put("id", id_tipo_interacao);
        cv.put("nome", nome_tipo_interacao);
        cv.put("dataAtualizacao", dataAtualizacao);

        Cursor cursor = nBaseDados.rawQuery("Select id from "+BD_TABLE_MOD_TIPOINTERACAO+" WHERE id = "+id_tipo_interacao, null);
        int id = 0;

        if (cursor != null) {
            //Move o ponteiro para o primeiro registro do cursor
            if(cursor.moveToFirst()){
                //Recebe o valor de retorno pelo indice do cursor
                id = cursor.getInt(0);
            }
            //Fecha o cursor
            cursor.close();
        }

        if (id == 0) {
            //Insere os dados na tabela de dados
            nBaseDados.insert(BD_TABLE_MOD_TIPOINTERACAO, null, cv);
        } else {
            nBaseDados.update(BD_TABLE_MOD_TIPOINTERACAO, cv, "id="+id_tipo_interacao, null);
        }

        cv.clear();

    }

    /* Metodo para atualização da tabela: MODELO ABERTURA CHAMADO */

    public void atualizarModeloAbertura(ArrayList nDadosChamado){

        ContentValues cv = new ContentValues();

        // Numbers may arrive as decimal text such as "12.0", and removing ".0" turns that into
        // "12" before parsing. Text that is still not an integer throws NumberFormatException, and
        // nothing is written.
        int id = Integer.parseInt(nDadosChamado.get(0).toString().replace(".0",""));

        // Index 12 is the active flag, and 0 deletes the row without running the upsert. Indices
        // 11, 13 and 14 are read out of order below, so the list layout must match these positions
        // exactly.
        if (Integer.parseInt(nDadosChamado.get(12).toString().replace(".0","")) == 0) {

            nBaseDados.delete("MOD_MODELOABERTURA", "id="+id, null);

        } else {

            cv.put("id", Integer.parseInt(nDadosChamado.get(0).toString().replace(".0","")));

            cv.put("idModeloChamado", Integer.parseInt(nDadosChamado.get(1).toString().replace(".0","")));

            cv.put("idContrato", Integer.parseInt(nDadosChamado.get(2).toString().replace(".0","")));

            cv.put("nomeContrato",nDadosChamado.get(3).toString());

            cv.put("idTipoAtividade",Integer.parseInt(nDadosChamado.get(4).toString().replace(".0","")));

            cv.put("nomeTipoAtividade",nDadosChamado.get(5).toString());

            cv.put("idTipoChamado",Integer.parseInt(nDadosChamado.get(6).toString().replace(".0","")));

            cv.put("nomeTipoChamado",nDadosChamado.get(7).toString());

            cv.put("permitirTecnicoAbrir",Integer.parseInt(nDadosChamado.get(8).toString().replace(".0","")));

            cv.put("permitirQRcode",Integer.parseInt(nDadosChamado.get(9).toString().replace(".0","")));

            cv.put("permitirLocalizacaoGPS",Integer.parseInt(nDadosChamado.get(10).toString().replace(".0","")));

            cv.put("emergencial",Integer.parseInt(nDadosChamado.get(13).toString().replace(".0","")));

            cv.put("dataAtualizacao",nDadosChamado.get(11).toString());

            cv.put("siglaContrato",nDadosChamado.get(14).toString());

            Cursor cursor = nBaseDados.rawQuery("Select id from MOD_MODELOABERTURA " +
                    "WHERE id = "+id, null);
            int idVerificar = 0;

            if (cursor != null) {

                //Move o ponteiro para o primeiro registro do cursor
                if(cursor.moveToFirst()){
                    //Recebe o valor de retorno pelo indice do cursor
                    idVerificar = cursor.getInt(0);
                }

                //Fecha o cursor
                cursor.close();

            }

            if (idVerificar == 0) {

                //Insere os dados na tabela de dados
                nBaseDados.insert("MOD_MODELOABERTURA", null, cv);

            } else {

                nBaseDados.update("MOD_MODELOABERTURA", cv, "id="+id, null);

            }

            cv.clear();

        }

    }

    /*
     * Método para consultar no banco de dados os IDs dos modelos de abertura de chamado
     * */

    public ArrayList<Integer> consultarModelosAbertura() {

        String[] colunas = {"id", "idModeloChamado", "dataAtualizacao"};
        // An empty selection applies no filter, so every row is returned in ascending id order,
        // and only id is collected. An empty table gives an empty list.
        Cursor cursor = nBaseDados.query("MOD_MODELOABERTURA", colunas, "", null, null, null, " id ASC");
        int _ID = cursor.getColumnIndex("id");
        ArrayList<Integer> dados = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            dados.add(cursor.getInt(_ID));

            cursor.moveToNext();

        }
        cursor.close();
        return dados;

    }

    /* Metodo para atualização da tabela: MODELO INTERAÇÃO*/

    public void atualizarModeloInteracao(int sequencia, int id_interacao, int idBotao, int idTipoInteracao, String nome_interacao, int ordem_interfcao, int ativo_interacao, String dataAtualizacao, String generico, Integer idInteracaoCondicionante, String condicao,String valorCondicao, Integer acaoCondicao){

        ContentValues cv = new ContentValues();
        cv.put("id", id_interacao);
        cv.put("idBotao", idBotao);
        cv.put("idTipoInteracao", idTipoInteracao);
        cv.put("nome", nome_interacao);
        cv.put("ordem", ordem_interfcao);
        // This uses the same ativo 2 encoding as the button rows, but ativo_interacao keeps its
        // original value. The delete test below compares that original value, and only 0 deletes.
        if (ativo_interacao == 2) {
            cv.put("ativo", 1);
            cv.put("permiteNA", 1);
        } else {
            cv.put("ativo", ativo_interacao);
            cv.put("permiteNA", 0);
        }
        cv.put("dataAtualizacao", dataAtualizacao);
        cv.put("generico", generico);

        // The condition columns are written only when a conditioning interaction is given.
        // Otherwise an update leaves their stored values as they were. acaoCondicao must be
        // non-null whenever idInteracaoCondicionante is, since toString is called on it.
        if(idInteracaoCondicionante != null){
            cv.put("idInteracaoCondicionante", idInteracaoCondicionante);
            cv.put("condicao", condicao);
            cv.put("valorCondicao", valorCondicao);
            cv.put("acaoCondicao", acaoCondicao.toString());
        }

        Cursor cursor = nBaseDados.rawQuery("Select id from "+BD_TABLE_MOD_INTERACAO+" WHERE id = "+id_interacao, null);
        int id = 0;

        if (cursor != null) {

            if(cursor.moveToFirst()){

                id = cursor.getInt(0);
            }

            cursor.close();

        }

        if (id == 0) {

            //Insere os dados na tabela de dados
            nBaseDados.insert(BD_TABLE_MOD_INTERACAO, null, cv);

        } else {
            // An existing row with ativo 0 is removed instead of updated. A new row with ativo 0
            // is still inserted by the branch above.
            if (ativo_interacao == 0) {
                nBaseDados.delete(BD_TABLE_MOD_INTERACAO, "id="+id_interacao, null);
            } else {
                nBaseDados.update(BD_TABLE_MOD_INTERACAO, cv, "id="+id_interacao, null);
            }

        }

        cv.clear();

    }

    /*
     * Método para consultar no banco de dados os modelos de abertura de chamado,
     * filtrando pelos que permitem QR code e/ou localização por GPS
     * */

    public List<String[]> consultarModeloAbertura(boolean _permitirChamadoQRCode, boolean _permitirChamadoGPS) {

        // The 1=1 clause lets every optional filter start with AND. A false flag adds no filter at
        // all; it does not restrict the result to rows with that permission turned off.
        String query;
        if (_permitirChamadoQRCode){
            query = "Select * from MOD_MODELOABERTURA WHERE 1=1 " +
                    " AND permitirQRcode = 1 ";
        } else {
            query = "Select * from MOD_MODELOABERTURA WHERE 1=1 ";
        }

        if (_permitirChamadoGPS){
            query += " AND permitirLocalizacaoGPS = 1 ";
        }

        // emergencial DESC puts rows flagged 1 before rows flagged 0. Within each group, the names
        // then sort alphabetically.
        query += " Order BY emergencial DESC, nomeContrato ASC, nomeTipoChamado ASC, " +
                "nomeTipoAtividade  ASC";
        Cursor cursor = nBaseDados.rawQuery(query, null);

        int _ID = cursor.getColumnIndex("id");
        int _NOMECONTRATO = cursor.getColumnIndex("nomeContrato");
        int _NOMETIPOCHAMADO = cursor.getColumnIndex("nomeTipoChamado");
        int _NOMETIPOATIVIDADE = cursor.getColumnIndex("nomeTipoAtividade");
        int _EMERGENCIAL = cursor.getColumnIndex("emergencial");
        int _SIGLACONTRATO = cursor.getColumnIndex("siglaContrato");
        int _PERMITIRQRCODE = cursor.getColumnIndex("permitirQRcode");
        int _PERMITIRGPS = cursor.getColumnIndex("permitirLocalizacaoGPS");
        int _IDMODELOCHAMADO = cursor.getColumnIndex("idModeloChamado");
        int _IDCONTRATO = cursor.getColumnIndex("idContrato");
        List<String[]> dados = new ArrayList<>();
        if (cursor != null) {

            cursor.moveToFirst();

            for (int i=0; i < cursor.getCount(); i++) {

                // The array layout is id, nomeContrato, nomeTipoChamado, nomeTipoAtividade,
                // emergencial, siglaContrato, permitirQRcode, permitirLocalizacaoGPS,
                // idModeloChamado, idContrato.
                dados.add(new String[]{cursor.getString(_ID), cursor.getString(_NOMECONTRATO),
                        cursor.getString(_NOMETIPOCHAMADO), cursor.getString(_NOMETIPOATIVIDADE),
                        cursor.getString(_EMERGENCIAL), cursor.getString(_SIGLACONTRATO),
                        cursor.getString(_PERMITIRQRCODE), cursor.getString(_PERMITIRGPS),
                        cursor.getString(_IDMODELOCHAMADO), cursor.getString(_IDCONTRATO)});

                cursor.moveToNext();

            }

        }
        cursor.close();
        return dados;

    }

}
