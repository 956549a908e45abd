/*
 * Keeps a SQLite store of chamados, the answers recorded for them in interacao, the MOD_ tables
 * that define each model's buttons and steps, and asset, material, tracking, date-change,
 * time-clock, scale, chat and notice records. A caller constructs it with a Context and calls
 * open() first, because every method goes through the connection opened there. It then calls
 * close(), which also stamps a session date in SharedPreferences. Saving an answer derives its
 * valor2 marker, writes the row, rechecks conditioned siblings, marks finished assets and closes
 * the chamado once every required answer exists. Server data enters through upserts keyed by
 * remote ids.
 */
package br.com.fenrator.arenago.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;
import android.widget.TableRow;
import android.widget.TextView;
import br.com.fenrator.arenago.biblioteca.Util;
import br.com.fenrator.arenago.domain.AlteracaoData;
import br.com.fenrator.arenago.domain.ChamadoMovelV3;
import br.com.fenrator.arenago.domain.DadosFuncionais;
import br.com.fenrator.arenago.domain.DiaHoraEscala;
import br.com.fenrator.arenago.domain.FotoMovel;
import br.com.fenrator.arenago.domain.InteracaoMovelV3;
import br.com.fenrator.arenago.domain.PontoDomain;
import br.com.fenrator.arenago.domain.RastreamentoMovel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds only the Context, the helper and the open connection. The public constants name chamados
 * columns and tables for callers, while most SQL below spells the same names literally, so a
 * rename must change both.
 */
public class SQLiteManage {

    public static final String _ROWID = "id";
    public static final String _DATAAGENTAMENTO = "dataAgendamento";
    public static final String _DATAINICIOATENDIMENTO = "dataInicioAtendimento";
    public static final String _DATAFECHAMENTO = "dataFechamento";
    public static final String _LATITUDEFECHAMENTO = "latitudeFechamento";
    public static final String _LONGITUDEFECHAMENTO = "longitudeFechamento";
    public static final String _LATITUDEINICIOATENDIMENTO = "latitudeAtendimento";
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
     * _NOMEFOTOANTES and _NOMEFOTODEPOIS hold the column names qtdImagemAntes and qtdImagemDepois,
     * the same columns that localizarChamado copies into setNomeFotoAntes and setNomeFotoDepois.
     */
    public static final String _NOMEFOTOANTES = "qtdImagemAntes";
    public static final String _NOMEFOTODEPOIS = "qtdImagemDepois";
    public static final String _RELATOTECNICO = "relatoTecnico";
    public static final String _ANDAMENTOSINCRONIZADO = "andamentoSincronizado";
    public static final String _OBS = "obs";
    public static final String _SIGLACONTRATO = "siglaContrato";
    public static final String _NOMECONTRATO = "nomeContrato";
    public static final String _IDMODELO = "idModelo";

    /**
     * Handed to DbHelper. Raising it makes getWritableDatabase call onUpgrade, which adds
     * mostrarSomenteNoPrazo for files older than 8 and then runs onCreate to add any missing
     * tables.
     */
    public static final int BD_VERSION = 9;

    /**
     * File name given to SQLiteOpenHelper; every table created in DbHelper.onCreate lives in this
     * one database.
     */
    public static final String BD_NAME = "fenratorChamados";
    public static final String BD_TABLE = "chamados";
    public static final String BD_TABLEINTERACAO = "interacao";
    public static final String BD_TABLEFOTO = "fotos";
    public static final String BD_TABLEDATA = "data";
    public static final String BD_TABLERASTREAMENTO = "rastreamento";
    /**
     * The MOD_ tables are filled by the atualizarModelo* upserts with server ids. They are read
     * when listing buttons and steps and when checking whether a chamado is complete.
     */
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

    /**
     * Used to build the helper, for the Util date calls, for the "sessao" preferences in
     * atualizarDataSessao and for the views built in getData.
     */
    private final Context nContext;
    /**
     * Created in open(). close() closes it, so close() must follow open().
     */
    private DbHelper nAjuda;
    /**
     * Writable connection from open(). Every query and write goes through it, so calling any data
     * method before open() throws NullPointerException.
     */
    private SQLiteDatabase nBaseDados;

    /**
     * Counts ativochamado rows for the chamado. The id is bound and compared with the TEXT
     * idChamado column, and an unknown id gives 0.
     */
    public int totalAtivos(String _IDChamado){

        String sql = "Select count(*) as total from "+BD_TABLE_ATIVOCHAMADO+" WHERE "+_IDCHAMADO+"=?";

        int TOTAL = 0;
        // String.valueOf turns a null id into the text "null", which matches no row, so the count
        // is 0 and binding does not fail.
        Cursor cursor = nBaseDados.rawQuery(sql, new String[]{String.valueOf(_IDChamado)});
        String aux = "total";
        int TOTALIndex = cursor.getColumnIndex(aux);

        if (cursor != null) {

            // count(*) always yields exactly one row, so moving to it cannot fail and the total is
            // read without a check.
            cursor.moveToFirst();
            TOTAL = cursor.getInt(TOTALIndex);

        }

        cursor.close();
        return TOTAL;

    }

    /**
     * Lists a model's active buttons in ordem order. Each entry is {position, id, nome,
     * agruparAtivos, permiteNA, checklist}, where position is the Integer index within this list
     * (0, 1, 2...) and the rest are strings. permiteNA and checklist are read as columns 3 and 4,
     * matching their place in the select list, so that list must keep its order.
     */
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

            // The loop runs getCount times from the first row. With no rows it never runs and an
            // empty list comes back.
            for (int i=0; i < cursor.getCount(); i++) {
                dados.add(new Object[]{i, cursor.getString(_ID), cursor.getString(_NOME),
                        cursor.getString(_AGRUPARATIVOS), cursor.getString(3), cursor.getString(4)});
                cursor.moveToNext();
            }
        }
        cursor.close();
        return dados;
    }

    /**
     * Tells whether the chamado has at least one interacao row for step idInteracao whose valor
     * satisfies the comparison with valor. For example, comparador "<>" with valor "Sim" is true
     * when some stored answer for that step is anything else, and a NULL valor never matches = or
     * <>. Both sides are text, so < and > compare character by character: "10" sorts before "9".
     */
    public boolean verificarCondicao (String idChamado, String idInteracao, String comparador,String valor){

        // Only the operator is placed into the SQL text, because bind parameters can stand for
        // values but not for operators. It must come from the whitelist, and an unknown operator
        // returns false before any query.
        String operador = operadorComparacao(comparador);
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
     * Trims the comparator and upper-cases it with Locale.ROOT, so " like " becomes "LIKE" on any
     * device language. It returns the result only if it is one of twelve accepted operators;
     * anything else, including null, gives null. Inner spacing is not normalized, so "NOT  LIKE"
     * with two spaces is rejected.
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

    /**
     * Lists a button's active steps in ordem order as {id, nome, idTipoInteracao, permiteNA,
     * idInteracaoCondicionante, condicao, valorCondicao, acaoCondicao}. The last five are read by
     * positions 3 to 7, so they must keep that place in the select list. A step with no parent
     * gives null condition fields, since getString returns null for NULL columns.
     */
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
                dados.add(new String[] {cursor.getString(_ID), cursor.getString(_NOME), cursor.getString(_IDTIPOINTERACAO),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7)});
                cursor.moveToNext();
            }
        }
        cursor.close();
        return dados;
    }

    /**
     * Returns {id, ordemObrigatoria, registrarDeslocamento, generico} for one active model. The
     * last two are read by positions 2 and 3, and an inactive model counts as absent.
     */
    public String[] localizarModelo(String _ID){

        Cursor cursor = nBaseDados.rawQuery("Select id, ordemObrigatoria, registrarDeslocamento, " +
                        "generico from "+BD_TABLE_MOD_MODELO+" WHERE ativo = 1 AND id = ?",
                new String[]{String.valueOf(_ID)});
        int _ID0 = cursor.getColumnIndex("id");
        int _OBRIGATORIO = cursor.getColumnIndex("ordemObrigatoria");
        String[] dados = null;
        // With no active model of this id the result is null.
        if (cursor != null && cursor.moveToFirst()) {
            dados = new String[] {cursor.getString(_ID0), cursor.getString(_OBRIGATORIO), cursor.getString(2), cursor.getString(3)};
        }
        cursor.close();
        return dados;
    }

    /**
     * Returns {id, nome, idTipoInteracao, permiteNA, generico} for one active step. id is the
     * primary key, so at most one row matches and the order clause does not change the result.
     */
    public String[] localizarModeloInteracao(String _ID){
        String query = "Select id, nome, idTipoInteracao, permiteNA, generico from "
                +BD_TABLE_MOD_INTERACAO+" WHERE ativo = 1 AND id = ?"
                +" Order BY ordem ASC ";
        Cursor cursor = nBaseDados.rawQuery(query, new String[]{String.valueOf(_ID)});
        int _ID0 = cursor.getColumnIndex("id");
        int _NOME = cursor.getColumnIndex("nome");
        int _IDTIPOINTERACAO = cursor.getColumnIndex("idTipoInteracao");
        String[] dados = null;
        // With no active interaction of this id the result is null.
        if (cursor != null && cursor.moveToFirst()) {
            dados = new String[] {cursor.getString(_ID0), cursor.getString(_NOME),
                    cursor.getString(_IDTIPOINTERACAO), cursor.getString(3), cursor.getString(4)};
        }
        cursor.close();
        return dados;
    }

    /**
     * Returns the highest id in the named table. An aggregate always returns one row, and for an
     * empty table that row holds NULL, which getInt reads as 0. tabela is pasted into the SQL as
     * is, so it must be a plain table name.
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
     * Returns the highest id above id among rows with sincronizada = 0, or 0 when there are none.
     * For example, unsynced ids 5, 7 and 9 with id 4 give 9, and with id 9 the result is 0. The
     * table must have a sincronizada column.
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

        // Upserts one MOD_TIPOCHAMADO row keyed by the server id: a lookup by that id decides
        // between insert and update. This table has no delete path, and every call writes nome,
        // ordem and dataAtualizacao.
        ContentValues cv = new ContentValues();
        cv.put("id", id_tipo_chamado);
        cv.put("nome", nome_tipo_chamado);
        cv.put("ordem", ordem_tipo_chamado);
        cv.put("dataAtualizacao", dataAtualizacao);

        // The id is an int, so concatenating it keeps the SQL well formed. A read-back of 0 means
        // no row was found.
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

        // Inserts when no row matched, otherwise updates the row with the same id. The update
        // rewrites the id column with the value it already holds.
        if (id == 0) {

            //Insere os dados na tabela de dados
            nBaseDados.insert(BD_TABLE_MOD_TIPOCHAMADO, null, cv);

        } else {

            nBaseDados.update(BD_TABLE_MOD_TIPOCHAMADO, cv, "id="+id_tipo_chamado, null);

        }

    }

    /* Metodo para atualização da tabela: MODELO TIPO ATIVIDADE */

    public void atualizarModeloTipoAtividade(int sequencia, int id_tipo_atividade, String nome_tipo_atividade, String dataAtualizacao){

        // Same lookup-then-insert-or-update as the tipo chamado upsert, for MOD_TIPOATIVIDADE,
        // with no ordem column and no delete path.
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

        // Upserts a MOD_MODELO row by id. Unlike the type tables, a stored row is deleted when
        // ativo_modelo is 0. A model not stored yet is inserted even when inactive, and
        // localizarModelo still hides it through its ativo = 1 filter. Any exception is logged and
        // swallowed, so the caller gets no signal of failure.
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
                // Reached only for a stored model: 0 removes it, and any other value rewrites
                // every column listed above.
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
        // Upserts a MOD_BOTAO row by id after unpacking two flags that arrive folded into other
        // arguments: checklist inside agruparAtivos and permiteNA inside ativo_botao.
        // consultarBotoes reads the resulting columns back.
        ContentValues cv = new ContentValues();
        cv.put("id", id_tipo_botao);
        cv.put("idModelo", idModelo);
        cv.put("nome", nome_botao);
        cv.put("ordem", ordem_botao);
        cv.put("dataAtualizacao", dataAtualizacao);
        // agruparAtivos 2 becomes checklist 1 with agruparAtivos 0, and 3 becomes checklist 1 with
        // agruparAtivos 1. 0 and 1 pass through with checklist 0, and any other value is stored as
        // given with checklist 0.
        int checklist = 0;
        if (agruparAtivos == 2) {
            checklist = 1;
            agruparAtivos = 0;
        } else if (agruparAtivos == 3) {
            checklist = 1;
            agruparAtivos = 1;
        }
        cv.put("checklist", checklist);
        cv.put("agruparAtivos", agruparAtivos);
        // ativo_botao 2 means active with permiteNA 1. It is rewritten to 1 before the delete test
        // below, so only 0 deletes a stored button.
        int permiteNA = 0;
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
        // A new button is inserted whatever its ativo. A stored one is deleted when ativo is 0 and
        // updated otherwise.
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

        // Upsert by id for MOD_TIPOINTERACAO, writing nome and dataAtualizacao; there is no delete
        // path.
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

        // Upserts or deletes one MOD_MODELOABERTURA row from a positional list. Numeric fields
        // arrive as text that may end in ".0", such as "12.0"; ".0" is removed before
        // Integer.parseInt, so that value becomes 12. A field that still does not parse throws
        // NumberFormatException out of this method, since nothing here catches it.
        ContentValues cv = new ContentValues();

        int id = Integer.parseInt(nDadosChamado.get(0).toString().replace(".0",""));

        // Index 12 is the active flag. 0 deletes the row with this id and reads no other field, so
        // on that path the list needs only indexes 0 and 12.
        if (Integer.parseInt(nDadosChamado.get(12).toString().replace(".0","")) == 0) {

            nBaseDados.delete("MOD_MODELOABERTURA", "id="+id, null);

        } else {

            // List layout: 0 id, 1 idModeloChamado, 2 idContrato, 3 nomeContrato, 4
            // idTipoAtividade, 5 nomeTipoAtividade, 6 idTipoChamado, 7 nomeTipoChamado, 8
            // permitirTecnicoAbrir, 9 permitirQRcode, 10 permitirLocalizacaoGPS, 11
            // dataAtualizacao, 13 emergencial, 14 siglaContrato.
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

            // Reads the id back to choose between insert and update; 0 stands for no stored row.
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

        // Returns the ids of all stored opening models in ascending order. An empty table gives an
        // empty list, because isAfterLast is already true after moveToFirst on no rows.
        String[] colunas = {"id", "idModeloChamado", "dataAtualizacao"};
        // An empty selection string produces no WHERE clause, so every row is read.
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

        // Upserts a MOD_INTERACAO step by id. ativo_interacao 2 is stored as ativo 1 with
        // permiteNA 1; any other value is stored as given with permiteNA 0.
        ContentValues cv = new ContentValues();
        cv.put("id", id_interacao);
        cv.put("idBotao", idBotao);
        cv.put("idTipoInteracao", idTipoInteracao);
        cv.put("nome", nome_interacao);
        cv.put("ordem", ordem_interfcao);
        if (ativo_interacao == 2) {
            cv.put("ativo", 1);
            cv.put("permiteNA", 1);
        } else {
            cv.put("ativo", ativo_interacao);
            cv.put("permiteNA", 0);
        }
        cv.put("dataAtualizacao", dataAtualizacao);
        cv.put("generico", generico);

        // The condition columns are written only when a parent step is given, and acaoCondicao
        // must then be non-null because its toString is called. When the parent is null, an update
        // keeps whatever condition values the row already holds, since those keys are not in the
        // update set.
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
            // This tests the raw argument. 0 deletes a stored step, while 2, already stored above
            // as ativo 1, updates it the same way 1 does.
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

        // Lists opening models, optionally narrowed by the two flags; both true requires both
        // permissions. Entries are {id, nomeContrato, nomeTipoChamado, nomeTipoAtividade,
        // emergencial, siglaContrato, permitirQRcode, permitirLocalizacaoGPS, idModeloChamado,
        // idContrato}. Emergencies come first, then contract, chamado type and activity names in
        // alphabetical order.
        String query;
        if (_permitirChamadoQRCode){
            query = "Select * from MOD_MODELOABERTURA WHERE 1=1 " +
                    " AND permitirQRcode = 1 ";
        } else {
            // WHERE 1=1 lets the optional GPS clause always start with AND, whichever branch built
            // the query.
            query = "Select * from MOD_MODELOABERTURA WHERE 1=1 ";
        }

        if (_permitirChamadoGPS){
            query += " AND permitirLocalizacaoGPS = 1 ";
        }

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


    /**
     * Returns the 15 fields below, in that order, for one opening model. For an unknown id,
     * moveToFirst fails, getString throws on the empty cursor inside the try, the error is logged
     * and null is returned. id is a long, so concatenating it keeps the SQL well formed.
     */
    public String[] localizarModeloAbertura(long id) {
        String sql = "Select * from MOD_MODELOABERTURA WHERE id = " + id;
        Cursor xcursor = nBaseDados.rawQuery(sql, null);
        int xidColumn = xcursor.getColumnIndex("id");
        int xnomeContratoColumn = xcursor.getColumnIndex("nomeContrato");
        int xnomeTipoChamadoColumn = xcursor.getColumnIndex("nomeTipoChamado");
        int xnomeTipoAtividadeColumn = xcursor.getColumnIndex("nomeTipoAtividade");
        int xidModeloChamadoColumn = xcursor.getColumnIndex("idModeloChamado");
        int xidContratoColumn = xcursor.getColumnIndex("idContrato");
        int xidTipoAtividadeColumn = xcursor.getColumnIndex("idTipoAtividade");
        int xidTipoChamadoColuna = xcursor.getColumnIndex("idTipoChamado");
        int xpermitirTecnicoAbrirColuna = xcursor.getColumnIndex("permitirTecnicoAbrir");
        int xpermitirQRcodeColuna = xcursor.getColumnIndex("permitirQRcode");
        int xpermitirLocalizacaoGPSColuna = xcursor.getColumnIndex("permitirLocalizacaoGPS");
        int xemergencialColuna = xcursor.getColumnIndex("emergencial");
        int xgenericoColuna = xcursor.getColumnIndex("generico");
        int xdataAtualizacaoColuna = xcursor.getColumnIndex("dataAtualizacao");
        int xsiglaContratoColuna = xcursor.getColumnIndex("siglaContrato");
        String[] dados = null;
        if (xcursor != null) {
            try {
                xcursor.moveToFirst();
                dados = new String[]{
                        xcursor.getString(xidColumn),
                        xcursor.getString(xnomeContratoColumn),
                        xcursor.getString(xnomeTipoChamadoColumn),
                        xcursor.getString(xnomeTipoAtividadeColumn),
                        xcursor.getString(xidModeloChamadoColumn),
                        xcursor.getString(xidContratoColumn),
                        xcursor.getString(xidTipoAtividadeColumn),
                        xcursor.getString(xidTipoChamadoColuna),
                        xcursor.getString(xpermitirTecnicoAbrirColuna),
                        xcursor.getString(xpermitirQRcodeColuna),
                        xcursor.getString(xpermitirLocalizacaoGPSColuna),
                        xcursor.getString(xemergencialColuna),
                        xcursor.getString(xgenericoColuna),
                        xcursor.getString(xdataAtualizacaoColuna),
                        xcursor.getString(xsiglaContratoColuna)
                };
            } catch (Exception xe) {
                Log.i("mmm", "ERRO: localizarModeloAbertura: " + xe.getLocalizedMessage());
            }
        }
        xcursor.close();
        return dados;

    }


    /**
     * Lists a chamado's answers for one button as {id, idInteracao, valor, idTipoInteracao,
     * idComplementar, titulo, sincronizada}, oldest row first. xidInteracao is bound to idBotao
     * and xidAtendimento to idChamado. An empty vidAtivoEstacao lists all assets, while a
     * non-empty one keeps only that asset's rows. vidAtivoEstacao must not be null, since isEmpty
     * is called on it.
     */
    public List<String[]> consultarInteracao(String xidInteracao, String xidAtendimento, String vidAtivoEstacao) {
        String sql = "Select id, idInteracao, valor, idTipoInteracao, idComplementar, titulo, sincronizada from interacao WHERE idChamado = ? AND idBotao = ?";
        List<String> args = new ArrayList<String>();
        args.add(xidAtendimento);
        args.add(xidInteracao);

        if (!vidAtivoEstacao.isEmpty()) {
            sql = sql + " AND idAtivoEstacao = ?";
            args.add(vidAtivoEstacao);
        }

        sql = sql + " Order BY id ASC ";

        // Arguments bind in the order added, matching the placeholders: chamado, button, then the
        // optional asset.
        Cursor xcursor = nBaseDados.rawQuery(sql, args.toArray(new String[0]));
        int xidColuna = xcursor.getColumnIndex("id");
        int xidInteracaoColuna = xcursor.getColumnIndex("idInteracao");
        int xvalorColuna = xcursor.getColumnIndex("valor");
        int xidTipoInteracaoColuna = xcursor.getColumnIndex("idTipoInteracao");
        List<String[]> vlista = new ArrayList<String[]>();
        if (xcursor != null) {
            xcursor.moveToFirst();
            for (int i = 0; i < xcursor.getCount(); ++i) {
                vlista.add(new String[]{xcursor.getString(xidColuna), xcursor.getString(xidInteracaoColuna), xcursor.getString(xvalorColuna), xcursor.getString(xidTipoInteracaoColuna), xcursor.getString(4), xcursor.getString(5), xcursor.getString(6)});
                xcursor.moveToNext();
            }
        }
        xcursor.close();
        return vlista;
    }


    public int totalCondicionadasDesconsiderarModelo(String vidBotao) {
        String SQLInteracoesCondicionadas = "select MOD_INTERACAO.idInteracaoCondicionante, MOD_INTERACAO.valorCondicao " +
                "from MOD_INTERACAO where MOD_INTERACAO.idBotao = ?"
                + " AND MOD_INTERACAO.ativo = 1 AND MOD_INTERACAO.idInteracaoCondicionante is Not Null";
        Cursor cursor = nBaseDados.rawQuery(SQLInteracoesCondicionadas, new String[]{vidBotao});

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int idInteracaoCondicionante = cursor.getInt(0);
                String valorCondicao = cursor.getString(1);
            }
            cursor.close();
        }
        return 0;
    }

    /**
     * Tells whether a button's main answers (idComplementar = 0) for the chamado match its active
     * steps exactly. When vidAtivoEstacao is non-empty and not "0", the target is the step count
     * times the chamado's asset count. For example, 4 steps and 3 assets need exactly 12 rows, and
     * 11 or 13 both give false. Rows are counted across every asset of the chamado, not only
     * vidAtivoEstacao.
     */
    public Boolean consultarInteracaoCompletas(String xidInteracao, String xidAtendimento, String vidAtivoEstacao) {
        String sql = "Select count(*) as total from interacao WHERE idChamado = ? AND idBotao = ? AND idComplementar = 0";
        Cursor xcursor = nBaseDados.rawQuery(sql, new String[]{xidAtendimento, xidInteracao});
        int xtotalColuna = xcursor.getColumnIndex("total");
        int totalInteracao = 0;

        if (xcursor != null) {
            xcursor.moveToFirst();
            totalInteracao = xcursor.getInt(xtotalColuna);
            xcursor.close();
        }

        Log.i("verificarChamado", "consultarInteracaoCompletas - aa totalInteracao " + totalInteracao);

        // localizar o total de modelo da interacao
        String sqlModelo = "Select count(*) as total from MOD_INTERACAO WHERE idBotao = ? AND ativo=1";
        xcursor = nBaseDados.rawQuery(sqlModelo, new String[]{xidInteracao});
        int xtotalModInteracao = 0;
        if (xcursor != null) {
            xcursor.moveToFirst();
            xtotalModInteracao = xcursor.getInt(0);
            xcursor.close();
        }
        boolean completas;
        if (!vidAtivoEstacao.isEmpty() && !vidAtivoEstacao.equals("0")) {
            String sqlEstacoes = "Select count(*) as total from ativochamado WHERE idChamado = ?";
            xcursor = nBaseDados.rawQuery(sqlEstacoes, new String[]{xidAtendimento});
            int totalEstacoes = 0;
            if (xcursor != null) {
                xcursor.moveToFirst();
                totalEstacoes = xcursor.getInt(0);
                xcursor.close();
            }
            // Treating zero assets as one keeps the target at the plain step count instead of 0.
            if (totalEstacoes == 0) {
                totalEstacoes = 1;
            }
            completas = totalInteracao == xtotalModInteracao * totalEstacoes;
        } else {
            completas = totalInteracao == xtotalModInteracao;
        }
        Log.i("verificarChamado", "consultarInteracaoCompletas - sql " + sql);
        Log.i("verificarChamado", "consultarInteracaoCompletas - totalInteracao " + totalInteracao);
        Log.i("verificarChamado", "consultarInteracaoCompletas - totalModInteracao " + xtotalModInteracao);
        Log.i("verificarChamado", "consultarInteracaoCompletas - idBotao " + xidInteracao);
        return completas;
    }

    /**
     * Tells whether the button's NA answers cover its NA-capable steps. It counts rows with valor
     * 'NA' and valor2 NULL, so NA rows written for untaken conditional branches, which carry a
     * valor2, are left out. These are compared with active steps having permiteNA = 1, using
     * at-least rather than exact equality. For example, 2 such steps on 3 assets pass from 6 rows
     * up. With no NA-capable steps the target is 0 and any count passes.
     */
    public Boolean consultarInteracaoCompletasNA(String xidInteracao, String xidAtendimento, String vidAtivoEstacao) {
        String sql = "Select count(*) as total from interacao WHERE idChamado = ? AND idBotao = ? AND valor = 'NA' AND valor2 is null";
        Cursor xcursor = nBaseDados.rawQuery(sql, new String[]{xidAtendimento, xidInteracao});
        int xtotalColuna = xcursor.getColumnIndex("total");
        int totalInteracao = 0;

        if (xcursor != null) {
            xcursor.moveToFirst();
            totalInteracao = xcursor.getInt(xtotalColuna);
        }

        // localizar o total de modelo da interacao
        String sqlModelo = "Select count(*) as total from MOD_INTERACAO WHERE idBotao = ? AND ativo=1 " +
                " AND permiteNA = 1";
        Cursor xcursorModelo = nBaseDados.rawQuery(sqlModelo, new String[]{xidInteracao});
        int xtotalModInteracao = 0;
        if (xcursorModelo != null) {
            xcursorModelo.moveToFirst();
            xtotalModInteracao = xcursorModelo.getInt(0);
            xcursorModelo.close();
        }
        boolean completas;
        if (!vidAtivoEstacao.isEmpty() && !vidAtivoEstacao.equals("0")) {
            String sqlEstacoes = "Select count(*) as total from ativochamado WHERE idChamado = ?";
            Cursor xcursorEstacoes = nBaseDados.rawQuery(sqlEstacoes, new String[]{xidAtendimento});
            int totalEstacoes = 0;
            if (xcursorEstacoes != null) {
                xcursorEstacoes.moveToFirst();
                totalEstacoes = xcursorEstacoes.getInt(0);
                xcursorEstacoes.close();
            }
            if (totalEstacoes == 0) {
                totalEstacoes = 1;
            }
            completas = totalInteracao >= xtotalModInteracao * totalEstacoes;
        } else {
            completas = totalInteracao >= xtotalModInteracao;
        }
        Log.i("InteracaoCompletasNA", "sql " + sql);
        Log.i("InteracaoCompletasNA", "idBotao " + xidInteracao);
        Log.i("InteracaoCompletasNA", "idChamado " + xidAtendimento);
        Log.i("InteracaoCompletasNA", "totalInteracao " + totalInteracao);
        Log.i("InteracaoCompletasNA", "totalModInteracao " + xtotalModInteracao);
        Log.i("InteracaoCompletasNA", "retorno " + completas);
        xcursor.close();
        return completas;
    }

    /**
     * Tells whether every active step of a button has at least one answer for the chamado, limited
     * to vidAtivoEstacao when it is not 0. Grouping by idInteracao gives one row per distinct
     * answered step, and that cursor's getCount is the number compared. For example, 3 active
     * steps with answers for steps 1, 2 and 2 give 2, so false. Errors are logged and give false.
     */
    public Boolean consultarInteracaoCompletasAtivo(int xidInteracao, String xidAtendimento, int vidAtivoEstacao) {
        boolean completas = false;
        try {
            // xidInteracao is matched against idBotao. It and vidAtivoEstacao are ints, so
            // splicing them keeps the SQL well formed.
            String sql = "Select count(idInteracao) as total from interacao WHERE idChamado = ? AND idBotao = " + xidInteracao;

            if (vidAtivoEstacao != 0)
                sql = sql + " AND idAtivoEstacao = " + vidAtivoEstacao;

            sql = sql + " group by idInteracao ";

            Cursor xcursor = nBaseDados.rawQuery(sql, new String[]{xidAtendimento});
            if (xcursor != null) {
                xcursor.moveToFirst();
                int totalInteracao = xcursor.getCount();

                sql = "Select count(*) as total from MOD_INTERACAO WHERE idBotao = " + xidInteracao + " AND ativo=1 ";
                Cursor xcursorModelo = nBaseDados.rawQuery(sql, null);
                // total is column 0 of the grouped query, and the model count's only column is
                // also 0, so the index taken from the first cursor reads the right value on the
                // second.
                int xtotalColuna = xcursor.getColumnIndex("total");
                int xtotalModInteracao = 0;
                if (xcursorModelo != null) {
                    xcursorModelo.moveToFirst();
                    xtotalModInteracao = xcursorModelo.getInt(xtotalColuna);
                    xcursorModelo.close();
                }
                if (totalInteracao == xtotalModInteracao) {
                    completas = true;
                }
                xcursor.close();
            }
        } catch (Exception xe) {
            Log.i("mmm", "ERRO: consultarInteracaoCompletasAtivo: " + xe.getLocalizedMessage());
        }
        return completas;
    }

    /**
     * Counts all interacao rows of the chamado, of any button or asset, and the active steps of
     * the buttons listed in idModeloInteracao, a comma-separated id list. It answers true only
     * when exactly one row is missing. For example, 9 rows against 10 steps gives true, while 10
     * against 10 or 8 against 10 give false.
     */
    public Boolean podeEncerrarChamado(String idAtendimento, String idModeloInteracao) {
        String sql = "Select count(*) as total from interacao WHERE idChamado = ?";
        Cursor xcursor = nBaseDados.rawQuery(sql, new String[]{idAtendimento});

        int xtotalColuna = xcursor.getColumnIndex("total");
        int totalInteracao = 0;

        if (xcursor != null) {
            xcursor.moveToFirst();
            totalInteracao = xcursor.getInt(xtotalColuna);

            // localizar o total de modelo da interacao
            String[] idsModelo = idModeloInteracao.split(",");
            // One placeholder per id, each trimmed before binding: "3, 5" gives "?,?" bound to "3"
            // and "5".
            StringBuilder marcadores = new StringBuilder();
            for (int i = 0; i < idsModelo.length; i++) {
                idsModelo[i] = idsModelo[i].trim();
                marcadores.append(i == 0 ? "?" : ",?");
            }
            sql = "Select count(*) as total from MOD_INTERACAO WHERE idBotao in (" + marcadores + ") AND ativo=1 ";
            Cursor xcursorModelo = nBaseDados.rawQuery(sql, idsModelo);
            int xtotalModInteracao = 0;
            if (xcursorModelo != null) {
                xcursorModelo.moveToFirst();
                // xtotalColuna is 0, the position of total in both counts.
                xtotalModInteracao = xcursorModelo.getInt(xtotalColuna);
                xcursorModelo.close();
            }
            xcursor.close();


            if ((totalInteracao + 1) == xtotalModInteracao)
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * Returns the first answer row for the step and chamado. When none exists it returns a newly
     * constructed InteracaoMovelV3 with nothing read from the database, never null, so callers
     * must inspect its fields to tell the cases apart. The imagem blob is loaded only for
     * idTipoInteracao 1.
     */
    public InteracaoMovelV3 localizarInteracao(String xidInteracao, String xidChamado) {
        InteracaoMovelV3 vinteracaoMovel = new InteracaoMovelV3();
        String sql = "Select * from interacao WHERE idInteracao = ? and idChamado=?";
        Cursor xcursor = nBaseDados.rawQuery(sql, new String[]{xidInteracao, xidChamado});
        int xidColumn = xcursor.getColumnIndex("id");
        int xidChamadoColumn = xcursor.getColumnIndex("idChamado");
        int xidInteracaoColumn = xcursor.getColumnIndex("idInteracao");
        int xidTipoInteracaoColumn = xcursor.getColumnIndex("idTipoInteracao");
        int xvalorColumn = xcursor.getColumnIndex("valor");
        int xdataColumn = xcursor.getColumnIndex("data");
        int xlatitudeColumn = xcursor.getColumnIndex("latitude");
        int xlongitudeColumn = xcursor.getColumnIndex("longitude");
        int ximagemColumn = xcursor.getColumnIndex("imagem");
        int xsincColumn = xcursor.getColumnIndex("sincronizada");
        int ximagemIdAtivoEstacaoColumn = xcursor.getColumnIndex("idAtivoEstacao");
        int ximagemIdBotaoColumn = xcursor.getColumnIndex("idBotao");
        int xIdComplementarcolumn = xcursor.getColumnIndex("idComplementar");
        int xTituloColumn = xcursor.getColumnIndex("titulo");
        if (xcursor != null) {
            if (xcursor.getCount() > 0) {
                xcursor.moveToFirst();
                vinteracaoMovel.setId(xcursor.getInt(xidColumn));
                vinteracaoMovel.setIdChamado(xcursor.getString(xidChamadoColumn));
                vinteracaoMovel.setIdInteracao(xcursor.getInt(xidInteracaoColumn));
                vinteracaoMovel.setValor(xcursor.getString(xvalorColumn));
                vinteracaoMovel.setIdTipoInteracao(xcursor.getInt(xidTipoInteracaoColumn));
                vinteracaoMovel.setData(xcursor.getString(xdataColumn));
                vinteracaoMovel.setLatitude(xcursor.getString(xlatitudeColumn));
                vinteracaoMovel.setLongitude(xcursor.getString(xlongitudeColumn));
                // Only type 1 reads imagem here, whereas listarInteracao and the id lookup with
                // maxHeap load it for types 1, 10 and 13.
                if (xcursor.getInt(xidTipoInteracaoColumn) == 1) {
                    vinteracaoMovel.setArquivo(xcursor.getBlob(ximagemColumn));
                }

                vinteracaoMovel.setSincronizada(xcursor.getInt(xsincColumn));
                vinteracaoMovel.setIdAtivoEstacao(xcursor.getInt(ximagemIdAtivoEstacaoColumn));
                vinteracaoMovel.setIdBotao(xcursor.getInt(ximagemIdBotaoColumn));
                vinteracaoMovel.setIdComplementar(xcursor.getInt(xIdComplementarcolumn));
                vinteracaoMovel.setTitulo(xcursor.getString(xTituloColumn));
            }
        }
        xcursor.close();
        return vinteracaoMovel;

    }

    /**
     * Same mapping as the lookup by step and chamado, keyed by the local row id. An unknown id
     * also yields a new empty object, not null.
     */
    public InteracaoMovelV3 localizarInteracaoPorId(long id) {
        InteracaoMovelV3 vinteracaoMovel = new InteracaoMovelV3();
        String sql = "Select * from interacao WHERE id = " + id;
        Cursor xcursor = nBaseDados.rawQuery(sql, null);

        int xidColumn = xcursor.getColumnIndex("id");
        int xidChamadoColumn = xcursor.getColumnIndex("idChamado");
        int xidInteracaoColumn = xcursor.getColumnIndex("idInteracao");
        int xidTipoInteracaoColumn = xcursor.getColumnIndex("idTipoInteracao");
        int xvalorColumn = xcursor.getColumnIndex("valor");
        int xdataColumn = xcursor.getColumnIndex("data");
        int xlatitudeColumn = xcursor.getColumnIndex("latitude");
        int xlongitudeColumn = xcursor.getColumnIndex("longitude");
        int ximagemColumn = xcursor.getColumnIndex("imagem");
        int xsincColumn = xcursor.getColumnIndex("sincronizada");
        int ximagemIdAtivoEstacaoColumn = xcursor.getColumnIndex("idAtivoEstacao");
        int ximagemIdBotaoColumn = xcursor.getColumnIndex("idBotao");
        int xIdComplementarcolumn = xcursor.getColumnIndex("idComplementar");
        int xTituloColumn = xcursor.getColumnIndex("titulo");
        if (xcursor != null) {
            if (xcursor.getCount() > 0) {
                xcursor.moveToFirst();
                vinteracaoMovel.setId(xcursor.getInt(xidColumn));
                vinteracaoMovel.setIdChamado(xcursor.getString(xidChamadoColumn));
                vinteracaoMovel.setIdInteracao(xcursor.getInt(xidInteracaoColumn));
                vinteracaoMovel.setValor(xcursor.getString(xvalorColumn));
                vinteracaoMovel.setIdTipoInteracao(xcursor.getInt(xidTipoInteracaoColumn));
                vinteracaoMovel.setData(xcursor.getString(xdataColumn));
                vinteracaoMovel.setLatitude(xcursor.getString(xlatitudeColumn));
                vinteracaoMovel.setLongitude(xcursor.getString(xlongitudeColumn));
                if (xcursor.getInt(xidTipoInteracaoColumn) == 1) {
                    vinteracaoMovel.setArquivo(xcursor.getBlob(ximagemColumn));
                }

                vinteracaoMovel.setSincronizada(xcursor.getInt(xsincColumn));
                vinteracaoMovel.setIdAtivoEstacao(xcursor.getInt(ximagemIdAtivoEstacaoColumn));
                vinteracaoMovel.setIdBotao(xcursor.getInt(ximagemIdBotaoColumn));
                vinteracaoMovel.setIdComplementar(xcursor.getInt(xIdComplementarcolumn));
                vinteracaoMovel.setTitulo(xcursor.getString(xTituloColumn));
            }
        }
        xcursor.close();
        return vinteracaoMovel;

    }


    /**
     * Same mapping, matching idComplementar instead of idInteracao. Main answers all share
     * idComplementar 0, so passing "0" returns just the first main answer of the chamado.
     */
    public InteracaoMovelV3 localizarInteracaoComplementar(String xidComplementar, String xidChamado) {
        InteracaoMovelV3 vinteracaoMovel = new InteracaoMovelV3();

        String sql = "Select * from interacao WHERE idComplementar = ? and idChamado=?";
        Cursor xcursor = nBaseDados.rawQuery(sql, new String[]{xidComplementar, xidChamado});

        int xidColumn = xcursor.getColumnIndex("id");
        int xidChamadoColumn = xcursor.getColumnIndex("idChamado");
        int xidInteracaoColumn = xcursor.getColumnIndex("idInteracao");
        int xidTipoInteracaoColumn = xcursor.getColumnIndex("idTipoInteracao");
        int xvalorColumn = xcursor.getColumnIndex("valor");
        int xdataColumn = xcursor.getColumnIndex("data");
        int xlatitudeColumn = xcursor.getColumnIndex("latitude");
        int xlongitudeColumn = xcursor.getColumnIndex("longitude");
        int ximagemColumn = xcursor.getColumnIndex("imagem");
        int xsincColumn = xcursor.getColumnIndex("sincronizada");
        int ximagemIdAtivoEstacaoColumn = xcursor.getColumnIndex("idAtivoEstacao");
        int ximagemIdBotaoColumn = xcursor.getColumnIndex("idBotao");
        int xIdComplementarcolumn = xcursor.getColumnIndex("idComplementar");
        int xTituloColumn = xcursor.getColumnIndex("titulo");

        if (xcursor != null) {
            if (xcursor.getCount() > 0) {
                xcursor.moveToFirst();
                vinteracaoMovel.setId(xcursor.getInt(xidColumn));
                vinteracaoMovel.setIdChamado(xcursor.getString(xidChamadoColumn));
                vinteracaoMovel.setIdInteracao(xcursor.getInt(xidInteracaoColumn));
                vinteracaoMovel.setValor(xcursor.getString(xvalorColumn));
                vinteracaoMovel.setIdTipoInteracao(xcursor.getInt(xidTipoInteracaoColumn));
                vinteracaoMovel.setData(xcursor.getString(xdataColumn));
                vinteracaoMovel.setLatitude(xcursor.getString(xlatitudeColumn));
                vinteracaoMovel.setLongitude(xcursor.getString(xlongitudeColumn));
                if (xcursor.getInt(xidTipoInteracaoColumn) == 1) {
                    vinteracaoMovel.setArquivo(xcursor.getBlob(ximagemColumn));
                }

                vinteracaoMovel.setSincronizada(xcursor.getInt(xsincColumn));
                vinteracaoMovel.setIdAtivoEstacao(xcursor.getInt(ximagemIdAtivoEstacaoColumn));
                vinteracaoMovel.setIdBotao(xcursor.getInt(ximagemIdBotaoColumn));
                vinteracaoMovel.setIdComplementar(xcursor.getInt(xIdComplementarcolumn));
                vinteracaoMovel.setTitulo(xcursor.getString(xTituloColumn));
            }
        }

        xcursor.close();
        return vinteracaoMovel;
    }


    /**
     * Runs after a main answer is saved, in this order. First, duplicates are removed so they do
     * not inflate the counts below. Next, for an answer tied to an asset, once every step of its
     * button is answered for that asset, the button id is appended to the asset's finalizado list.
     * Last, the whole chamado is checked, with xsituacao passed as the model id, and closed as
     * Encerrado or Pendente at the answer's coordinates.
     */
    public void verificacaoInteracaoChamado(InteracaoMovelV3 interacao, String xsituacao) {
        //verificar se existem interações duplicadas e deletar
        verificarInteracoesDuplicadas(interacao.getIdChamado());

        String tipoEncerramento = "";
        if (interacao.getIdAtivoEstacao() != 0) {
            if (consultarInteracaoCompletasAtivo(interacao.getIdBotao(), interacao.getIdChamado(), interacao.getIdAtivoEstacao())) {
                encerrarAtivoChamado(interacao.getIdChamado(), interacao.getIdAtivoEstacao(), interacao.getIdBotao());
            }
        }

        if (verificarChamadoEncerrado(interacao.getIdChamado(), xsituacao, 0)) {
            // obter o tipo de finalizacao do chamado
            tipoEncerramento = retornaTipoEncerramento(interacao.getIdChamado());
            encerrarChamado(interacao.getIdChamado(), interacao.getLatitude(), interacao.getLongitude(), tipoEncerramento);
        }
    }

    //Excluir interacoes duplicadas
    public void verificarInteracoesDuplicadas(String idChamado) {
        // Finds a chamado's main answers (idComplementar = 0) stored more than once for the same
        // step and asset, and deletes all but one. Sorting on idInteracao then idAtivoEstacao puts
        // copies next to each other, so comparing each row with the one before is enough. Errors
        // are logged and swallowed.
        String xsql = "Select id, idInteracao, idAtivoEstacao from interacao WHERE idChamado = ? AND idComplementar = 0 order by idInteracao ASC, idAtivoEstacao ASC";
        Cursor xcursor;
        try {
            xcursor = nBaseDados.rawQuery(xsql, new String[]{idChamado});
            if (xcursor != null) {
                if (xcursor.getCount() > 0) {
                    String idInteracoesExcluir = "";
                    xcursor.moveToFirst();
                    Integer[] regAnterior = null;
                    while (xcursor.isAfterLast() == false) {
                        if (regAnterior != null) {
                            // A match marks the earlier row, so each run keeps its last row in the
                            // order returned. For example, rows 10, 11 and 12 all for step 4 and
                            // asset 0 mark 10 and 11, leaving 12.
                            if (xcursor.getInt(1) == regAnterior[1] && xcursor.getInt(2) == regAnterior[2]) {
                                //Add Id para excluir interações duplicadas
                                if (idInteracoesExcluir.equals(""))
                                    idInteracoesExcluir = regAnterior[0].toString();
                                else
                                    idInteracoesExcluir += "," + regAnterior[0];
                            }
                        }

                        regAnterior = new Integer[]{xcursor.getInt(0), xcursor.getInt(1), xcursor.getInt(2)};
                        xcursor.moveToNext();
                    }
                    if (!idInteracoesExcluir.equals("")) {
                        // The list holds only ints read from the cursor joined by commas, such as
                        // "10,11", so it forms a valid IN list.
                        nBaseDados.delete("interacao", " id in (" + idInteracoesExcluir + ")", null);
                    }
                }
            }
            xcursor.close();
        } catch (Exception xe) {
            Log.i("mmm", "ERRO: verificarInteracoesDuplicadas: " + xe.getLocalizedMessage());
        }
    }

    /**
     * Returns "Pendente" when the chamado's first type-5 answer has a valor that reads as integer
     * 0, otherwise "Encerrado". "Encerrado" is also the result when there is no type-5 answer or
     * on any error. getInt also reads text without a leading number as 0. INTERACAO names the
     * interacao table, since SQLite table names ignore case.
     */
    public String retornaTipoEncerramento(String idChamado) {
        String tipo = "Encerrado";
        String xsql = "Select id, idInteracao, valor, idTipoInteracao from INTERACAO WHERE idChamado = ? AND idTipoInteracao = 5";
        Cursor xcursor;
        try {
            xcursor = nBaseDados.rawQuery(xsql, new String[]{idChamado});
            if (xcursor != null) {
                if (xcursor.getCount() > 0) {
                    xcursor.moveToFirst();
                    if (xcursor.getInt(2) == 0) {
                        tipo = "Pendente";
                    }
                }
            }
            xcursor.close();
        } catch (Throwable xe) {
        }
        return tipo;
    }


	/**
	 * Tells whether every required answer of the chamado exists. Answered: main rows
	 * (idComplementar 0) for active steps of the model's active buttons, where rows of
	 * asset-grouping buttons count only with an asset. Expected: active steps on non-grouping
	 * buttons, plus active steps on grouping buttons times the asset count. encerramento is added
	 * to the answered side. For example, 5 plain steps, 2 grouped steps and 3 assets need 5 + 2 ×
	 * 3 = 11, so 11 or more gives true.
	 */
	public Boolean verificarChamadoEncerrado(String idChamado, final String idModelo, int encerramento) {
		String queryMod = "SELECT id FROM MOD_BOTAO WHERE idModelo = ?"
				+ " AND ativo=1";
		queryMod = "SELECT id FROM MOD_INTERACAO WHERE idBotao in (" + queryMod + ") AND ativo=1";
		// Only rows with idComplementar = 0 count, which is the value
		// salvarInteracoesSincronizadas writes. Answers of grouped steps count when they carry
		// an asset, as they are expected once per asset below.
		queryMod = "Select count(*) as total from interacao WHERE idChamado = ?"
				+ " AND idComplementar = 0 AND idInteracao in (" + queryMod + ")"
				+ " AND (idAtivoEstacao > 0 OR idBotao in (SELECT id FROM MOD_BOTAO WHERE agruparAtivos = 0))";
		// Placeholders bind in text order: idChamado for the outer filter, then idModelo inside
		// the nested button subquery.
		Cursor cursor = nBaseDados.rawQuery(queryMod,
				new String[] { String.valueOf(idChamado), String.valueOf(idModelo) });

		int coluna = cursor.getColumnIndex("total");
		int interacao = 0;
		if (cursor != null) {
			cursor.moveToFirst();
			interacao = cursor.getInt(coluna);
		}

		// Expected plain steps: active steps on the model's active buttons with agruparAtivos = 0,
		// each needed once.
		queryMod = "SELECT id FROM MOD_BOTAO WHERE idModelo = ? AND ativo=1 AND agruparAtivos = 0";
		queryMod = "Select count(*) as total from MOD_INTERACAO WHERE idBotao in (" + queryMod + ") AND ativo=1";
		Cursor cursorModelo = nBaseDados.rawQuery(queryMod, new String[] { String.valueOf(idModelo) });

		// Every count here has total as column 0, so the index read from the first cursor fits all
		// of them.
		coluna = cursor.getColumnIndex("total");
		int inacaoModelo = 0;
		if (cursorModelo != null) {
			cursorModelo.moveToFirst();
			inacaoModelo = cursorModelo.getInt(coluna);
		}

		// Expected grouped steps, counted per asset: active steps on active buttons with
		// agruparAtivos = 1.
		queryMod = "SELECT id FROM MOD_BOTAO WHERE idModelo = ? AND ativo=1 AND agruparAtivos = 1";
		Cursor cursorA = nBaseDados.rawQuery("Select count(*) as total from MOD_INTERACAO WHERE idBotao in (" + queryMod
				+ ") AND ativo=1 ", new String[] { String.valueOf(idModelo) });
		coluna = cursor.getColumnIndex("total");
		int inacaoModeloMultiplo = 0;
		if (cursorA != null) {
			cursorA.moveToFirst();
			inacaoModeloMultiplo = cursorA.getInt(coluna);
		}
		cursorA.close();

		cursorA = nBaseDados.rawQuery("SELECT count(*) as total FROM ativochamado WHERE idChamado = ? ",
				new String[] { String.valueOf(idChamado) });
		coluna = cursor.getColumnIndex("total");
		int numeroAtivos = 0;
		if (cursorA != null) {
			cursorA.moveToFirst();
			numeroAtivos = cursorA.getInt(coluna);
		}

		// Grouped steps are needed once per asset. With no assets they add nothing, so a chamado
		// without assets needs only its plain steps.
		inacaoModeloMultiplo = numeroAtivos * inacaoModeloMultiplo;
		cursor.close();
		cursorModelo.close();
		cursorA.close();
		Log.i("verificarChamado", "totalInteracao " + interacao);
		Log.i("verificarChamado", "encerramento " + encerramento);
		Log.i("verificarChamado", "totalModInteracao " + inacaoModelo);
		Log.i("verificarChamado", "totalInteracoesAtivos " + inacaoModeloMultiplo);
		if ((interacao + encerramento) >= (inacaoModelo + inacaoModeloMultiplo)) {
			return true;
		}

		return false;
	}

	/**
	 * Stores the Context only; no database is opened until open().
	 */
	public SQLiteManage(Context context) {
		this.nContext = context;
	}

	/**
	 * Instancia o DBHelper e abre uma conexão
	 */
	public SQLiteManage open() throws SQLException {
		// Each call builds a new helper. getWritableDatabase creates the file and schema through
		// onCreate on first use, or runs onUpgrade when BD_VERSION is above the file's version.
		// Returning this lets the call chain onto the constructor.
		nAjuda = new DbHelper(nContext);
		nBaseDados = nAjuda.getWritableDatabase();

		return this;
	}

	/**
	 * The session date is stamped before the helper closes. Closing the helper closes the
	 * connection from open(), and no data method can be used after that until open() runs again.
	 */
	public void close() {
		atualizarDataSessao();
		nAjuda.close();
	}

	/*----------------------------------------------------------------
	 *
	 *   TABELA RASTREAMENTO           *
	 *
	 *----------------------------------------------------------------*/

	public Long salvarRastreamento(String provedor, String precisao, String altura, String velocidade, String direcao,
			String latitude, String longitude, String dataLocalizacao) {
		// Stores a position unless the newest stored one is less than 8 minutes older than now.
		// Returns the new row id, -1 if SQLite rejects the insert, or null when throttled or on
		// any exception.
		try {
			ContentValues values = new ContentValues();
			Date dataAtual = Util.getDataAtual(this.nContext);
			SimpleDateFormat formatador = new SimpleDateFormat("yyyyMMddHHmm");
			// Only the newest row (highest id) is compared. Its data text is parsed with the
			// yyyyMMddHHmm pattern, so rows must be stored that way; text that does not parse
			// throws into the catch and returns null.
			Cursor cursor = nBaseDados.rawQuery("SELECT data FROM rastreamento ORDER BY ID DESC LIMIT 1", null);
			if (cursor != null && cursor.moveToFirst()) {
				Date data = new Date(formatador.parse(cursor.getString(0)).getTime());
				// ignora posições gravadas menos de 8 minutos após a última
				if (Util.diferençaEmMinutos(data, dataAtual) < 8) {
					cursor.close();
					return null;
				}
			}
			cursor.close();
			values.put("provedor", provedor);
			values.put("precisao", precisao);
			values.put("altura", altura);
			values.put("velocidade", velocidade);
			values.put("direcao", direcao);
			values.put("latitude", latitude);
			values.put("longitude", longitude);
			values.put("dataLocalizacao", dataLocalizacao);
			// data gets the current time through Util and is what the next call compares against;
			// dataLocalizacao keeps the caller's value.
			values.put("data", Util.getDataAtualFormatada(this.nContext));
			return nBaseDados.insert("rastreamento", null, values);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Consulta os 25 rastreamentos mais antigos armazenados no dispositivo móvel
	 */
	public List<RastreamentoMovel> consultarRastreamentos() {
		// The limit is appended to the order text, which query() passes through, and entries keep
		// id order. deletarRastreamentosEnviados deletes the same 25 lowest ids, so it belongs
		// after this batch has been handled.
		String[] colunas = { "id", "provedor", "precisao", "altura", "velocidade", "direcao", "latitude", "longitude",
				"data", "dataLocalizacao" };
		Cursor cursor = nBaseDados.query("rastreamento", colunas, null, null, null, null, " id ASC limit 25");

		int coluna_id = cursor.getColumnIndex("id");
		int coluna_provedor = cursor.getColumnIndex("provedor");
		int coluna_precisao = cursor.getColumnIndex("precisao");
		int coluna_altura = cursor.getColumnIndex("altura");
		int coluna_velocidade = cursor.getColumnIndex("velocidade");
		int coluna_direcao = cursor.getColumnIndex("direcao");
		int coluna_latitude = cursor.getColumnIndex("latitude");
		int coluna_longitude = cursor.getColumnIndex("longitude");
		int coluna_data = cursor.getColumnIndex("data");
		int coluna_dataLocalizacao = cursor.getColumnIndex("dataLocalizacao");

		List<RastreamentoMovel> rastreamentos = new ArrayList<RastreamentoMovel>();

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			RastreamentoMovel rastreamento = new RastreamentoMovel();
			rastreamento.setId(cursor.getInt(coluna_id));
			rastreamento.setProvedor(cursor.getString(coluna_provedor));
			rastreamento.setPrecisao(cursor.getString(coluna_precisao));
			rastreamento.setAltura(cursor.getString(coluna_altura));
			rastreamento.setVelocidade(cursor.getString(coluna_velocidade));
			rastreamento.setDirecao(cursor.getString(coluna_direcao));
			rastreamento.setLatitude(cursor.getString(coluna_latitude));
			rastreamento.setLongitude(cursor.getString(coluna_longitude));
			rastreamento.setData(cursor.getString(coluna_data));
			rastreamento.setDataLocalizacao(cursor.getString(coluna_dataLocalizacao));
			rastreamentos.add(rastreamento);
			cursor.moveToNext();
		}

		cursor.close();
		return rastreamentos;
	}

	/**
	 * Deleta todos os rastreamentos armazenados no dispositivo móvel
	 */
	public void deletarTodosRastreamentos() throws SQLException {
		nBaseDados.delete("rastreamento", null, null);
	}

	/**
	 * Deleta os 25 rastreamentos mais antigos e os acumulados há mais de 7 dias
	 */
	public void deletarRastreamentosEnviados() throws SQLException {
		// Removes the 25 lowest ids, the same set consultarRastreamentos returns when no row was
		// deleted in between, then prunes rows older than the seven-day cut-off.
		nBaseDados.delete("rastreamento", "id  in(select id from rastreamento order by id asc limit 25)", null);
		deletarRastreamentosAcumulados();
	}

	/**
	 * Deleta os rastreamentos com data anterior a 7 dias atrás
	 */
	public void deletarRastreamentosAcumulados() throws SQLException {
		// substr takes characters 1-4, 5-6 and 7-8 of data and joins them with dashes, so data
		// must begin with yyyyMMdd. date('now', 'start of day', '-7 days') is computed in UTC, so
		// the cut-off is UTC midnight seven days back, and rows from that day or later stay.
		nBaseDados.delete("rastreamento",
				"id  in(select id from rastreamento where date(substr(data, 1, 4) || '-' || substr(data, 5, 2) || '-' || substr(data, 7, 2)) < date('now', 'start of day','-7 days'))",
				null);
	}

	/**
	 * Método apenas para teste: grava o rastreamento usando a data de
	 * localização como data
	 */
	public Long salvarRastreamentoTeste(String provedor, String precisao, String altura, String velocidade,
			String direcao, String latitude, String longitude, String dataLocalizacao) {
		// Unlike salvarRastreamento, there is no 8-minute check, and data is set to
		// dataLocalizacao instead of the current time.
		try {
			ContentValues values = new ContentValues();
			SimpleDateFormat formatador = new SimpleDateFormat("yyyyMMddHHmm");

			values.put("provedor", provedor);
			values.put("precisao", precisao);
			values.put("altura", altura);
			values.put("velocidade", velocidade);
			values.put("direcao", direcao);
			values.put("latitude", latitude);
			values.put("longitude", longitude);
			values.put("dataLocalizacao", dataLocalizacao);
			values.put("data", dataLocalizacao);
			return nBaseDados.insert("rastreamento", null, values);
		} catch (Exception e) {
			return null;
		}
	}

	/*----------------------------------------------------------------
	 *
	 *   TABELA Interacoes*
	 *
	 *----------------------------------------------------------------*/

	public void salvarInteracoesSincronizadas(List<Object[]> lista, String idChamado) {
		// Stores answers received for a chamado, one row per entry, all with sincronizada 1,
		// idComplementar 0 and the current date. Entry layout: [0] idInteracao, [1]
		// idTipoInteracao, [2] idBotao, [3] valor as a String, [4] idAtivoEstacao or null. Rows
		// are appended; existing answers are neither checked nor replaced.
		for (int i = 0; i < lista.size(); i++) {
			Integer idAtivoEstacao = 0;
			// A null [4] leaves the asset at 0. Otherwise every '.' is removed from its text
			// before Integer.parseInt.
			if (lista.get(i)[4] != null)
				idAtivoEstacao = Integer.parseInt(lista.get(i)[4].toString().replace(".", ""));

			// Each field is logged under the "mmm" tag before the insert.
			Log.i("mmm", "idInteracao" + Util.parseL(lista.get(i)[0]));
			Log.i("mmm", "idTipoInteracao" + Util.parseI(lista.get(i)[1]));
			Log.i("mmm", "idBotao" + Util.parseI(lista.get(i)[2]));
			Log.i("mmm", "valor" + (String) lista.get(i)[3]);
			Log.i("mmm", "idAtivoEstacao" + idAtivoEstacao);

			ContentValues values = new ContentValues();
			values.put("idChamado", idChamado);
			values.put("idInteracao", Util.parseL(lista.get(i)[0]));
			values.put("idTipoInteracao", Util.parseI(lista.get(i)[1]));
			values.put("idBotao", Util.parseI(lista.get(i)[2]));
			values.put("valor", (String) lista.get(i)[3]);
			values.put("idAtivoEstacao", idAtivoEstacao);
			values.put("idComplementar", 0);
			values.put("sincronizada", 1);
			values.put("data", Util.getDataAtualFormatada(this.nContext));
			nBaseDados.insert("interacao", null, values);
		}
	}

	/*----------------------------------------------------------------
	 *
	 *   TABELA MaterialChamado*
	 *
	 *----------------------------------------------------------------*/

	public void salvarMateriaisSincronizados(List<Object[]> lista, String idChamado) {

		// Stores materials received for a chamado with sincronizada 1. Entry layout: [0]
		// idMaterial, [1] qtd, [2] obs or null. Each entry has its own try, so a bad entry is
		// logged and the rest are still inserted.
		for (int i = 0; i < lista.size(); i++) {

			try {
				ContentValues values = new ContentValues();
				values.put("idChamado", idChamado);

				values.put("idMaterial", Util.parseI(lista.get(i)[0])); // id

				values.put("qtd", Util.parseI(lista.get(i)[1]));

				if (lista.get(i)[2] != null && lista.get(i)[2] != "") {
					values.put("obs", lista.get(i)[2].toString());
				}

				values.put("sincronizada", 1);
				values.put("dataAtualizacao", Util.getDataAtualFormatada(this.nContext));

				// nomeLista is built as quantity, a space and the local material name: qtd 3 of a
				// material named X gives "3 X". With no local material the key is left out, and
				// since nomeLista is NOT NULL the insert is rejected, returns -1 and is logged.
				List<String[]> mat = this.listarMaterial(Util.parseL(lista.get(i)[0]));

				if (mat != null && mat.size() > 0)
					values.put("nomeLista", Util.parseI(lista.get(i)[1]) + " " + mat.get(0)[1]);

				long id = nBaseDados.insert("materialChamado", null, values);
				if (id < 0) {
					Log.i("mmm", "ERRO ao INSERIR");
				}

			} catch (Exception e) {
				Log.i("mmm", e.getLocalizedMessage());
			}

		}

	}

	/**
	 * Matches the server id stored in idMaterial, not the local row id. Entries are {id, nome,
	 * idMaterial}, and an unknown id gives an empty list.
	 */
	public List<String[]> listarMaterial(Long idMaterial) {

		String query = "Select material.id, material.nome, material.idMaterial  from material "
				+ "WHERE material.idMaterial = " + idMaterial;
		Cursor cursor = nBaseDados.rawQuery(query, null);
		int coluna_id = cursor.getColumnIndex("id"); // retorna o índice da
														// coluna específicada
		int coluna_nome = cursor.getColumnIndex("nome");
		int coluna_idMat = cursor.getColumnIndex("idMaterial");

		List<String[]> lista = new ArrayList<>();
		if (cursor != null) {
			// colocando o cursor no início do resultado
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String[] arr = new String[3];
				arr[0] = cursor.getString(coluna_id);
				arr[1] = cursor.getString(coluna_nome);
				arr[2] = cursor.getString(coluna_idMat);
				lista.add(arr);
				cursor.moveToNext();
			}

		}
		cursor.close();
		return lista;
	}

	/*----------------------------------------------------------------
	 *
	 *   TABELA AtivoChamado           *
	 *
	 *----------------------------------------------------------------*/

	public void salvarAtivosChamado(List<String[]> lista, String idChamado, String finalizado) {

		// Appends one ativochamado row per entry ([0] idAtivoEstacao, [1] nome), all with the same
		// finalizado text, without checking for rows already stored.
		for (int i = 0; i < lista.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("idChamado", idChamado);
			values.put("idAtivoEstacao", lista.get(i)[0]); // id
			values.put("nome", lista.get(i)[1]);
			values.put("finalizado", finalizado);
			nBaseDados.insert("ativochamado", null, values);
		}
	}

	/**
	 * Lists the chamado's assets, ordered by nome, that do not yet carry the marker finalizado in
	 * their ';'-separated finalizado text. Entries are {id, nome, idAtivoEstacao, finalizado}. An
	 * asset whose finalizado is empty is always listed.
	 */
	public List<String[]> listarAtivosChamadosRestantes(String idChamado, String finalizado) {
		Cursor cursor = nBaseDados.rawQuery(
				"Select id, idAtivoEstacao, nome, finalizado from ativochamado WHERE idChamado = ?"
						+ "  Order BY nome ASC ",
				new String[] { String.valueOf(idChamado) });
		int coluna_id = cursor.getColumnIndex("id");
		int coluna_nome = cursor.getColumnIndex("nome");
		int coluna_idAtivo = cursor.getColumnIndex("idAtivoEstacao");
		int coluna_finalizado = cursor.getColumnIndex("finalizado");

		List<String[]> lista = new ArrayList<>();
		if (cursor != null) {
			// colocando o cursor no início do resultado
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				if (cursor.getString(coluna_finalizado).equals("")) {
					String[] arr = new String[4];
					arr[0] = cursor.getString(coluna_id);
					arr[1] = cursor.getString(coluna_nome);
					arr[2] = cursor.getString(coluna_idAtivo);
					arr[3] = cursor.getString(coluna_finalizado);
					lista.add(arr);
				} else {
					// finalizado holds markers separated by ';', one per step the asset is done for.
					// The row is added once, when the finalizado argument is not among them: with
					// "1;2", argument "1" leaves it out and argument "3" lists it.
					String[] campos = cursor.getString(coluna_finalizado).split(";");

					if (!java.util.Arrays.asList(campos).contains(finalizado)) {
						String[] arr = new String[4];
						arr[0] = cursor.getString(coluna_id);
						arr[1] = cursor.getString(coluna_nome);
						arr[2] = cursor.getString(coluna_idAtivo);
						arr[3] = cursor.getString(coluna_finalizado);
						lista.add(arr);
					}

				}
				cursor.moveToNext();
			}

		}
		cursor.close();
		return lista;
	}

	/**
	 * Lists every asset of the chamado whatever its finalizado. The int id is quoted into the SQL,
	 * so it compares as text with the TEXT idChamado column: 12 matches rows stored under "12".
	 */
	public List<String[]> listarAtivosChamadoLocal(int idChamado) {
		Cursor cursor = nBaseDados.rawQuery(
				"Select id, idAtivoEstacao, nome, finalizado from ativochamado WHERE idChamado = '" + idChamado
						+ "'  Order BY nome ASC ",
				null);
		int coluna_id = cursor.getColumnIndex("id"); // retorna o índice da
														// coluna específicada
		int coluna_nome = cursor.getColumnIndex("nome");
		int coluna_idAtivo = cursor.getColumnIndex("idAtivoEstacao");
		int coluna_finalizado = cursor.getColumnIndex("finalizado");

		List<String[]> lista = new ArrayList<>();
		if (cursor != null) {
			// colocando o cursor no início do resultado
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String[] arr = new String[4];
				arr[0] = cursor.getString(coluna_id);
				arr[1] = cursor.getString(coluna_nome);
				arr[2] = cursor.getString(coluna_idAtivo);
				arr[3] = cursor.getString(coluna_finalizado);
				lista.add(arr);
				cursor.moveToNext();
			}

		}
		cursor.close();
		return lista;
	}

	/**
	 * Same rows and layout as listarAtivosChamadoLocal, with the id bound as a parameter and no
	 * finalizado filter.
	 */
	public List<String[]> listarAtivosChamado(String idChamado) {
		Cursor cursor = nBaseDados.rawQuery(
				"Select id, idAtivoEstacao, nome, finalizado from ativochamado WHERE idChamado = ?"
						+ "  Order BY nome ASC ",
				new String[] { String.valueOf(idChamado) });
		int coluna_id = cursor.getColumnIndex("id"); // retorna o índice da
														// coluna específicada
		int coluna_nome = cursor.getColumnIndex("nome");
		int coluna_idAtivo = cursor.getColumnIndex("idAtivoEstacao");
		int coluna_finalizado = cursor.getColumnIndex("finalizado");

		List<String[]> lista = new ArrayList<>();
		if (cursor != null) {
			// colocando o cursor no início do resultado
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String[] arr = new String[4];
				arr[0] = cursor.getString(coluna_id);
				arr[1] = cursor.getString(coluna_nome);
				arr[2] = cursor.getString(coluna_idAtivo);
				arr[3] = cursor.getString(coluna_finalizado);
				lista.add(arr);
				cursor.moveToNext();
			}

		}
		cursor.close();
		return lista;
	}

	/*----------------------------------------------------------------
	 *
	 *   TABELA Material           *
	 *
	 *----------------------------------------------------------------*/
	public List<String[]> listarMateriais(String idTipoMaterial, String idContrato) {
		// Lists a type's materials by nome, but only when that type is linked to the contract in
		// tipoMaterialContrato. Each link row for the pair repeats the materials, so two links
		// show every material twice. Entries are {id, nome, idMaterial}.
		String query = "Select material.id, material.nome, material.idMaterial  from material Join tipoMaterialContrato"
				+ " ON material.idTipoMaterial = tipoMaterialContrato.idTipoMaterial  AND tipoMaterialContrato.idContrato="
				+ "?" + " WHERE material.idTipoMaterial = ?" + " Order BY material.nome ASC ";
		Cursor cursor = nBaseDados.rawQuery(query,
				new String[] { String.valueOf(idContrato), String.valueOf(idTipoMaterial) });
		int coluna_id = cursor.getColumnIndex("id"); // retorna o índice da
														// coluna específicada
		int coluna_nome = cursor.getColumnIndex("nome");
		int coluna_idMat = cursor.getColumnIndex("idMaterial");

		List<String[]> lista = new ArrayList<>();
		if (cursor != null) {
			// colocando o cursor no início do resultado
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String[] arr = new String[3];
				arr[0] = cursor.getString(coluna_id);
				arr[1] = cursor.getString(coluna_nome);
				arr[2] = cursor.getString(coluna_idMat);
				lista.add(arr);
				cursor.moveToNext();
			}

		}
		cursor.close();
		return lista;
	}

	/**
	 * The join has no condition tying the rows of the two tables together. It only requires that a
	 * link row for this type and contract exists, and it yields each material once per such link.
	 * Entries are {id, nome, idMaterial, idTipoMaterial}.
	 */
	public List<String[]> listarMateriaisSimples(String idTipoMaterial, String idContrato) {
		String query = "Select material.id, material.nome, material.idMaterial , material.idTipoMaterial "
				+ " from material " + "Join tipoMaterialContrato ON tipoMaterialContrato.idTipoMaterial="
				+ "?" + " AND tipoMaterialContrato.idContrato=" + "?"
				+ " WHERE material.idTipoMaterial = ?" + " AND material.generico = ?";

		Cursor cursor = nBaseDados.rawQuery(query, new String[] { String.valueOf(idTipoMaterial),
				String.valueOf(idContrato), String.valueOf(idTipoMaterial), String.valueOf(idContrato) });
		int coluna_id = cursor.getColumnIndex("id"); // retorna o índice da
														// coluna específicada
		int coluna_nome = cursor.getColumnIndex("nome");
		int coluna_idMat = cursor.getColumnIndex("idMaterial");
		int coluna_idTipoMat = cursor.getColumnIndex("idTipoMaterial");

		List<String[]> lista = new ArrayList<>();
		if (cursor != null) {
			// colocando o cursor no início do resultado
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String[] arr = new String[4];
				arr[0] = cursor.getString(coluna_id);
				arr[1] = cursor.getString(coluna_nome);
				arr[2] = cursor.getString(coluna_idMat);
				arr[3] = cursor.getString(coluna_idTipoMat);
				lista.add(arr);
				cursor.moveToNext();
			}

		}
		cursor.close();
		return lista;
	}

	/**
	 * Seleciona a maior data de atualização registrada na tabela material
	 */
	public String consultarDataAtualizacaoMaterial() throws SQLException {
		// MAX over an empty table yields one row holding NULL, which getString returns as null.
		Cursor cursor = nBaseDados.rawQuery("Select MAX(dataAtualizacao) from material", null);
		if (cursor != null && cursor.moveToFirst()) {
			String data = cursor.getString(0);
			cursor.close();
			return data;
		}
		cursor.close();
		return null;
	}

	/**
	 * Upserts a material keyed by the server id idMaterial, not the local id. A missing row is
	 * inserted even when inactive. A stored row is deleted when ativo is "0" or "0.0" and updated
	 * otherwise. generico gets the same ".0" stripping, so neither ativo nor generico may be null.
	 */
	public void atualizarMaterial(int idMaterial, String nome, int idTipoMaterial, String ativo, String dataAtualizacao,
			String generico) {
		ContentValues values = new ContentValues();
		values.put("idMaterial", idMaterial);
		values.put("idTipoMaterial", idTipoMaterial);
		values.put("nome", nome);
		// ".0" is stripped so that a value like "1.0" is stored as "1", and "0.0" deletes as "0"
		// does.
		values.put("ativo", ativo.replace(".0", ""));
		values.put("dataAtualizacao", dataAtualizacao);
		values.put("generico", generico.replace(".0", ""));

		int id = 0;
		// idMaterial is an int, so concatenating it keeps the SQL well formed. A read-back of 0
		// means the material is not stored.
		Cursor cursor = nBaseDados.rawQuery("Select id from material WHERE idMaterial = " + idMaterial, null);
		if (cursor != null && cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}

		if (id == 0) {
			nBaseDados.insert("material", null, values);
		} else if (ativo.replace(".0", "").equals("0")) {
			nBaseDados.delete("material", "idMaterial=" + idMaterial, null);
		} else
			nBaseDados.update("material", values, "idMaterial=" + idMaterial, null);
		cursor.close();
	}

	/**
	 * Seleciona o maior idMaterial cadastrado na tabela
	 */
	public int consultarUltimoIdMaterial() throws SQLException {
		String[] colunas = { "dataAtualizacao" };
		Cursor cursor = nBaseDados.rawQuery("Select MAX(idMaterial) from material", null);
		if (cursor != null && cursor.moveToFirst()) {
			int ultimo = cursor.getInt(0);
			cursor.close();
			return ultimo;
		}
		cursor.close();

		return 0;
	}

	/*----------------------------------------------------------------
	 *
	 *   TABELA TipoMaterial           *
	 *
	 *----------------------------------------------------------------*/

	public List<String[]> listarTipoMateriais(String idContrato) {
		// Lists the types linked to the contract, ordered by nome, as {id, nome, idTipoMaterial,
		// unidadeMedida, tituloObs}. Several link rows for the same pair repeat the type.
		String query = "Select tipoMaterial.id, tipoMaterial.nome, tipoMaterial.idTipoMaterial, tipoMaterial.unidadeMedida, tipoMaterial.tituloObs  "
				+ "from tipoMaterial  " + "Join tipoMaterialContrato    ON tipoMaterialContrato.idTipoMaterial= "
				+ "tipoMaterial.idTipoMaterial   AND tipoMaterialContrato.idContrato=" + "?"
				+ " Order BY nome ASC";

		Cursor cursor = nBaseDados.rawQuery(query, new String[] { String.valueOf(idContrato) });
		int coluna_id = cursor.getColumnIndex("id"); // retorna o índice da
														// coluna específicada
		int coluna_nome = cursor.getColumnIndex("nome");
		int coluna_id_tipoMat = cursor.getColumnIndex("idTipoMaterial");
		int coluna_unidadeMedida = cursor.getColumnIndex("unidadeMedida");
		int coluna_tituloObs = cursor.getColumnIndex("tituloObs");

		List<String[]> lista = new ArrayList<>();
		if (cursor != null) {
			// colocando o cursor no início do resultado
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String[] arr = new String[5];
				arr[0] = cursor.getString(coluna_id);
				arr[1] = cursor.getString(coluna_nome);
				arr[2] = cursor.getString(coluna_id_tipoMat);
				arr[3] = cursor.getString(coluna_unidadeMedida);
				arr[4] = cursor.getString(coluna_tituloObs);
				lista.add(arr);
				cursor.moveToNext();
			}

		}
		cursor.close();
		return lista;

	}

	/**
	 * Seleciona a maior data de atualização registrada na tabela tipoMaterial
	 */
	public String consultarDataAtualizacaoTipoMaterial() throws SQLException {

		Cursor cursor = nBaseDados.rawQuery("Select MAX(dataAtualizacao) from tipoMaterial", null);
		if (cursor != null && cursor.moveToFirst()) {
			String data = cursor.getString(0);
			cursor.close();
			return data;
		}
		cursor.close();
		return null;
	}

	/**
	 * Upserts a type by idTipoMaterial. nome, unidadeMedida and tituloObs are NOT NULL in
	 * tipoMaterial, so a null for any of them makes insert return -1 instead of storing the row.
	 */
	public void atualizarTipoMaterial(int idTipoMaterial, String nome, String descricao, String unidadeMedida,
			String tituloObs, String ativo, String dataAtualizacao) {
		ContentValues values = new ContentValues();
		values.put("idTipoMaterial", idTipoMaterial);
		values.put("nome", nome);
		values.put("unidadeMedida", unidadeMedida);
		values.put("tituloObs", tituloObs);
		values.put("ativo", ativo);
		values.put("dataAtualizacao", dataAtualizacao);

		Cursor cursor = nBaseDados.rawQuery("Select id from tipoMaterial WHERE idTipoMaterial = " + idTipoMaterial, null);
		int id = 0;
		if (cursor != null && cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}

		// This is the same insert, delete or update rule as atualizarMaterial, keyed by
		// idTipoMaterial. Here ativo is stored without stripping ".0".
		if (id == 0)
			nBaseDados.insert("tipoMaterial", null, values);
		else if (ativo.replace(".0", "").equals("0"))
			nBaseDados.delete("tipoMaterial", "idTipoMaterial=" + idTipoMaterial, null);
		else
			nBaseDados.update("tipoMaterial", values, "idTipoMaterial=" + idTipoMaterial, null);
		values.clear();
		cursor.close();

	}

	/**
	 * Seleciona o maior idTipoMaterial cadastrado na tabela
	 */
	public int consultarUltimoIdTipoMaterial() throws SQLException {
		String[] colunas = { "dataAtualizacao" };
		Cursor cursor = nBaseDados.rawQuery("Select MAX(idTipoMaterial) from tipoMaterial", null);
		if (cursor != null && cursor.moveToFirst()) {
			int ultimo = cursor.getInt(0);
			cursor.close();
			return ultimo;
		}
		cursor.close();

		return 0;
	}

	/*----------------------------------------------------------------
	 *
	 *   TABELA TipoMaterialContrato           *
	 *
	 *----------------------------------------------------------------*/

	public List<String[]> listarTipoMaterialContrato() {
		// Lists every type-contract link as {id, idTipoMaterial, idContrato}, ordered by type.
		Cursor cursor = nBaseDados.rawQuery(
				"Select id, idTipoMaterial, idContrato from tipoMaterialContrato Order BY idTipoMaterial ASC ", null);
		int coluna_id = cursor.getColumnIndex("id"); // retorna o índice da
														// coluna específicada
		int coluna_idTipoMaterial = cursor.getColumnIndex("idTipoMaterial");
		int coluna_idContrato = cursor.getColumnIndex("idContrato");

		List<String[]> lista = new ArrayList<>();
		if (cursor != null) {
			// colocando o cursor no início do resultado
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String[] arr = new String[3];
				arr[0] = cursor.getString(coluna_id);
				arr[1] = cursor.getString(coluna_idTipoMaterial);
				arr[2] = cursor.getString(coluna_idContrato);
				lista.add(arr);
				cursor.moveToNext();
			}

		}
		cursor.close();
		return lista;
	}


	//******************************* tabela tipoMaterialContrato  *********************************		
	public String consultarDataAtualizacaoTipoMaterialContrato() throws SQLException
	{
		// Returns null when the table is empty, since MAX then yields NULL.
		String dataAtualiza = null;

		Cursor c = nBaseDados.rawQuery("Select MAX(dataAtualizacao) from tipoMaterialContrato", null);

		if(c != null && c.moveToFirst())
			dataAtualiza = c.getString(0);

		c.close();
		return dataAtualiza;
	}

	/**
	 * Upserts a type-contract link by id. It returns idTipoMaterial when the type had no link
	 * before this call, else 0, and a delete always returns 0. For example, the first link for
	 * type 7 is inserted and returns 7, while a second link for type 7 returns 0.
	 */
	public int atualizarTipoMaterialContrato(int id, int idContrato, int idTipoMaterial, String ativo, String dataAtualizacao)
	{
		int altera = idTipoMaterial;
		// ativo arrives as text like "1.0". Stripping ".0" lets the equals("1") and equals("0")
		// tests below match.
		ativo = ativo.replace(".0","");
		ContentValues cv = new ContentValues();		 		
		cv.put("id", id); 
		cv.put("idContrato", idContrato); 
		cv.put("idTipoMaterial", idTipoMaterial); 
		cv.put("ativo", ativo); 		
		cv.put("dataAtualizacao", dataAtualizacao); 

		int existe = 0;
		Cursor cur1 = nBaseDados.rawQuery("Select id from tipoMaterialContrato WHERE id = " + id, null);
		if(cur1 != null && cur1.moveToFirst())
			existe = cur1.getInt(0);
		cur1.close();

		int existeTM = 0;
		// existeTM counts the links the type had before any change made here.
		cur1 = nBaseDados.rawQuery("Select count(id) from tipoMaterialContrato WHERE idTipoMaterial = " + idTipoMaterial, null);
		if(cur1 != null && cur1.moveToFirst())
			existeTM = cur1.getInt(0);

		// A new id is inserted only when active. A new id with ativo other than "0" or "1" falls
		// through to the update branch and matches no row.
		if(existe == 0 && ativo.equals("1"))
		{
			nBaseDados.insert("tipoMaterialContrato", null, cv);
			if(existeTM != 0)
				altera = 0;			
		}
		else if (ativo.equals("0"))
		{
			// Removing the last link of a type cascades locally: the type row and all its
			// materials are deleted.
			nBaseDados.delete("tipoMaterialContrato", "id=" + id, null);
			int existeTM2 = existeTM;

			cur1.close();
			// The links are recounted after the delete, so the cascade happens only when no link
			// remains.
			cur1 = nBaseDados.rawQuery("Select count(id) from tipoMaterialContrato WHERE idTipoMaterial = " + idTipoMaterial, null);
			if(cur1 != null && cur1.moveToFirst())
				existeTM2 = cur1.getInt(0);

			if(existeTM2 == 0)
			{
				nBaseDados.delete("tipoMaterial", "idTipoMaterial=" + idTipoMaterial, null);
				nBaseDados.delete("material", "idTipoMaterial=" + idTipoMaterial, null);
			}						
			altera = 0;
		}
		else
		{
			// A stored id with ativo other than "0" has its link rewritten in place.
			nBaseDados.update("tipoMaterialContrato", cv, "id=" + id, null);
			if(existeTM != 0)
				altera = 0;
		}
		cv.clear();
		cur1.close();

		return altera;
	}

	public int consultarUltimoIdTipoMaterialContrato() throws SQLException
	{		
		String[] coluns = new String[] { "dataAtualizacao" };
		int id = 0;

		Cursor c = nBaseDados.rawQuery("Select MAX(id) from tipoMaterialContrato", null);

		if(c != null && c.moveToFirst())
			id = c.getInt(0);

		c.close();
		return id;
	}

	/**
	 * Records a material used on the chamado with sincronizada 0, so
	 * localizarProximoMaterialChamado will return it. id is stored in idAtivoEstacao. idMaterial
	 * must parse as an int, or NumberFormatException leaves this method.
	 */
	public void salvarMaterialChamado(String idChamado, String idMaterial, int id, String qtd, String nomeLista, String obs)
	{
		ContentValues cv = new ContentValues();
		cv.put("idChamado", idChamado);
		cv.put("idMaterial", Integer.parseInt(idMaterial));		
		cv.put("idAtivoEstacao", id);
		cv.put("qtd", qtd);
		cv.put("nomeLista", nomeLista);
		cv.put("obs", obs);
		cv.put("sincronizada", 0);
		cv.put("dataAtualizacao", Util.getDataAtualFormatada(nContext));
		nBaseDados.insert("materialChamado", null, cv);
	}

	/**
	 * Lists a chamado's materials by nomeLista as {id, nomeLista, idMaterial, qtd,
	 * idAtivoEstacao}, leaving out rows whose qtd is '0', which delecaoLogicaMaterial sets. sinc
	 * "" lists both synced and unsynced rows; any other value filters sincronizada to that value.
	 */
	public List<String[]> listarMaterialChamado(String idChamado, String sinc)
	{
		String sql = "Select id, nomeLista, idMaterial, qtd, idAtivoEstacao "+
				" from materialChamado "+
				" WHERE idChamado=? ";
		sql += " AND qtd <> '0' ";		
		List<String> parametros = new ArrayList<String>();
		parametros.add(idChamado);
		if(!sinc.equals(""))
		{
			sql += " AND sincronizada=? ";
			parametros.add(sinc);
		}

		sql +=" Order BY nomeLista ASC ";

		Cursor c = nBaseDados.rawQuery(sql, parametros.toArray(new String[parametros.size()]));


		int id = c.getColumnIndex("id");
		int idMaterial = c.getColumnIndex("idMaterial");
		int qtd = c.getColumnIndex("qtd");
		int idAtivoEstacao = c.getColumnIndex("idAtivoEstacao");
		int nomeLista = c.getColumnIndex("nomeLista");

		List<String[]> li = new ArrayList<String[]>();

		if (c != null)
		{
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++)
			{
				String[] n = new String[5];

				n[0] = c.getString(id);
				n[1] = c.getString(nomeLista);
				n[2] = c.getString(idMaterial);
				n[3] = c.getString(qtd);
				n[4] = c.getString(idAtivoEstacao);
				li.add(n);
				c.moveToNext();
			}
		}
		c.close();
		return li;	
	}

	/**
	 * Runs after a material row is sent. If the chamado is not stored or is Encerrado or Pendente,
	 * the row is deleted; otherwise it is marked sincronizada 1 and kept.
	 */
	public void sincronizarMaterial(int id, String idChamado) throws SQLException
	{		
		ChamadoMovelV3 chamado = localizarChamadoPorIdChamado(idChamado);

		if(chamado == null)
			deletarMaterial(id);
		else if(chamado.getSituacao().equals("Encerrado")||chamado.getSituacao().equals("Pendente"))
			deletarMaterial(id);
		else
		{
			ContentValues cv = new ContentValues();
			cv.put("sincronizada", 1);
			nBaseDados.update("materialChamado", cv, "id=" + id, null);
		}
	}

	/**
	 * Logical delete: rows stay with qtd "0" and sincronizada 0, so
	 * localizarProximoMaterialChamado returns them again while listarMaterialChamado hides them.
	 */
	public void delecaoLogicaMaterial(String id) throws SQLException
	{
		ContentValues cv = new ContentValues();
		cv.put("qtd", "0");
		cv.put("sincronizada", 0);
		// id is a comma-separated list. "4, 9" is split, trimmed and bound to two placeholders as
		// "4" and "9".
		String[] ids = id.split(",");
		StringBuilder marcadores = new StringBuilder();
		for (int i = 0; i < ids.length; i++)
		{
			ids[i] = ids[i].trim();
			if (i > 0)
				marcadores.append(",");
			marcadores.append("?");
		}
		nBaseDados.update("materialChamado", cv, "id in(" + marcadores + ")", ids);
	}

	public void deletarMateriaisSincronizadasChamado(String idChamado)
	{
		// Only synced rows are removed; rows still waiting with sincronizada 0 stay.
		nBaseDados.delete("materialChamado", "idChamado=? and sincronizada=1", new String[] { idChamado });
	}

	public void deletarMaterial(int id) throws SQLException
	{
		nBaseDados.delete("materialChamado", "id=" + id, null);
	}

	/**
	 * Returns the unsynced row with the smallest id above id, or null when none remains. Starting
	 * at 0 and passing back n[6] each time walks every pending row in id order. Layout:
	 * {idChamado, idMaterial, idAtivoEstacao, qtd, obs, dataAtualizacao, id}, with the row id
	 * last.
	 */
	public String[] localizarProximoMaterialChamado(int id)
	{
		Cursor c = nBaseDados.rawQuery("Select id, idChamado, idMaterial, idAtivoEstacao, qtd, obs, dataAtualizacao"+ 
				" from materialChamado "+
				" WHERE id > "+ id + " AND sincronizada=0 "+
				" order by id", null);


		int id2 = c.getColumnIndex("id");
		int idChamado = c.getColumnIndex("idChamado");
		int idMaterial = c.getColumnIndex("idMaterial");
		int qtd = c.getColumnIndex("qtd");
		int idAtivoEstacao = c.getColumnIndex("idAtivoEstacao");
		int obs = c.getColumnIndex("obs");
		int dataA = c.getColumnIndex("dataAtualizacao");
		String[] n = null;

		if (c != null && c.moveToFirst())
		{
			n = new String[7];

			n[0] = c.getString(idChamado);
			n[1] = c.getString(idMaterial);
			n[2] = c.getString(idAtivoEstacao);
			n[3] = c.getString(qtd);
			n[4] = c.getString(obs);
			n[5] = c.getString(dataA);
			n[6] = c.getString(id2);			
		}
		c.close();
		return n;	
	}

	public void deletarInteracoesBotao(int idBotao, String idChamado) throws SQLException
	{
		// Removes every answer of the button for the chamado, whatever its asset or sync state.
		// idBotao is an int spliced into the text, and the chamado id is bound.
		nBaseDados.delete("interacao", " idBotao = " + idBotao + " and idChamado = ?", new String[] { idChamado });
	}

	/**
	 * Chooses the valor2 marker stored with an answer. It is the parent step id as text when the
	 * step has a non-zero parent, else "ehCondicional" when the step has active children, else
	 * null. For example, step 42 whose parent is 17 gives "17".
	 */
	public String retornarValor2(Integer idInteracao, String idChamado) // se tiver condicionadas retorna "ehCondicional", se for condicionada retorna o id da interacao condicionante
	{
		String res = null;

		Integer idIntCondicionante = interacaoEhCondicionada(idInteracao, idChamado);

		if(idIntCondicionante != null && idIntCondicionante !=0)
			res = idIntCondicionante.toString();
		else if(interacaoEhCondicional(idInteracao))
			res = "ehCondicional";
		
		if(res != null && (res.equals("0") || res.equals("")))
			res = null;

		return res;
	}

	/**
	 * Returns the step's idInteracaoCondicionante: null when the step is not stored, 0 when it has
	 * no parent (getInt reads NULL as 0), else the parent id. idChamado plays no part in the
	 * query.
	 */
	public Integer interacaoEhCondicionada(Integer idInteracao, String idChamado) //Retorna o id da interacao condicionante
	{
		Integer idInteracaoCondicionante = null;
		Cursor c = nBaseDados.rawQuery("select idInteracaoCondicionante" +	
				" from MOD_INTERACAO" +
				" where MOD_INTERACAO.id = " + idInteracao, null);

		if (c!=null && c.getCount() > 0)
		{
			c.moveToFirst();
			idInteracaoCondicionante = c.getInt(0);
		}

		c.close();
		
		return idInteracaoCondicionante;
	}

	/**
	 * Compares the number of active children sharing this interaction's condicao and valorCondicao
	 * under the parent with the number of this chamado's rows answering those children. When the
	 * answered count reaches the expected count, valor2 on the parent is cleared. The returned
	 * flag is false on every path.
	 */
	public boolean verificarTodasCondicionadasConcluidas(String idIntCond, String idChamado, String valCond, Integer idInteracao)
	{
		boolean concluidas = false;
		Cursor c;

		String condicao = "";
		String valorCond = "";

		// Reads the answered child's condition. For an inactive or unknown child both values stay
		// "", and the counts below then match children whose condition text is empty.
		c = nBaseDados.rawQuery("select MOD_INTERACAO.condicao, MOD_INTERACAO.valorCondicao" +
				" from MOD_INTERACAO" +
				" where MOD_INTERACAO.id = " + idInteracao + " AND MOD_INTERACAO.ativo = 1", null);

		if (c!=null && c.moveToFirst())
		{
			condicao = c.getString(0);
			valorCond = c.getString(1);
		}

		Integer totalCondicionadasChamado = 0;

		String sql = "select count(*) as total" +
				" from MOD_INTERACAO" +
				" where MOD_INTERACAO.idInteracaoCondicionante = ?" +
				" AND MOD_INTERACAO.ativo = 1 AND MOD_INTERACAO.condicao = ? AND MOD_INTERACAO.valorCondicao = ? ";

		// Expected count: active siblings under the same parent with the same condicao and
		// valorCondicao.
		Cursor c2 = nBaseDados.rawQuery(sql, new String[] { idIntCond, String.valueOf(condicao), String.valueOf(valorCond) });

		if (c2!=null)
		{
			c2.moveToFirst();
			totalCondicionadasChamado = c2.getInt(0);
		}	

		Integer totalCondicionadasConcluidas = 0;

		// Only answers to the children counted above: NA rows of the branches not taken are left out.
		String sql2 = "Select count(*) as total"+
				" from interacao "+
				" WHERE idChamado = ? AND valor2 = ? AND idInteracao in (select id from MOD_INTERACAO" +
				" where idInteracaoCondicionante = ? AND ativo = 1 AND condicao = ? AND valorCondicao = ?)";

		// Bound in order: chamado, parent id for valor2, parent id again for the subquery,
		// condicao, valorCondicao.
		Cursor c3 = nBaseDados.rawQuery(sql2, new String[] { idChamado, idIntCond, idIntCond, String.valueOf(condicao), String.valueOf(valorCond) });

		if (c3 != null)
		{
			c3.moveToFirst();
			totalCondicionadasConcluidas = c3.getInt(0);
		}

		// Once answered siblings reach the expected count, valor2 on the parent's rows is cleared,
		// turning its "ehCondicional" marker into NULL. For example, with 3 siblings for
		// valorCondicao "Sim", the parent is cleared when the third one is answered.
		if(totalCondicionadasConcluidas >= totalCondicionadasChamado)
		{
			atualizarInteracaoPaiParaConcluidaFechamento(idChamado, idIntCond);
		}
		c3.close();
		c2.close();
		c.close();

		return concluidas;
	}

	/**
	 * Sets valor2 to NULL on every row of the chamado for the parent step, whatever their asset.
	 */
	public void atualizarInteracaoPaiParaConcluidaFechamento(String idChamado, String idIntCond) throws SQLException
	{				
		ContentValues cv = new ContentValues();
		cv.put("valor2", (Integer)null);
		nBaseDados.update("interacao", cv, "idChamado=? AND idInteracao = ?", new String[] { idChamado, idIntCond });
		cv.clear();
		return;
	}

	public boolean interacaoEhCondicional(Integer idInteracao) //Indica se a interacao tem interacoes condicionadas ativas
	{
		boolean ehCondicionante = false;		
		Integer totalCondicionadas = 0;
		Cursor c1;

		c1 = nBaseDados.rawQuery("select count(*) as total"+
				" from MOD_INTERACAO"+
				" where MOD_INTERACAO.idInteracaoCondicionante = " + idInteracao + " AND MOD_INTERACAO.ativo = 1", null);
		if (c1!=null)
		{
			c1.moveToFirst();
			totalCondicionadas = c1.getInt(0);
		}		
		if(totalCondicionadas > 0)
			ehCondicionante = true;		

		c1.close();

		return ehCondicionante;
	}

	/**
	 * Counts the chamado's rows whose valor2 equals the given id and whose valor is not 'NA'; a
	 * NULL valor is not counted either. valor2 holds a parent step id on conditioned answers, so
	 * the id passed here is compared with parent step ids.
	 */
	public int totalCondicionadasConcluidas(String idBotao, String idChamado)
	{
		int totalCondicionadasConcluidas = 0;

		String sql2 = "Select count(*) as total"+
				" from interacao "+
				" WHERE idChamado = ? AND valor2 = ? AND valor <> 'NA'";

		Cursor c2 = nBaseDados.rawQuery(sql2, new String[] { idChamado, idBotao });

		if (c2!=null)
		{
			c2.moveToFirst();
			totalCondicionadasConcluidas = c2.getInt(0);
		}
		Log.i("totalCondicionadas", "sql " +  sql2);
		Log.i("totalCondicionadas", "idBotao " + idBotao);
		Log.i("totalCondicionadas", "totalCondicionadasChamado " + totalCondicionadasConcluidas);
		Log.i("totalCondicionadas", "idChamado " + idChamado);
		c2.close();

		return totalCondicionadasConcluidas;
	}

	/**
	 * Always inserts a new answer row, whatever getId returns, and computes valor2 and rechecks
	 * the parent as salvarInteracao does. It then checks chamado completion directly, without the
	 * duplicate cleanup and asset marking of verificacaoInteracaoChamado. Returns the new id, -1
	 * if SQLite rejects the insert, or 0 on exception.
	 */
	public long salvarInteracaoNABotao(InteracaoMovelV3 interacao, String origem)
	{
		interacao.getId();

		long retorno = 0;
		ContentValues cv = new ContentValues();		
		cv.put("idChamado", interacao.getIdChamado()); 
		cv.put("idInteracao", interacao.getIdInteracao()); 
		cv.put("idTipoInteracao", interacao.getIdTipoInteracao()); 
		cv.put("idBotao", interacao.getIdBotao()); 
		cv.put("valor", interacao.getValor());
		cv.put("latitude", interacao.getLatitude());
		cv.put("longitude", interacao.getLongitude());
		cv.put("sincronizada", 0);
		cv.put("idAtivoEstacao", interacao.getIdAtivoEstacao());
		cv.put("idComplementar", interacao.getIdComplementar());
		cv.put("titulo", interacao.getTitulo());
		cv.put("data", Util.getDataAtualFormatada(nContext));
		String valor2 = null;

		// idComplementar 9999 asks for a new complementary number: the chamado's largest
		// idComplementar plus one, so with 4 as the largest the row gets 5. Such rows get no
		// valor2.
		if (interacao.getIdComplementar() == 9999)
		{
			Cursor c = nBaseDados.rawQuery("select Max(idComplementar) as idComplementar, id=0 from INTERACAO WHERE idChamado = ?", new String[] { interacao.getIdChamado() });
			if (c!=null && c.moveToFirst())
				cv.put("idComplementar", (c.getInt(0))+1);
			c.close();
		}
		else
			valor2 = retornarValor2(interacao.getIdInteracao(), interacao.getIdChamado());

		// valor2 is NULL for complementary rows and for steps that have neither a parent nor
		// children.
		cv.put("valor2", valor2);
		try
		{			
			retorno = nBaseDados.insert("interacao", null, cv);
			cv.clear();	
			// Only a real parent id triggers the sibling check; "ehCondicional" and null skip it.
			if(valor2 != null && !valor2.equals("ehCondicional"))
				verificarTodasCondicionadasConcluidas(valor2, interacao.getIdChamado(), interacao.getValor(), interacao.getIdInteracao());

			// origem is passed as the model id for the completion count.
			boolean estaEncerrado = verificarChamadoEncerrado(interacao.getIdChamado(), origem, 0);

			if (estaEncerrado)
			{
				String situacao = retornaTipoEncerramento(interacao.getIdChamado());
				encerrarChamado(interacao.getIdChamado(), interacao.getLatitude(), interacao.getLongitude(), situacao);
			}
		}
		catch (Exception e)
		{			
			retorno = 0;
			Log.i("mmm", "ERRO: salvarInteracao: "+e.getLocalizedMessage());
		}
		return retorno;        
	}

	/**
	 * Writes 'NA' answers for the children of the answered parent whose valorCondicao differs from
	 * the chosen valor, that is, the branches not taken. For example, parent 17 answered "Sim"
	 * with children for "Sim" and "Nao": each "Nao" child gets a row with valor 'NA', valor2 17
	 * and sincronizada 1. Only inequality of valorCondicao is used; condicao is not read.
	 */
	public void salvarNAInteracoesCondicionais(InteracaoMovelV3 interacao, String origem)
	{		
		// Earlier NA rows for this button and parent are removed first, so answering the parent
		// again does not duplicate them. The children's own answers stay.
		nBaseDados.delete("interacao", "idChamado=? AND idBotao = " + interacao.getIdBotao() + " AND valor2 = " + interacao.getIdInteracao() + " AND valor = 'NA'", new String[] { interacao.getIdChamado() });

		String sql = 	"Select id, idTipoInteracao "+
						" from MOD_INTERACAO "+			
						" Where idInteracaoCondicionante = " + interacao.getIdInteracao();

		sql += " AND valorCondicao <> ? AND ativo = 1";
		sql += " Order BY id ASC";
		// valor is bound as text. String.valueOf turns null into "null", so a null answer marks
		// every child whose valorCondicao is anything else.
		Cursor c = nBaseDados.rawQuery(sql, new String[] { String.valueOf(interacao.getValor()) });
		ArrayList<String[]> li = new ArrayList<String[]>();
		if (c != null)
		{
			c.moveToFirst();

			// The same ContentValues is reused, but every key is put again on each pass, so
			// nothing carries over between children.
			ContentValues cv = new ContentValues();
			for (int i = 0; i < c.getCount(); i++)
			{				
				cv.put("idChamado", interacao.getIdChamado());
				cv.put("idInteracao", c.getInt(0));
				cv.put("idTipoInteracao", c.getInt(1));
				cv.put("idBotao", interacao.getIdBotao());
				cv.put("valor", "NA");
				cv.put("valor2", interacao.getIdInteracao()); 
				cv.put("latitude", interacao.getLatitude());
				cv.put("longitude", interacao.getLongitude());
				cv.put("sincronizada", 1);
				cv.put("idAtivoEstacao", interacao.getIdAtivoEstacao());
				cv.put("idComplementar", interacao.getIdComplementar());
				cv.put("titulo", interacao.getTitulo());
				cv.put("data", Util.getDataAtualFormatada(nContext));

				nBaseDados.insert("interacao", null, cv);
				c.moveToNext();
			}
			c.close();
		}
		return;
	}

	/**
	 * Main save path for an answer. A non-zero getId updates that row in place and returns the
	 * same id. Otherwise a row is inserted and its new id returned, or -1 if SQLite rejects it.
	 * After the write, a conditioned answer rechecks its parent, and a main answer runs
	 * verificacaoInteracaoChamado, which may close the chamado. Exceptions are logged and give 0.
	 */
	public long salvarInteracao(InteracaoMovelV3 interacao, String origem)
	{
		long id = interacao.getId();

		ContentValues cv = new ContentValues();		
		cv.put("idChamado", interacao.getIdChamado()); 
		cv.put("idInteracao", interacao.getIdInteracao()); 
		cv.put("idTipoInteracao", interacao.getIdTipoInteracao()); 
		cv.put("idBotao", interacao.getIdBotao()); 
		cv.put("valor", interacao.getValor());
		cv.put("latitude", interacao.getLatitude());
		cv.put("longitude", interacao.getLongitude());
		cv.put("sincronizada", 0);
		cv.put("idAtivoEstacao", interacao.getIdAtivoEstacao());
		cv.put("idComplementar", interacao.getIdComplementar());
		cv.put("titulo", interacao.getTitulo());
		cv.put("data", Util.getDataAtualFormatada(nContext));
		cv.put("generico", interacao.getGenerico());
		String valor2 = null;

		if (interacao.getIdComplementar() == 9999)
		{
			Cursor c = nBaseDados.rawQuery("select Max(idComplementar) as idComplementar, id=0 from INTERACAO WHERE idChamado = ?", new String[] { interacao.getIdChamado() });
			if (c!=null && c.moveToFirst())
				cv.put("idComplementar", (c.getInt(0))+1);
			c.close();
		}
		else
			valor2 = retornarValor2(interacao.getIdInteracao(), interacao.getIdChamado());

		cv.put("valor2", valor2);
		try
		{			
			if (interacao.getId() != 0)
				nBaseDados.update("interacao", cv, "id=" + interacao.getId(), null);	
			else
				id = nBaseDados.insert("interacao", null, cv);

			if(valor2 != null && !valor2.equals("ehCondicional"))
				verificarTodasCondicionadasConcluidas(valor2, interacao.getIdChamado(), interacao.getValor(), interacao.getIdInteracao());			

			// The check uses the object's idComplementar, so a 9999 request, stored above under a
			// new number, is not treated as a main answer.
			if(interacao.getIdComplementar() == 0)
				verificacaoInteracaoChamado(interacao, origem);		

			cv.clear();	
		}
		catch (Exception e)
		{			
			id = 0;
			Log.i("mmm", "ERRO: salvarInteracao: "+e.getLocalizedMessage());
		}
		return id;        
	}

	/**
	 * Same flow as salvarInteracao, also storing getArquivo() in imagem; on update the blob is
	 * overwritten too.
	 */
	public long salvarInteracaoFoto(InteracaoMovelV3 interacao, String origem)
	{
		long id = interacao.getId();

		ContentValues cv = new ContentValues();		
		cv.put("idChamado", interacao.getIdChamado()); 
		cv.put("idInteracao", interacao.getIdInteracao()); 
		cv.put("idTipoInteracao", interacao.getIdTipoInteracao()); 
		cv.put("idBotao", interacao.getIdBotao()); 
		cv.put("valor", interacao.getValor());
		cv.put("latitude", interacao.getLatitude());
		cv.put("longitude", interacao.getLongitude());
		cv.put("sincronizada", 0);
		cv.put("idAtivoEstacao", interacao.getIdAtivoEstacao());
		cv.put("idComplementar", interacao.getIdComplementar());
		cv.put("titulo", interacao.getTitulo());
		cv.put("data", Util.getDataAtualFormatada(nContext));
		cv.put("imagem", interacao.getArquivo());
		cv.put("generico", interacao.getGenerico());
		String valor2 = null;

		if (interacao.getIdComplementar() == 9999)
		{
			String sql = "select Max(idComplementar) as idComplementar, id=0 from INTERACAO WHERE idChamado = ?";
			Cursor c = nBaseDados.rawQuery(sql, new String[] { interacao.getIdChamado() });
			
			if (c!=null && c.moveToFirst())
				cv.put("idComplementar", (c.getInt(0))+1);
			c.close();
		}
		else
		{
			valor2 = retornarValor2(interacao.getIdInteracao(), interacao.getIdChamado());
		}

		cv.put("valor2", valor2);
		try
		{			
			if (interacao.getId() != 0)
				nBaseDados.update("interacao", cv, "id=" + interacao.getId(), null);	
			else
				id = nBaseDados.insert("interacao", null, cv);
			
			if(valor2 != null && !valor2.equals("ehCondicional"))
				verificarTodasCondicionadasConcluidas(valor2, interacao.getIdChamado(), interacao.getValor(), interacao.getIdInteracao());			

			if(interacao.getIdComplementar() == 0)
				verificacaoInteracaoChamado(interacao, origem);		

			cv.clear();
		}
		catch (Exception e)
		{			
			id = 0;
			Log.i("mmm", "ERRO: salvarInteracaoFoto: "+e.getLocalizedMessage());
		}
		return id;        
	}	

	/**
	 * Appends the button id to the asset's ';'-separated finalizado list: "" becomes "4" and "4"
	 * becomes "4;7". A later call with the same id appends it again. The asset must be stored for
	 * the chamado, since localizarAtivoChamado reads from its first row.
	 */
	public void encerrarAtivoChamado(String idChamado, int idAtivo, Integer finalizado)
	{
		String[] vetor = localizarAtivoChamado(idChamado, idAtivo);
		String finalizado2 = "";
		if(vetor[3].equals(""))
			finalizado2 = finalizado.toString();
		else
			finalizado2 = vetor[3] + ";" + finalizado;
		ContentValues cv = new ContentValues();
		cv.put("finalizado", finalizado2);
		// Every ativochamado row of the chamado with this asset id gets the new text.
		nBaseDados.update("ativochamado", cv, "idChamado=?" + " AND idAtivoEstacao = " + idAtivo, new String[] { idChamado });
	}

	/**
	 * Returns {id, idAtivoEstacao, nome, finalizado} from the first matching row. The int asset id
	 * is quoted, and SQLite converts the text for the comparison with the INTEGER column.
	 */
	public String[] localizarAtivoChamado(String idChamado, int idAtivo)
	{
		Cursor c = nBaseDados.rawQuery("Select id, idAtivoEstacao, nome, finalizado from ativochamado "+
				" WHERE idChamado = ? AND idAtivoEstacao='" + idAtivo + "'", new String[] { idChamado });


		int id = c.getColumnIndex("id");
		int idAtivoEstacao = c.getColumnIndex("idAtivoEstacao");
		int nome = c.getColumnIndex("nome");
		int finalizado = c.getColumnIndex("finalizado");
		String[] n = null;

		if (c != null)
		{
			c.moveToFirst();
			n = new String[4];
			n[0] = c.getString(id);
			n[1] = c.getString(idAtivoEstacao);
			n[2] = c.getString(nome);
			n[3] = c.getString(finalizado);
		}
		c.close();
		return n;	
	}

	/**
	 * Writes the closing state by idChamado: situacao as given (Encerrado or Pendente from
	 * retornaTipoEncerramento in the shown callers), the coordinates, and the current date as
	 * dataFechamento.
	 */
	public void encerrarChamado(String idChamado, String latitude, String longitude, String situacao) throws SQLException
	{				
		ContentValues cv = new ContentValues();
		cv.put("situacao", situacao);
		cv.put("latitudeFechamento", latitude);
		cv.put("longitudeFechamento", longitude);		
		cv.put("dataFechamento", Util.getDataAtualFormatada(nContext));		
		nBaseDados.update("chamados", cv, "idChamado=?", new String[] { idChamado });
	}


    /**
     * Inserts a chamado from loose fields with andamentoSincronizado, idContrato and
     * idChamadoLocal set to 0, and returns the new local id or -1. idChamado, idModelo, estacao,
     * endereco, the type fields, situacao and dataAgendamento are NOT NULL columns and must not be
     * null.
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
     * Like createEntry, but reads from a ChamadoMovelV3 and also stores qtdImagemAntes from
     * getNomeFotoAntes, the station coordinates, prazo, generico and mostrarSomenteNoPrazo.
     * idContrato and idChamadoLocal are still 0.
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
     * Inserts a chamado created on the device. dataAgendamento, dataAtualizacao and dataLido get
     * the current date, and idContrato and idChamadoLocal come from the object. idEstacao is
     * written only when set, so otherwise it stays NULL.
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
        vInitialValues.put("dataAgendamento", Util.getDataAtualFormatada(nContext));
        vInitialValues.put("dataAtualizacao", Util.getDataAtualFormatada(nContext));
        vInitialValues.put("dataLido", Util.getDataAtualFormatada(nContext));
        // prazo was put above. This put overwrites it with the current date only when it is null
        // or empty.
        if(chamado.getPrazo() == null || chamado.getPrazo().isEmpty()){
            vInitialValues.put("prazo", Util.getDataAtualFormatada(nContext));

        }

        vInitialValues.put("idContrato", chamado.getIdContrato());
        vInitialValues.put("idChamadoLocal", chamado.getIdChamadoLocal());
        vInitialValues.put("mostrarSomenteNoPrazo", chamado.getMostrarSomenteNoPrazo());
        return nBaseDados.insert("chamados", null, vInitialValues);

    }


    /**
     * Updates obs, dataAgendamento, dataAtualizacao and prazo by idChamado. A non-empty asset list
     * also reconciles ativochamado; a null or empty list leaves the stored assets as they are.
     */
    public void atualizarChamado(ChamadoMovelV3 chamado) throws SQLException {

        ContentValues vInitialValues = new ContentValues();
        vInitialValues.put("obs", chamado.getObs());
        vInitialValues.put("dataAgendamento", chamado.getDataAgendamento());
        vInitialValues.put("dataAtualizacao", chamado.getDataAtualizacao());
        vInitialValues.put("prazo", chamado.getPrazo());
        nBaseDados.update("chamados", vInitialValues, "idChamado=?", new String[]{String.valueOf(chamado.getIdChamado())});
        if(chamado.getAtivosChamado() != null && chamado.getAtivosChamado().size() > 0){
            atualizarAtivosChamado(chamado.getIdChamado(), chamado.getAtivosChamado());
        }

    }

    /**
     * Sets lido to 1 with the given date and sync flag; an unknown id changes nothing.
     */
    public void atualizarChamadoParaLido(String idChamado, String dataLido, int lidoSincronizado) throws SQLException {

        ContentValues vInitialValues = new ContentValues();
        vInitialValues.put("lido", 1);
        vInitialValues.put("dataLido", dataLido);
        vInitialValues.put("lidoSincronizado", lidoSincronizado);
        nBaseDados.update("chamados", vInitialValues, "idChamado=?", new String[]{String.valueOf(idChamado)});
    }

    /**
     * Records the start of travel. consultarChamadosEmDeslocamento later picks rows whose
     * deslocamentoSincronizado is 0 and whose dataInicioDeslocamento is set, so passing 0 here
     * queues the row.
     */
    public void atualizarChamadoParaEmDeslocamento(String idChamado, String dataInicioDeslocamento, int deslocamentoSincronizado, String latitudeDeslocamento, String longitudeDeslocamento) throws SQLException {

        ContentValues vInitialValues = new ContentValues();
        vInitialValues.put("dataInicioDeslocamento ", dataInicioDeslocamento);
        vInitialValues.put("deslocamentoSincronizado", deslocamentoSincronizado);
        vInitialValues.put("latitudeDeslocamento", latitudeDeslocamento);
        vInitialValues.put("longitudeDeslocamento", longitudeDeslocamento);
        nBaseDados.update("chamados", vInitialValues, "idChamado=?", new String[]{String.valueOf(idChamado)});
    }

    /**
     * Moves a device-created chamado to its final id. chamados and interacao rows move from
     * idChamadoAnterior to idChamado, and ativochamado rows move from the same id without its
     * first character, for example "12" for "#12". idChamadoAnterior must be at least one
     * character long.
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
     * Reconciles the chamado's assets with ativos, whose entries are {idAtivoEstacao, nome}.
     * Stored assets missing from the list are deleted with their answers. Listed assets not stored
     * are inserted with empty finalizado. Assets in both keep their row, name and finalizado. For
     * example, stored 1 and 2 with list 2 and 3: asset 1 and its interacao rows go, and 3 is
     * added. Ids compare as strings.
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
                // Answers tied to a removed asset are deleted with it, so the completion counts no
                // longer see them.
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

        // Any listed asset not seen among the stored rows is new and gets inserted.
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

        cursor.close();

    }


    /**
     * Marks the attendance start as sent. andamentoSincronizado and deslocamentoSincronizado
     * become 1, which takes the chamado off consultarChamadosEmAndamento and
     * consultarChamadosEmDeslocamento, and situacao is set to "Em Andamento".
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
     * Takes the chamado off consultarChamadosEmDeslocamento, which selects
     * deslocamentoSincronizado = 0.
     */
    public void alterarSincronizadoEmDeslocamento(String idChamado) throws SQLException {

        ContentValues vInitialValues = new ContentValues();
        vInitialValues.put("deslocamentoSincronizado", 1);
        nBaseDados.update("chamados", vInitialValues, "idChamado=?", new String[]{String.valueOf(idChamado)});
        vInitialValues.clear();

    }

    /**
     * Writes qtdImagemAntes on the row with this local id.
     */
    public void atualizarFotoAntes(long id, String qtdImagemAntes, String latitudeAtendimento, String longitudeAtendimento)
            throws SQLException {

        ContentValues vInitialValues = new ContentValues();
        vInitialValues.put("qtdImagemAntes", qtdImagemAntes);

        nBaseDados.update("chamados", vInitialValues, "id=" + id, null);
        vInitialValues.clear();

    }

    /**
     * Keyed by local id; writes the attendance coordinates and generico together.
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
     * Starts attendance: situacao becomes "Em Andamento" and dataInicioAtendimento the current
     * date. Coordinates are written only when the stored generico is null or empty; otherwise the
     * stored ones stay. An unknown id changes nothing.
     */
    public void alerarParaEmAndamento(long id, String latitudeAtendimento, String longitudeAtendimento)
            throws SQLException {

        ContentValues vInitialValues = new ContentValues();
        vInitialValues.put("situacao", "Em Andamento");

        ChamadoMovelV3 chamadoMovelV3 = localizarChamado(id);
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
     * Closes by local id as "Encerrado", with the closing coordinates, the current dataFechamento
     * and qtdImagemDepois. Unlike the path through encerrarChamado, it never yields Pendente.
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
     * Lists chamados whose situacao is aberto or em andamento in any letter case. Emergencies come
     * first, then the order is by prazo and dataAgendamento as text. Each item carries the
     * constructor fields plus emergencial, the contract names, prazo, endereco and
     * mostrarSomenteNoPrazo.
     */
    public ArrayList<ChamadoMovelV3> consultarChamados() {

        ArrayList<ChamadoMovelV3> chamados = null;
        ChamadoMovelV3 chamado;
        String[] vColunas = new String[]{"id", "estacao", "nomeTipoAtividade", "idTipoChamado",
                "nomeTipoChamado", "obs", "situacao",
                "dataAgendamento", "idChamado", "idTipoAtividade", "idModelo",
                "emergencial", "nomeContrato", "siglaContrato","prazo", "endereco", "mostrarSomenteNoPrazo"};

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

    /**
     * Same filter and order, but the left join gives one item per asset. A chamado with three
     * assets appears three times, each copy holding a one-entry asset list and that asset's name
     * as local. A chamado without assets appears once, with local null and no asset list.
     */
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
            chamado.setLocal(cursor.getString(indexNomeAtivo));

            if(cursor.getString(indexIdAtivo) != null) {
                List<String[]> ativos = new ArrayList<>();
                String[] strings = {cursor.getString(indexIdAtivo), cursor.getString(indexNomeAtivo)};
                ativos.add(strings);

                chamado.setAtivosChamado(ativos);
            }

            // idEstacao is set only when stored; a NULL column leaves the object's value as
            // constructed.
            if(cursor.getString(indexIdEstacao) != null){
                chamado.setIdEstacao(cursor.getLong(indexIdEstacao));
            }

            chamados.add(chamado);
        }
        cursor.close();

        return chamados;
    }

    /**
     * Returns every chamado whose idChamado contains '#', whatever its situacao, ordered by
     * activity name then dataAgendamento. A NULL idEstacao or idContrato reads as 0 through
     * getLong.
     */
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

    /**
     * Matches situacao 'Aberto' in exact case only and skips ids that contain '#'. Items carry id,
     * idChamado and dataAtualizacao.
     */
    public ArrayList<ChamadoMovelV3> consultarChamadosAbertos() {

        ArrayList<ChamadoMovelV3> chamados;
        ChamadoMovelV3 chamado;
        String[] vColunas = new String[]{"id"
                , "idChamado"
                , "dataAtualizacao"};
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


    /**
     * Matches the three situacao values in exact case and skips '#' ids. Items carry id, idChamado
     * and dataAtualizacao.
     */
    public ArrayList<ChamadoMovelV3> consultarChamadosEmAndamento_E_Encerrados() {
        String[] colunas = new String[]{"id", "idChamado", "dataAtualizacao"};
        String query = "situacao in ('Em Andamento', 'Encerrado', 'Pendente') ";
        Cursor cursor = nBaseDados.query("chamados", colunas, query,
                null, null, null, "nomeTipoAtividade ASC, dataAgendamento ASC", null);
        int idIndex = cursor.getColumnIndex("id");
        int idChamadoIndex = cursor.getColumnIndex("idChamado");
        int dataAtualizacaoIndex = cursor.getColumnIndex("dataAtualizacao");

        ArrayList<ChamadoMovelV3> chamadoV3s = new ArrayList<>();
        ChamadoMovelV3 chamadoV3;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (cursor.getString(idChamadoIndex).indexOf('#') == -1) {
                chamadoV3 = new ChamadoMovelV3();
                chamadoV3.setId(cursor.getInt(idIndex));
                chamadoV3.setIdChamado(cursor.getString(idChamadoIndex));
                chamadoV3.setDataAtualizacao(cursor.getString(dataAtualizacaoIndex));
                chamadoV3s.add(chamadoV3);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return chamadoV3s;
    }

    /**
     * Same shape for 'Aberto' or 'Em Andamento' in exact case, skipping '#' ids.
     */
    public ArrayList<ChamadoMovelV3> consultarChamadosAbertos_E_Andamento() {
        String[] colunas = new String[]{"id", "idChamado", "dataAtualizacao"};
        String query = "situacao = 'Aberto' OR situacao = 'Em Andamento'";
        Cursor cursor = nBaseDados.query("chamados", colunas, query, null, null, null,
                "nomeTipoAtividade ASC, dataAgendamento ASC", null);
        int idIndex = cursor.getColumnIndex("id");
        int idChamadoIndex = cursor.getColumnIndex("idChamado");
        int dataAtualizacaoIndex = cursor.getColumnIndex("dataAtualizacao");

        ArrayList<ChamadoMovelV3> chamadoV3s = new ArrayList<>();
        ChamadoMovelV3 chamadoV3;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (cursor.getString(idChamadoIndex).indexOf('#') == -1) {
                chamadoV3 = new ChamadoMovelV3();
                chamadoV3.setId(cursor.getInt(idIndex));
                chamadoV3.setIdChamado(cursor.getString(idChamadoIndex));
                chamadoV3.setDataAtualizacao(cursor.getString(dataAtualizacaoIndex));
                chamadoV3s.add(chamadoV3);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return chamadoV3s;
    }

    /**
     * Closing data for Encerrado and Pendente chamados, skipping '#' ids. Order is by idChamado as
     * text, so "10" comes before "9".
     */
    public ArrayList<ChamadoMovelV3> consultarChamadosEncerrados() {
        String[] colunas = new String[]{
                "idChamado",
                "dataInicioAtendimento",
                "dataFechamento",
                "latitudeAtendimento",
                "longitudeAtendimento",
                "latitudeFechamento",
                "longitudeFechamento",
                "situacao",
                "dataInicioDeslocamento",
                "latitudeDeslocamento",
                "longitudeDeslocamento",
                "generico"
        };
        String query = "situacao in ('Encerrado', 'Pendente') ";
        Cursor cursor = nBaseDados.query("chamados", colunas, query, null, null, null,
                "idChamado ASC", null);

        int idChamado = cursor.getColumnIndex("idChamado");
        int dataInicioAtendimento = cursor.getColumnIndex("dataInicioAtendimento");
        int dataFechamento = cursor.getColumnIndex("dataFechamento");
        int latitudeAtendimento = cursor.getColumnIndex("latitudeAtendimento");
        int longitudeAtendimento = cursor.getColumnIndex("longitudeAtendimento");
        int latitudeFechamento = cursor.getColumnIndex("latitudeFechamento");
        int longitudeFechamento = cursor.getColumnIndex("longitudeFechamento");
        int situacao = cursor.getColumnIndex("situacao");
        int dataInicioDeslocamento = cursor.getColumnIndex("dataInicioDeslocamento");
        int latitudeDeslocamento = cursor.getColumnIndex("latitudeDeslocamento");
        int longitudeDeslocamento = cursor.getColumnIndex("longitudeDeslocamento");
        int generico = cursor.getColumnIndex("generico");

        ArrayList<ChamadoMovelV3> chamadoV3s = new ArrayList<>();
        ChamadoMovelV3 chamadoV3;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (cursor.getString(idChamado).indexOf('#') == -1) {
                chamadoV3 = new ChamadoMovelV3();
                chamadoV3.setIdChamado(cursor.getString(idChamado));
                chamadoV3.setDataInicioAtendimento(cursor.getString(dataInicioAtendimento));
                chamadoV3.setDataFechamento(cursor.getString(dataFechamento));
                chamadoV3.setLatitudeAtendimento(cursor.getString(latitudeAtendimento));
                chamadoV3.setLongitudeAtendimento(cursor.getString(longitudeAtendimento));
                chamadoV3.setLatitudeFechamento(cursor.getString(latitudeFechamento));
                chamadoV3.setLongitudeFechamento(cursor.getString(longitudeFechamento));
                chamadoV3.setSituacao(cursor.getString(situacao));
                chamadoV3.setDataInicioDeslocamento(cursor.getString(dataInicioDeslocamento));
                chamadoV3.setLatitudeDeslocamento(cursor.getString(latitudeDeslocamento));
                chamadoV3.setLongitudeDeslocamento(cursor.getString(longitudeDeslocamento));
                chamadoV3.setGenerico(cursor.getString(generico));
                chamadoV3s.add(chamadoV3);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return chamadoV3s;
    }

    /**
     * Chamados in attendance whose start is not marked sent. A NULL andamentoSincronizado is not
     * matched by <> 1, and '#' ids are not skipped here.
     */
    public ArrayList<ChamadoMovelV3> consultarChamadosEmAndamento() {
        String[] colunas = new String[]{
                "idChamado",
                "dataInicioAtendimento",
                "latitudeAtendimento",
                "longitudeAtendimento",
                "situacao",
                "andamentoSincronizado",
                "dataInicioDeslocamento",
                "latitudeDeslocamento",
                "longitudeDeslocamento",
                "generico"
        };
        String query = "situacao = 'Em Andamento' and andamentoSincronizado <> 1 ";
        Cursor cursor = nBaseDados.query("chamados", colunas, query, null, null, null,
                "idChamado ASC", null);
        int idChamado = cursor.getColumnIndex("idChamado");
        int dataInicioAtendimento = cursor.getColumnIndex("dataInicioAtendimento");
        int latitudeAtendimento = cursor.getColumnIndex("latitudeAtendimento");
        int longitudeAtendimento = cursor.getColumnIndex("longitudeAtendimento");
        int dataInicioDeslocamento = cursor.getColumnIndex("dataInicioDeslocamento");
        int latitudeDeslocamento = cursor.getColumnIndex("latitudeDeslocamento");
        int longitudeDeslocamento = cursor.getColumnIndex("longitudeDeslocamento");
        int generico = cursor.getColumnIndex("generico");
        ArrayList<ChamadoMovelV3> chamadoV3s = new ArrayList<>();
        ChamadoMovelV3 chamadoV3;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            chamadoV3 = new ChamadoMovelV3();
            chamadoV3.setIdChamado(cursor.getString(idChamado));
            chamadoV3.setDataInicioAtendimento(cursor.getString(dataInicioAtendimento));
            chamadoV3.setLatitudeAtendimento(cursor.getString(latitudeAtendimento));
            chamadoV3.setLongitudeAtendimento(cursor.getString(longitudeAtendimento));
            chamadoV3.setDataInicioDeslocamento(cursor.getString(dataInicioDeslocamento));
            chamadoV3.setLatitudeDeslocamento(cursor.getString(latitudeDeslocamento));
            chamadoV3.setLongitudeDeslocamento(cursor.getString(longitudeDeslocamento));
            chamadoV3.setGenerico(cursor.getString(generico));
            chamadoV3s.add(chamadoV3);
            cursor.moveToNext();
        }
        cursor.close();
        return chamadoV3s;
    }

    /**
     * Selects by the travel flags alone, whatever the situacao. A NULL deslocamentoSincronizado,
     * the state left by createEntry or salvarChamado, does not match = 0, so a row enters this
     * list only once the travel start is written with 0.
     */
    public ArrayList<ChamadoMovelV3> consultarChamadosEmDeslocamento() {
        String[] colunas = new String[]{
                "idChamado",
                "dataInicioAtendimento",
                "latitudeAtendimento",
                "longitudeAtendimento",
                "situacao",
                "andamentoSincronizado",
                "dataInicioDeslocamento",
                "latitudeDeslocamento",
                "longitudeDeslocamento"
        };

        Cursor cursor = nBaseDados.query("chamados", colunas,
                " deslocamentoSincronizado = 0 AND dataInicioDeslocamento is not null ", null,
                null, null, "idChamado ASC", null);
        int idChamado = cursor.getColumnIndex("idChamado");
        int dataInicioAtendimento = cursor.getColumnIndex("dataInicioAtendimento");
        int latitudeAtendimento = cursor.getColumnIndex("latitudeAtendimento");
        int longitudeAtendimento = cursor.getColumnIndex("longitudeAtendimento");
        int dataInicioDeslocamento = cursor.getColumnIndex("dataInicioDeslocamento");
        int latitudeDeslocamento = cursor.getColumnIndex("latitudeDeslocamento");
        int longitudeDeslocamento = cursor.getColumnIndex("longitudeDeslocamento");
        ArrayList<ChamadoMovelV3> chamadoV3s = new ArrayList<>();
        ChamadoMovelV3 chamadoV3;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            chamadoV3 = new ChamadoMovelV3();
            chamadoV3.setIdChamado(cursor.getString(idChamado));
            chamadoV3.setDataInicioAtendimento(cursor.getString(dataInicioAtendimento));
            chamadoV3.setLatitudeAtendimento(cursor.getString(latitudeAtendimento));
            chamadoV3.setLongitudeAtendimento(cursor.getString(longitudeAtendimento));
            chamadoV3.setDataInicioDeslocamento(cursor.getString(dataInicioDeslocamento));
            chamadoV3.setLatitudeDeslocamento(cursor.getString(latitudeDeslocamento));
            chamadoV3.setLongitudeDeslocamento(cursor.getString(longitudeDeslocamento));
            chamadoV3s.add(chamadoV3);
            cursor.moveToNext();
        }
        cursor.close();
        return chamadoV3s;
    }

    /**
     * Builds one TableRow per chamado with three TextViews: local id, estacao and
     * nomeTipoAtividade. Layout weights 1, 10 and 10 split the spare width 1:10:10, which keeps
     * the id column narrow.
     */
    public ArrayList<TableRow> getData() {
        String[] colunas = new String[]{
                "id",
                "estacao",
                "nomeTipoAtividade"
        };
        Cursor cursor = nBaseDados.query("chamados", colunas, null, null,
                null, null, null);
        int idIndex = cursor.getColumnIndex("id");
        int estacaoIndex = cursor.getColumnIndex("estacao");
        int nomeTipoAtividadeIndex = cursor.getColumnIndex("nomeTipoAtividade");
        TableRow tr;
        TextView txt1;
        TextView txt2;
        TextView txt3;
        ArrayList<TableRow> chamadoV3s = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tr = new TableRow(nContext);
            tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));


            txt1 = new TextView(nContext);
            txt1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
            txt1.setText(cursor.getString(idIndex));
            tr.addView(txt1);

            txt2 = new TextView(nContext);
            txt2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 10.0f));
            txt2.setText(cursor.getString(estacaoIndex));
            tr.addView(txt2);

            txt3 = new TextView(nContext);
            txt3.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 10.0f));
            txt3.setText(cursor.getString(nomeTipoAtividadeIndex));
            tr.addView(txt3);

            chamadoV3s.add(tr);
            cursor.moveToNext();
        }
        cursor.close();
        return chamadoV3s;
    }

    /**
     * Looks up by local row id and returns null when absent. Values are read by position in
     * colunas, so inserting or moving a name in that array shifts every setter below it.
     */
    public ChamadoMovelV3 localizarChamado(long rowId) throws SQLException {
        String[] colunas = new String[]{
                "id",
                "estacao",
                "nomeTipoAtividade",
                "idChamado",
                "endereco",
                "situacao",
                "dataAgendamento",
                "local",
                "obs",
                "qtdImagemAntes",
                "qtdImagemDepois",
                "idTipoChamado",
                "nomeTipoChamado",
                "idTipoAtividade",
                "idModelo",
                "nomeContrato",
                "siglaContrato",
                "prazo",
                "latitudeEstacao",
                "longitudeEstacao",
                "idContrato",
                "idChamadoLocal",
                "lido",
                "dataLido",
                "lidoSincronizado",
                "dataInicioDeslocamento",
                "latitudeDeslocamento",
                "longitudeDeslocamento",
                "deslocamentoSincronizado",
                "generico"
        };
        Cursor cursor = nBaseDados.query("chamados", colunas, "id=" + rowId, null,
                null, null, null);
        ChamadoMovelV3 chamadoV3 = new ChamadoMovelV3();
        if ((cursor != null) && (cursor.moveToFirst())) {
            chamadoV3.setEstacao(cursor.getString(1));
            chamadoV3.setNomeTipoAtividade(cursor.getString(2));
            chamadoV3.setIdChamado(cursor.getString(3));
            chamadoV3.setEndereco(cursor.getString(4));
            chamadoV3.setSituacao(cursor.getString(5));
            chamadoV3.setDataAgendamento(cursor.getString(6));
            chamadoV3.setLocal(cursor.getString(7));
            chamadoV3.setObs(cursor.getString(8));
            chamadoV3.setNomeFotoAntes(cursor.getString(9));
            chamadoV3.setNomeFotoDepois(cursor.getString(10));
            chamadoV3.setIdTipoChamado(cursor.getInt(11));
            chamadoV3.setNomeTipoChamado(cursor.getString(12));
            chamadoV3.setIdTipoAtividade(cursor.getInt(13));
            chamadoV3.setIdModeloChamado(cursor.getString(14));
            chamadoV3.setNomeContrato(cursor.getString(15));
            chamadoV3.setSiglaContrato(cursor.getString(16));
            chamadoV3.setPrazo(cursor.getString(17));
            chamadoV3.setLatitudeEstacao(cursor.getString(18));
            chamadoV3.setLongitudeEstacao(cursor.getString(19));
            chamadoV3.setIdContrato(cursor.getLong(20));
            chamadoV3.setIdChamadoLocal(cursor.getLong(21));
            chamadoV3.setLido(cursor.getInt(22));
            chamadoV3.setDataLido(cursor.getString(23));
            chamadoV3.setLidoSincronizado(cursor.getInt(24));
            chamadoV3.setDataInicioDeslocamento(cursor.getString(25));
            chamadoV3.setLatitudeDeslocamento(cursor.getString(26));
            chamadoV3.setLongitudeDeslocamento(cursor.getString(27));
            chamadoV3.setDeslocamentoSincronizado(cursor.getInt(28));
            chamadoV3.setGenerico(cursor.getString(29));
            cursor.close();
            return chamadoV3;
        }
        cursor.close();
        return null;
    }

    /**
     * Same positional mapping, by idChamado, over a shorter column list. After siglaContrato come
     * the travel fields and generico, so indices from 17 on differ from localizarChamado.
     */
    public ChamadoMovelV3 localizarChamadoPorIdChamado(String idChamado) throws SQLException {
        String[] colunas = new String[]{
                "id",
                "estacao",
                "nomeTipoAtividade",
                "idChamado",
                "endereco",
                "situacao",
                "dataAgendamento",
                "local",
                "obs",
                "qtdImagemAntes",
                "qtdImagemDepois",
                "idTipoChamado",
                "nomeTipoChamado",
                "idTipoAtividade",
                "idModelo",
                "nomeContrato",
                "siglaContrato",
                "dataInicioDeslocamento",
                "latitudeDeslocamento",
                "longitudeDeslocamento",
                "generico"
        };
        Cursor cursor = nBaseDados.query("chamados", colunas, "idChamado=?",
                new String[]{String.valueOf(idChamado)},
                null, null, null);
        ChamadoMovelV3 chamadoV3 = new ChamadoMovelV3();
        if ((cursor != null) && (cursor.moveToFirst())) {
            chamadoV3.setEstacao(cursor.getString(1));
            chamadoV3.setNomeTipoAtividade(cursor.getString(2));
            chamadoV3.setIdChamado(cursor.getString(3));
            chamadoV3.setEndereco(cursor.getString(4));
            chamadoV3.setSituacao(cursor.getString(5));
            chamadoV3.setDataAgendamento(cursor.getString(6));
            chamadoV3.setLocal(cursor.getString(7));
            chamadoV3.setObs(cursor.getString(8));
            chamadoV3.setNomeFotoAntes(cursor.getString(9));
            chamadoV3.setNomeFotoDepois(cursor.getString(10));
            chamadoV3.setIdTipoChamado(cursor.getInt(11));
            chamadoV3.setNomeTipoChamado(cursor.getString(12));
            chamadoV3.setIdTipoAtividade(cursor.getInt(13));
            chamadoV3.setIdModeloChamado(cursor.getString(14));
            chamadoV3.setNomeContrato(cursor.getString(15));
            chamadoV3.setSiglaContrato(cursor.getString(16));
            chamadoV3.setDataInicioDeslocamento(cursor.getString(17));
            chamadoV3.setLatitudeDeslocamento(cursor.getString(18));
            chamadoV3.setLongitudeDeslocamento(cursor.getString(19));
            chamadoV3.setGenerico(cursor.getString(20));
            cursor.close();
            return chamadoV3;
        }
        cursor.close();
        return null;
    }

    /**
     * Same columns and positions as the lookup by idChamado. idChamadoLocal is concatenated into
     * the SQL, so it must be numeric text.
     */
    public ChamadoMovelV3 localizarChamadoPorIdChamadoLocal(
            String idChamadoLocal) throws SQLException {
        String[] colunas = new String[]{
                "id",
                "estacao",
                "nomeTipoAtividade",
                "idChamado",
                "endereco",
                "situacao",
                "dataAgendamento",
                "local",
                "obs",
                "qtdImagemAntes",
                "qtdImagemDepois",
                "idTipoChamado",
                "nomeTipoChamado",
                "idTipoAtividade",
                "idModelo",
                "nomeContrato",
                "siglaContrato",
                "dataInicioDeslocamento",
                "latitudeDeslocamento",
                "longitudeDeslocamento",
                "generico"
        };
        Cursor cursor = nBaseDados.query("chamados", colunas, "idChamadoLocal=" + idChamadoLocal,
                null, null, null, null);
        ChamadoMovelV3 chamadoV3 = new ChamadoMovelV3();
        if ((cursor != null) && (cursor.moveToFirst())) {
            chamadoV3.setEstacao(cursor.getString(1));
            chamadoV3.setNomeTipoAtividade(cursor.getString(2));
            chamadoV3.setIdChamado(cursor.getString(3));
            chamadoV3.setEndereco(cursor.getString(4));
            chamadoV3.setSituacao(cursor.getString(5));
            chamadoV3.setDataAgendamento(cursor.getString(6));
            chamadoV3.setLocal(cursor.getString(7));
            chamadoV3.setObs(cursor.getString(8));
            chamadoV3.setNomeFotoAntes(cursor.getString(9));
            chamadoV3.setNomeFotoDepois(cursor.getString(10));
            chamadoV3.setIdTipoChamado(cursor.getInt(11));
            chamadoV3.setNomeTipoChamado(cursor.getString(12));
            chamadoV3.setIdTipoAtividade(cursor.getInt(13));
            chamadoV3.setIdModeloChamado(cursor.getString(14));
            chamadoV3.setNomeContrato(cursor.getString(15));
            chamadoV3.setSiglaContrato(cursor.getString(16));
            chamadoV3.setDataInicioDeslocamento(cursor.getString(17));
            chamadoV3.setLatitudeDeslocamento(cursor.getString(18));
            chamadoV3.setLongitudeDeslocamento(cursor.getString(19));
            chamadoV3.setGenerico(cursor.getString(20));
            cursor.close();
            return chamadoV3;
        }
        cursor.close();
        return null;
    }

    /**
     * Removes only the chamados row; answers and assets stay. deletarChamadoLocal, by contrast,
     * also removes answers.
     */
    public void deletarChamado(String idChamado) throws SQLException {
        nBaseDados.delete("chamados", "idChamado=?",
                new String[]{String.valueOf(idChamado)});
    }

    public ArrayList<FotoMovel> listarFotos(String idChamado, String antes) {
        String[] colunas = new String[]{
                "id",
                "idChamado",
                "tipoFoto",
                "nome"
        };
        // antes is spliced in unquoted and compared with the INT column, so it must be numeric
        // text such as "1" or "0".
        String query = "idChamado = ? AND antes = " + antes;
        Cursor cursor = nBaseDados.query("fotos", colunas, query,
                new String[]{String.valueOf(idChamado)}, null, null, null);
        int idIndex = cursor.getColumnIndex("id");
        int idChamadoIndex = cursor.getColumnIndex("idChamado");
        int tipoFotoIndex = cursor.getColumnIndex("tipoFoto");
        int nomeIndex = cursor.getColumnIndex("nome");
        ArrayList<FotoMovel> fotos = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            fotos.add(new FotoMovel(
                    cursor.getInt(idIndex),
                    cursor.getString(idChamadoIndex),
                    cursor.getInt(tipoFotoIndex),
                    cursor.getString(nomeIndex)
            ));
            cursor.moveToNext();
        }
        cursor.close();
        return fotos;
    }

    /**
     * Returns the lowest unsynced interacao id above idAtual, or 0 when none remain. Starting at 0
     * and passing each result back walks the pending answers in id order.
     */
    public int idProximaInteracao(int idAtual) {
        String[] colunas = new String[]{
                "id"
        };
        String query = " sincronizada=0 AND id > " + idAtual + " ";
        Cursor cursor = nBaseDados.query("interacao", colunas, query, null, null, null,
                "id ASC", "1");
        int idIndex = cursor.getColumnIndex("id");
        int id = 0;
        if ((cursor != null) && (cursor.moveToFirst())) {
            id = cursor.getInt(idIndex);
        }
        cursor.close();
        return id;
    }

    /**
     * The query limit "1" means the list holds at most one answer: the unsynced one with the
     * lowest id above idAtual. Blobs are loaded for types 1, 10 and 13.
     */
    public ArrayList<InteracaoMovelV3> listarInteracao(
            int idAtual, int maxHeap
    ) {
        String[] colunas = new String[]{
                "id",
                "idChamado",
                "idInteracao",
                "valor",
                "data",
                "latitude",
                "longitude",
                "sincronizada",
                "idTipoInteracao",
                "idAtivoEstacao",
                "imagem",
                "idComplementar",
                "titulo",
                "idBotao",
                "generico"
        };
        String query = " sincronizada=0 AND id > " + idAtual + " ";
        Cursor cursor = nBaseDados.query("interacao", colunas, query, null, null,
                null, "id ASC", "1");
        // Larger cursor window so rows holding image blobs fit
        if (maxHeap > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // A 5,000,000-byte window. The CursorWindow constructor that takes a size exists from
            // API 28, hence the version check, and the cast relies on query() returning an
            // SQLiteCursor.
            CursorWindow cursorWindow = new CursorWindow("test", 5000000L);
            ((SQLiteCursor) cursor).setWindow(cursorWindow);
        }
        int idIndex = cursor.getColumnIndex("id");
        int idChamadoIndex = cursor.getColumnIndex("idChamado");
        int idInteracaoIndex = cursor.getColumnIndex("idInteracao");
        int valorIndex = cursor.getColumnIndex("valor");
        int dataIndex = cursor.getColumnIndex("data");
        int latitudeIndex = cursor.getColumnIndex("latitude");
        int longitudeIndex = cursor.getColumnIndex("longitude");
        int sincronizadaIndex = cursor.getColumnIndex("sincronizada");
        int idTipoInteracaoIndex = cursor.getColumnIndex("idTipoInteracao");
        int idAtivoEstacaoIndex = cursor.getColumnIndex("idAtivoEstacao");
        int imagemIndex = cursor.getColumnIndex("imagem");
        int idComplementarIndex = cursor.getColumnIndex("idComplementar");
        int tituloIndex = cursor.getColumnIndex("titulo");
        int idBotaoIndex = cursor.getColumnIndex("idBotao");
        int genericoIndex = cursor.getColumnIndex("generico");

        ArrayList<InteracaoMovelV3> interacao = new ArrayList<>();
        InteracaoMovelV3 aux;
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                aux = new InteracaoMovelV3(
                        cursor.getInt(idIndex),
                        cursor.getString(idChamadoIndex),
                        Integer.valueOf(cursor.getInt(idInteracaoIndex)),
                        cursor.getInt(idTipoInteracaoIndex),
                        cursor.getString(valorIndex)
                );
                aux.setData(cursor.getString(dataIndex));
                aux.setLatitude(cursor.getString(latitudeIndex));
                aux.setLongitude(cursor.getString(longitudeIndex));
                aux.setSincronizada(cursor.getInt(sincronizadaIndex));
                aux.setIdAtivoEstacao(cursor.getInt(idAtivoEstacaoIndex));
                aux.setTitulo(cursor.getString(tituloIndex));
                aux.setIdComplementar(cursor.getInt(idComplementarIndex));
                aux.setIdBotao(cursor.getInt(idBotaoIndex));
                aux.setGenerico(cursor.getString(genericoIndex));

                // Only these interaction types carry an image blob
                if (cursor.getInt(idTipoInteracaoIndex) == 1
                        || cursor.getInt(idTipoInteracaoIndex) == 10
                        || cursor.getInt(idTipoInteracaoIndex) == 13
                ) {
                    aux.setArquivo(cursor.getBlob(imagemIndex));
                }

                interacao.add(aux);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return interacao;
    }

    /**
     * Finds an interaction by id only while it is still unsynced (sincronizada=0). It returns null
     * when no such row exists. A positive maxHeap asks for the larger cursor window on API 28 and
     * above.
     */
    public InteracaoMovelV3 localizarInteracao(long id, int maxHeap) {
        String[] colunas = {"id", "idChamado", "idInteracao", "valor", "data", "latitude", "longitude", "sincronizada", "idTipoInteracao", "idAtivoEstacao", "imagem", "idComplementar", "titulo", "idBotao", "generico"};
        Cursor cursor = this.nBaseDados.query("interacao", colunas, " sincronizada=0 AND id = " + id + " ", null, null, null, "id ASC", "1");
        // On request, a larger cursor window so that big blobs can be read
        if (maxHeap > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ((SQLiteCursor) cursor).setWindow(new CursorWindow("test", 5000000L));
        }
        int idIndex = cursor.getColumnIndex("id");
        int idChamadoIndex = cursor.getColumnIndex("idChamado");
        int idInteracaoIndex = cursor.getColumnIndex("idInteracao");
        int valorIndex = cursor.getColumnIndex("valor");
        int dataIndex = cursor.getColumnIndex("data");
        int latitudeIndex = cursor.getColumnIndex("latitude");
        int longitudeIndex = cursor.getColumnIndex("longitude");
        int sincronizadaIndex = cursor.getColumnIndex("sincronizada");
        int idTipoInteracaoIndex = cursor.getColumnIndex("idTipoInteracao");
        int idAtivoEstacaoIndex = cursor.getColumnIndex("idAtivoEstacao");
        int imagemIndex = cursor.getColumnIndex("imagem");
        int idComplementarIndex = cursor.getColumnIndex("idComplementar");
        int tituloIndex = cursor.getColumnIndex("titulo");
        int idBotaoIndex = cursor.getColumnIndex("idBotao");
        int genericoIndex = cursor.getColumnIndex("generico");
        InteracaoMovelV3 interacao = new InteracaoMovelV3();
        if (cursor == null || !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        interacao.setId(cursor.getInt(idIndex));
        interacao.setIdChamado(cursor.getString(idChamadoIndex));
        interacao.setIdInteracao(cursor.getInt(idInteracaoIndex));
        interacao.setIdTipoInteracao(cursor.getInt(idTipoInteracaoIndex));
        interacao.setValor(cursor.getString(valorIndex));
        interacao.setData(cursor.getString(dataIndex));
        interacao.setLatitude(cursor.getString(latitudeIndex));
        interacao.setLongitude(cursor.getString(longitudeIndex));
        interacao.setSincronizada(cursor.getInt(sincronizadaIndex));
        interacao.setIdAtivoEstacao(cursor.getInt(idAtivoEstacaoIndex));
        interacao.setTitulo(cursor.getString(tituloIndex));
        interacao.setIdComplementar(cursor.getInt(idComplementarIndex));
        interacao.setIdBotao(cursor.getInt(idBotaoIndex));
        interacao.setGenerico(cursor.getString(genericoIndex));
        if (cursor.getInt(idTipoInteracaoIndex) == 1 || cursor.getInt(idTipoInteracaoIndex) == 10 || cursor.getInt(idTipoInteracaoIndex) == 13) {
            interacao.setArquivo(cursor.getBlob(imagemIndex));
        }
        cursor.close();
        return interacao;
    }

    /**
     * Dumps every interacao row in id order as Object[16]: [0] idChamado, [1] idInteracao, [2]
     * idTipoInteracao, [3] valor, [4] data, [5] latitude, [6] longitude, [7] imagem, [8]
     * idAtivoEstacao, [9] id, [10] idComplementar, [11] titulo, [12] idBotao, [13] generico for
     * type 8, [14] generico for type 10, [15] sincronizada. An empty table gives null, not an
     * empty list.
     */
    public List<Object[]> listarTodasInteracoes() {
        String[] colunas = {"id", "idChamado", "idInteracao", "valor", "data", "latitude", "longitude", "sincronizada", "idTipoInteracao", "idAtivoEstacao", "imagem", "idComplementar", "titulo", "idBotao", "generico"};
        List listaInteracoes = null;
        Cursor cursor = this.nBaseDados.query("interacao", colunas, "", null, null, null, "id ASC");
        int idIndex = cursor.getColumnIndex("id");
        int idChamadoIndex = cursor.getColumnIndex("idChamado");
        int idInteracaoIndex = cursor.getColumnIndex("idInteracao");
        int valorIndex = cursor.getColumnIndex("valor");
        int dataIndex = cursor.getColumnIndex("data");
        int latitudeIndex = cursor.getColumnIndex("latitude");
        int longitudeIndex = cursor.getColumnIndex("longitude");
        int sincronizadaIndex = cursor.getColumnIndex("sincronizada");
        int idTipoInteracaoIndex = cursor.getColumnIndex("idTipoInteracao");
        int idAtivoEstacaoIndex = cursor.getColumnIndex("idAtivoEstacao");
        int imagemIndex = cursor.getColumnIndex("imagem");
        int idComplementarIndex = cursor.getColumnIndex("idComplementar");
        int tituloIndex = cursor.getColumnIndex("titulo");
        int idBotaoIndex = cursor.getColumnIndex("idBotao");
        int genericoIndex = cursor.getColumnIndex("generico");
        if (cursor != null && cursor.moveToFirst()) {
            listaInteracoes = new ArrayList();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String valor = cursor.getString(valorIndex);
                // Photo values holding '#' are replaced by a file name
                if ((cursor.getInt(idTipoInteracaoIndex) == 1 || cursor.getInt(idTipoInteracaoIndex) == 10) && valor.indexOf(35) != -1) {
                    // For example, a main answer for chamado 55 and step 7 becomes "55_7.jpg", and
                    // a complementary answer with idComplementar 3 becomes "55_3.jpg".
                    if (cursor.getInt(idComplementarIndex) == 0) {
                        valor = cursor.getString(idChamadoIndex) + "_" + cursor.getInt(idInteracaoIndex) + ".jpg";
                    } else {
                        valor = cursor.getString(idChamadoIndex) + "_" + cursor.getInt(idComplementarIndex) + ".jpg";
                    }
                }
                Object[] interacao = new Object[16];
                interacao[0] = cursor.getString(idChamadoIndex);
                interacao[1] = cursor.getInt(idInteracaoIndex);
                interacao[2] = cursor.getInt(idTipoInteracaoIndex);
                interacao[3] = valor;
                interacao[4] = cursor.getString(dataIndex);
                interacao[5] = cursor.getString(latitudeIndex);
                interacao[6] = cursor.getString(longitudeIndex);
                interacao[7] = cursor.getBlob(imagemIndex);
                interacao[8] = cursor.getInt(idAtivoEstacaoIndex);
                interacao[9] = cursor.getInt(idIndex);
                interacao[10] = cursor.getInt(idComplementarIndex);
                interacao[11] = cursor.getString(tituloIndex);
                interacao[12] = cursor.getInt(idBotaoIndex);
                // Indexes 13 and 14 carry generico only for types 8 and 10 respectively, and null
                // otherwise.
                interacao[13] = cursor.getInt(idTipoInteracaoIndex) == 8 ? cursor.getString(genericoIndex) : null;
                interacao[14] = cursor.getInt(idTipoInteracaoIndex) == 10 ? cursor.getString(genericoIndex) : null;
                interacao[15] = cursor.getInt(sincronizadaIndex);
                listaInteracoes.add(interacao);
                // Each row's blob is also logged; the array prints as its default toString, not
                // its bytes.
                StringBuilder sb = new StringBuilder();
                sb.append("imagem ");
                sb.append(cursor.getInt(idInteracaoIndex));
                sb.append(": ");
                sb.append(cursor.getBlob(imagemIndex));
                Log.i("mmm", sb.toString());
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            cursor.close();
        }
        return listaInteracoes;
    }

    /**
     * id is the interaction row id as text and must parse as an int on the delete paths. If the
     * chamado for idChamado is not found locally, or its situacao is "Encerrado" or "Pendente",
     * the interaction is deleted rather than marked synced.
     */
    public void sincronizarInteracao(String id, String idChamado) throws SQLException {
        ChamadoMovelV3 chamado = localizarChamadoPorIdChamado(idChamado);
        if (chamado == null) {
            deletarInteracao(Integer.parseInt(id));
            return;
        }
        if (chamado.getSituacao().equals("Encerrado") || chamado.getSituacao().equals("Pendente")) {
            deletarInteracao(Integer.parseInt(id));
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("sincronizada", 1);
        // id is bound as text, and SQLite converts it for the comparison with the INTEGER id
        // column.
        this.nBaseDados.update("interacao", contentValues, "id=?", new String[]{id});
        Log.i("mmm", "sincronizarInteracao: OK");
    }

    /**
     * Deletes the unsynced answer with the lowest id above 0. The limit "1" makes the loop run at
     * most once, and an empty result deletes nothing.
     */
    public void deletarProximaInteracao() {
        String[] colunas = {"id", "idChamado"};
        Cursor cursor = this.nBaseDados.query("interacao", colunas, " sincronizada=0 AND id > 0 ", null, null, null, "id ASC", "1");
        int idIndex = cursor.getColumnIndex("id");
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                this.nBaseDados.delete("interacao", "id=" + cursor.getInt(idIndex), null);
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * Removes the chamado row and its answers by idChamado; ativochamado and materialChamado rows
     * are not touched.
     */
    public void deletarChamadoLocal(String idChamado) throws SQLException {
        this.nBaseDados.delete("chamados", "idChamado=?", new String[]{idChamado});
        this.nBaseDados.delete("interacao", "idChamado=?", new String[]{idChamado});
    }

    /**
     * Removes only answers already sent (sincronizada 1).
     */
    public void deletarInteracoesSincronizadasChamado(String idChamado) {
        this.nBaseDados.delete("interacao", "idChamado=? and sincronizada=1", new String[]{idChamado});
    }

    public void deletarInteracao(int id) throws SQLException {
        this.nBaseDados.delete("interacao", "id=" + id, null);
    }

    /**
     * Appends a row to the data table with the before and after dates and the position, returning
     * the new id or -1. consultarAlteracoesData lists these rows by dataAntes, and
     * deletarAlteracoesData clears them all.
     */
    public long salvarAlteracaoData(String dataAntes, String latitude, String dataDepois, String longitude) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("dataAntes", dataAntes);
        contentValues.put("latitude", latitude);
        contentValues.put("longitude", longitude);
        contentValues.put("dataDepois", dataDepois);
        return this.nBaseDados.insert("data", null, contentValues);
    }

    public void deletarAlteracoesData() throws SQLException {
        this.nBaseDados.delete("data", null, null);
    }

    public List<AlteracaoData> consultarAlteracoesData() {
        String[] colunas = {"id", "dataAntes", "latitude", "longitude", "dataDepois"};
        Cursor cursor = this.nBaseDados.query("data", colunas, null, null, null, null, " dataAntes ASC");
        int idIndex = cursor.getColumnIndex("id");
        int dataAntesIndex = cursor.getColumnIndex("dataAntes");
        int latitudeIndex = cursor.getColumnIndex("latitude");
        int longitudeIndex = cursor.getColumnIndex("longitude");
        int dataDepoisIndex = cursor.getColumnIndex("dataDepois");
        ArrayList<AlteracaoData> alteracoesData = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            AlteracaoData alteracaoData = new AlteracaoData();
            alteracaoData.setId(cursor.getInt(idIndex));
            alteracaoData.setDataAntes(cursor.getString(dataAntesIndex));
            alteracaoData.setLatitude(cursor.getString(latitudeIndex));
            alteracaoData.setLongitude(cursor.getString(longitudeIndex));
            alteracaoData.setDataDepois(cursor.getString(dataDepoisIndex));
            alteracoesData.add(alteracaoData);
            cursor.moveToNext();
        }
        cursor.close();
        return alteracoesData;
    }

    /**
     * Overwrites dataAntes in the private "sessao" preferences with the current formatted date.
     * commit() writes synchronously, so the value is stored before close() continues.
     */
    public void atualizarDataSessao() {
        SharedPreferences.Editor edit = this.nContext.getSharedPreferences("sessao", Context.MODE_PRIVATE).edit();
        edit.putString("dataAntes", Util.getDataAtualFormatada(this.nContext));
        edit.commit();
    }

    public String consultarDataAtualizacaoModelo(String tabela) throws SQLException {
        // The name is wrapped in double quotes with inner quotes doubled, so any text reads as one
        // identifier: a"b becomes "a""b". An empty table gives null.
        Cursor cursor = this.nBaseDados.rawQuery("Select MAX(dataAtualizacao) from \"" + tabela.replace("\"", "\"\"") + "\"", null);
        if (cursor == null || !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        String data = cursor.getString(0);
        cursor.close();
        return data;
    }

    /**
     * Upsert keyed by id. If no row is found, the row is inserted, even when situacao is 0. If a
     * row is found and situacao is 0, it is deleted. Otherwise it is updated. A stored id of 0
     * reads back as 0, so it counts as absent and another insert is tried.
     */
    public void atualizarTabTabela(int sequencia, long idTabela, String nome, String descricao, int situacao, String dataAtualizacao) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", idTabela);
        contentValues.put("nome", nome);
        contentValues.put("descricao", descricao);
        contentValues.put("dataAtualizacao", dataAtualizacao);
        Cursor cursor = this.nBaseDados.rawQuery("Select id from TAB_Tabela WHERE id = " + idTabela, null);
        int id = 0;
        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        // id holds the id read back, not a row count.
        if (id == 0) {
            this.nBaseDados.insert("TAB_Tabela", null, contentValues);
        } else if (situacao == 0) {
            this.nBaseDados.delete("TAB_Tabela", "id=" + idTabela, null);
        } else {
            this.nBaseDados.update("TAB_Tabela", contentValues, "id=" + idTabela, null);
        }
        cursor.close();
    }

    /**
     * Same insert, delete or update rule as atualizarTabTabela, for TAB_itemTabela, keyed by
     * idItem. Exceptions are logged and swallowed.
     */
    public void atualizarTabItemTabela(int sequencia, long idItem, int idTabela, String nome, String descricao, int situacao, String dataAtualizacao) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", idItem);
            contentValues.put("nome", nome);
            contentValues.put("idTabela", idTabela);
            contentValues.put("descricao", descricao);
            contentValues.put("dataAtualizacao", dataAtualizacao);
            Cursor cursor = this.nBaseDados.rawQuery("Select id from TAB_itemTabela WHERE id = " + idItem, null);
            int id = 0;
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
            if (id == 0) {
                this.nBaseDados.insert("TAB_itemTabela", null, contentValues);
            } else if (situacao == 0) {
                this.nBaseDados.delete("TAB_itemTabela", "id=" + idItem, null);
            } else {
                this.nBaseDados.update("TAB_itemTabela", contentValues, "id=" + idItem, null);
            }
            contentValues.clear();
            cursor.close();
        } catch (Exception e) {
            Log.i("mmm", "ERRO: atualizarTabItemTabela: " + e.getLocalizedMessage());
        }
    }

    /**
     * Items whose idTabela equals the given one, sorted by nome. Each entry is {id, nome,
     * descricao} as strings. No match gives an empty list.
     */
    public List<String[]> listarItensTabela(String idTabela) {
        String sql = "Select id, nome, descricao ";
        sql += " from TAB_itemTabela ";
        sql += " Where idTabela = ?";
        sql += " Order BY nome ASC";
        Cursor cursor = this.nBaseDados.rawQuery(sql, new String[]{idTabela});
        int idIndex = cursor.getColumnIndex("id");
        int nomeIndex = cursor.getColumnIndex("nome");
        int descricaoIndex = cursor.getColumnIndex("descricao");
        List listaValores = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                listaValores.add(new String[]{cursor.getString(idIndex), cursor.getString(nomeIndex), cursor.getString(descricaoIndex)});
                cursor.moveToNext();
            }
        }
        cursor.close();
        return listaValores;
    }

    /**
     * Lists a chamado's messages oldest first by dataCriacao text, as {id, nomeUsuario, mensagem,
     * dataCriacao, enviada, lida, idUsuario}. lida is NULL for rows saved by
     * salvarMensagemAtividade.
     */
    public List<String[]> listarMensagensChamado(String idChamado) {
        String[] colunas = {"id", "nomeUsuario", "mensagem", "dataCriacao", "enviada", "lida", "idUsuario"};
        Cursor cursor = this.nBaseDados.query("TAB_Chat", colunas, " idChamado = ?", new String[]{idChamado}, null, null, " dataCriacao ASC");
        int idIndex = cursor.getColumnIndex("id");
        int nomeUsuarioIndex = cursor.getColumnIndex("nomeUsuario");
        int mensagemIndex = cursor.getColumnIndex("mensagem");
        int dataCriacaoIndex = cursor.getColumnIndex("dataCriacao");
        int enviadaIndex = cursor.getColumnIndex("enviada");
        int lidaIndex = cursor.getColumnIndex("lida");
        int idUsuarioIndex = cursor.getColumnIndex("idUsuario");
        List listaValores = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                listaValores.add(new String[]{cursor.getString(idIndex), cursor.getString(nomeUsuarioIndex), cursor.getString(mensagemIndex), cursor.getString(dataCriacaoIndex), cursor.getString(enviadaIndex), cursor.getString(lidaIndex), cursor.getString(idUsuarioIndex)});
                cursor.moveToNext();
            }
        }
        cursor.close();
        return listaValores;
    }

    /**
     * Queues a message with idMensagemWeb 0, enviada 0 and the current date. idUsuario is put as
     * text into an INTEGER column, which SQLite converts when the text is numeric. Errors are
     * logged and swallowed.
     */
    public void salvarMensagemAtividade(String idChamado, String mensagem, String idUsuario, String nomeUsuario) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("idChamado", idChamado);
            contentValues.put("idMensagemWeb", 0);
            contentValues.put("mensagem", mensagem);
            contentValues.put("idUsuario", idUsuario);
            contentValues.put("nomeUsuario", nomeUsuario);
            contentValues.put("dataCriacao", Util.getDataAtualFormatada(this.nContext));
            contentValues.put("enviada", 0);
            this.nBaseDados.insert("TAB_Chat", null, contentValues);
            contentValues.clear();
        } catch (Exception e) {
            Log.i("mmm", "ERRO: salvarMensagemAtividade: " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns the new row id, -1 if SQLite rejects the insert, or 0 if an exception was caught.
     */
    public long salvarPonto(int tipoLancamento, String timeOffset, String observacao, int enviada, String dataManual, byte[] foto, String latitude, String longitude, String dataAutomatica, String timezone, String chave, String cpt, String patrimonio) {
        // tipoLancamento, dataAutomatica, timezone, timeOffset, chave, cpt and patrimonio are NOT
        // NULL in TAB_Ponto, so a null for any of them makes insert return -1.
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("tipoLancamento ", tipoLancamento);
            contentValues.put("timezone", timezone);
            contentValues.put("timeOffset", timeOffset);
            contentValues.put("observacao", observacao);
            contentValues.put("enviada", enviada);
            contentValues.put("dataManual", dataManual);
            contentValues.put("latitude", latitude);
            contentValues.put("longitude", longitude);
            contentValues.put("foto", foto);
            contentValues.put("chave", chave);
            contentValues.put("cpt", cpt);
            contentValues.put("patrimonio", patrimonio);
            contentValues.put("dataAutomatica", dataAutomatica);
            return this.nBaseDados.insert("TAB_Ponto", null, contentValues);
        } catch (Exception e) {
            Log.i("mmm", "ERRO: salvarPonto: " + e.getLocalizedMessage());
            return 0L;
        }
    }

    /**
     * dataEnvio comes from new Date() in the default locale with yyyyMMddHHmm, not from Util like
     * the other timestamps here. Errors are logged and swallowed.
     */
    public void atualizarEnvioPonto(long id) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("enviada", 1);
            contentValues.put("dataEnvio", new SimpleDateFormat("yyyyMMddHHmm").format(new Date()));
            this.nBaseDados.update("TAB_Ponto", contentValues, "id=" + id, null);
            contentValues.clear();
        } catch (Exception e) {
            Log.i("mmm", "ERRO: atualizarEnvioPonto: " + e.getLocalizedMessage());
        }
    }

    /**
     * limite is the row limit and is bound as a parameter, so it must be a whole number. enviada
     * and dataAutomatica must not be null; pass "" to skip a filter. The dataAutomatica filter
     * compares stored text.
     */
    public List<PontoDomain> listarPontos(String limite, String enviada, long idUltimoPonto, String dataAutomatica) {
        String sql = "Select id, tipoLancamento, dataAutomatica, timezone, observacao, dataEnvio, enviada, foto, dataManual, latitude, longitude, timeOffset, idMotivo, chave, cpt, patrimonio ";
        sql += "from TAB_Ponto  WHERE 1 = 1 ";
        // Any non-empty filter value limits the list to records not yet sent
        if (!enviada.equals("")) {
            sql += " AND enviada = 0 ";
        }
        List<String> args = new ArrayList<>();
        if (!dataAutomatica.equals("")) {
            sql += " AND dataAutomatica > ?";
            args.add(dataAutomatica);
        }
        sql += " Order BY id ASC";
        sql += " limit ?";
        args.add(limite);
        // Arguments bind in order: the optional date, then the limit.
        Cursor cursor = this.nBaseDados.rawQuery(sql, args.toArray(new String[0]));
        List<PontoDomain> pontos = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                PontoDomain pontoDomain = new PontoDomain();
                pontoDomain.setId(cursor.getLong(0));
                pontoDomain.setTipoLancamento(cursor.getInt(1));
                pontoDomain.setDataAutomatica(cursor.getString(2));
                pontoDomain.setTimezone(cursor.getString(3));
                pontoDomain.setObservacao(cursor.getString(4));
                pontoDomain.setDataEnvio(cursor.getString(5));
                pontoDomain.setEnviado(cursor.getInt(6));
                pontoDomain.setFoto(cursor.getBlob(7));
                pontoDomain.setDataManual(cursor.getString(8));
                pontoDomain.setLatitude(cursor.getString(9));
                pontoDomain.setLongitude(cursor.getString(10));
                pontoDomain.setTimeOffset(cursor.getString(11));
                pontoDomain.setIdMotivo(cursor.getInt(12));
                pontoDomain.setChave(cursor.getString(13));
                pontoDomain.setCpt(cursor.getString(14));
                pontoDomain.setPatrimonio(cursor.getString(15));
                pontos.add(pontoDomain);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return pontos;
    }

    /**
     * Returns scale days as DiaHoraEscala objects, ordered by diaSemana and filled from positions
     * 0 to 9 of the select list, so that list must keep its column order.
     */
    public List<DiaHoraEscala> listarEscalaAtual(int limite, int diaSemana) {
        String sql = "Select id, idEscala, diaSemana , entrada , saidaIntervalo , entradaIntervalo , saida , folga , generico, idTipoEscala";
        sql += " from TAB_DiaHoraEscala  WHERE 1 = 1 ";
        // A day of week of 0 or more also takes the day before it
        if (diaSemana >= 0) {
            // Example: diaSemana = 3 gives diaSemana >= 2 AND diaSemana < 4, which matches days 2
            // and 3. A negative diaSemana returns every day.
            sql = sql + " AND diaSemana >= " + (diaSemana - 1);
            sql += " AND diaSemana < " + (diaSemana + 1);
        }
        sql += " Order BY diaSemana ASC";
        // A value of 0 or less for limite leaves the rows unlimited.
        if (limite > 0) {
            sql = sql + " limit " + limite;
        }
        Cursor cursor = this.nBaseDados.rawQuery(sql, null);
        List<DiaHoraEscala> escala = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                DiaHoraEscala diaHoraEscala = new DiaHoraEscala();
                diaHoraEscala.setId(cursor.getInt(0));
                diaHoraEscala.setIdEscala(cursor.getInt(1));
                diaHoraEscala.setDiaSemana(cursor.getInt(2));
                diaHoraEscala.setEntrada(cursor.getString(3));
                diaHoraEscala.setSaidaIntervalo(cursor.getString(4));
                diaHoraEscala.setEntradaIntervalo(cursor.getString(5));
                diaHoraEscala.setSaida(cursor.getString(6));
                diaHoraEscala.setFolga(cursor.getInt(7));
                diaHoraEscala.setGenerico(cursor.getString(8));
                diaHoraEscala.setIdTipoEscala(cursor.getInt(9));
                escala.add(diaHoraEscala);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return escala;
    }

    /**
     * Upserts one scale day keyed by the pair idEscala and diaSemana, not by id, so each scale
     * holds one row per weekday. An update rewrites every given field. There is no delete path,
     * and errors are logged and swallowed.
     */
    public void atualizarTabDiaHoraEscala(long idEscala, int idTipoEscala, int diaSemana, String entrada,
                                          String saidaIntervalo, final String entradaIntervalo, String saida, int folga,
                                          String generico, String dataAtualizacao){

        try{
            ContentValues values;
            values = new ContentValues();
            values.put("idEscala", idEscala);
            values.put("idTipoEscala", idTipoEscala);
            values.put("diaSemana", diaSemana);
            values.put("entrada", entrada);
            values.put("saidaIntervalo", saidaIntervalo);
            values.put("entradaIntervalo", entradaIntervalo);
            values.put("saida", saida);
            values.put("folga", folga);
            values.put("generico", generico);
            values.put("dataAtualizacao", dataAtualizacao);
            int id=0;
            final String TABELA = "TAB_DiaHoraEscala";
            // Both keys are numbers, so concatenating them keeps the SQL well formed. A read-back
            // of 0 means no row exists for that pair.
            final Cursor c = nBaseDados.rawQuery("Select id from " + TABELA + " WHERE idEscala = " + idEscala + " AND diaSemana="+diaSemana, null);
            if(c!=null && c.moveToFirst()) {
                id = c.getInt(0);
            }
            if (id == 0){
                nBaseDados.insert(TABELA, null, values);
            }else{
                nBaseDados.update(TABELA, values, "id=" + id, null);
            }
            c.close();
        }catch (Exception ex){
            Log.i("mmm","ERRO: atualizarTabDiaHoraEscala: "+ex.getLocalizedMessage());
        }
    }
    /**
     * Returns null when the table is empty.
     */
    public String consultarDataAtualizacaoDadosFuncionais() throws SQLException {
        String dataAtualizacao=null;
        Cursor c = nBaseDados.rawQuery("Select MAX(dataAtualizacao) from TAB_DadosFuncionais", null);
        if(c!=null && c.moveToFirst()) {
            dataAtualizacao = c.getString(0);
        }
        c.close();
        return dataAtualizacao;
    }
    /**
     * Keeps a single row: the table is emptied, then the new data inserted, with no transaction
     * around the two steps. If the insert is rejected, for example for a null in a NOT NULL field,
     * the table stays empty.
     */
    public void atualizarDadosFuncionais(DadosFuncionais dadosFuncionais) {
        try{
            ContentValues values;
            values = new ContentValues();
            values.put("habilitadoAtividades", dadosFuncionais.getHabilitadoAtividades());
            values.put("habilitadoFuncaoPonto", dadosFuncionais.getHabilitadoFuncaoPonto());
            values.put("CPF", dadosFuncionais.getCPF());
            values.put("nomeColaborador", dadosFuncionais.getNomeColaborador());
            values.put("empresa", dadosFuncionais.getEmpresa());
            values.put("cnpj", dadosFuncionais.getCnpj());
            values.put("situacao", dadosFuncionais.getSituacao());
            values.put("timeZone", dadosFuncionais.getTimeZone());
            values.put("matricula", dadosFuncionais.getMatricula());
            values.put("generico", dadosFuncionais.getGenerico());
            values.put("dataAtualizacao", dadosFuncionais.getDataAtualizacao());


            final String TABELA = "TAB_DadosFuncionais";
            nBaseDados.delete(TABELA, null, null);
            nBaseDados.insert(TABELA, null, values);
            values.clear();
        }catch (Exception ex){
            Log.i("mmm","ERRO: atualizarDadosFuncionais: "+ex.getLocalizedMessage());
        }
    }

    /**
     * Renders up to registros rows of any table, ordered by id, as one string of "column: value"
     * pairs joined by ", ", with rows run together and no separator between them. Empty names, or
     * names with spaces or ';', return null before any query. The table needs an id column. Blobs
     * print as the array's default toString, and REAL values match no branch and are left out.
     */
    public String listarItensTabela(String tabela, String registros){
        Cursor c;
        String retorno =null;
        // Names with spaces or semicolons are rejected before being put into the query
        if(tabela.equals("") || (tabela.indexOf(" ")>=0) || (tabela.indexOf(";")>=0) ||
                registros.equals("") || (registros.indexOf(" ")>=0) || (registros.indexOf(";")>=0)){
            return retorno;
        }
        String sQuery = "Select * from "+tabela+" Order BY id ";
        if(!registros.equals("")){
            sQuery += " limit "+registros;
        }

        c  = nBaseDados.rawQuery(sQuery , null);
        retorno = "";
        if (c!=null ) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                int colunas = c.getColumnCount();
                for (int ii = 0; ii < colunas; ii++) {
                    if (retorno.equals("")) {
                        // getColumnIndex(getColumnName(ii)) gives back ii, or the first column of
                        // that name when names repeat.
                        if (c.getType(c.getColumnIndex(c.getColumnName(ii))) == Cursor.FIELD_TYPE_BLOB) {
                            retorno = c.getColumnName(ii) + ": " + c.getBlob(c.getColumnIndex(c.getColumnName(ii)));
                        } else if (c.getType(c.getColumnIndex(c.getColumnName(ii))) == Cursor.FIELD_TYPE_STRING) {
                            retorno = c.getColumnName(ii) + ": " + c.getString(c.getColumnIndex(c.getColumnName(ii)));
                        } else if (c.getType(c.getColumnIndex(c.getColumnName(ii))) == Cursor.FIELD_TYPE_INTEGER) {
                            retorno = c.getColumnName(ii) + ": " + c.getInt(c.getColumnIndex(c.getColumnName(ii)));
                        } else if (c.getType(c.getColumnIndex(c.getColumnName(ii))) == Cursor.FIELD_TYPE_NULL) {
                            retorno = c.getColumnName(ii) + ": null";
                        }
                    } else {
                        if (c.getType(c.getColumnIndex(c.getColumnName(ii))) == Cursor.FIELD_TYPE_BLOB) {
                            retorno = retorno + ", " + c.getColumnName(ii) + ": " + c.getBlob(c.getColumnIndex(c.getColumnName(ii)));
                        } else if (c.getType(c.getColumnIndex(c.getColumnName(ii))) == Cursor.FIELD_TYPE_STRING) {
                            retorno = retorno + ", " + c.getColumnName(ii) + ": " + c.getString(c.getColumnIndex(c.getColumnName(ii)));
                        } else if (c.getType(c.getColumnIndex(c.getColumnName(ii))) == Cursor.FIELD_TYPE_INTEGER) {
                            retorno = retorno + ", " + c.getColumnName(ii) + ": " + c.getInt(c.getColumnIndex(c.getColumnName(ii)));
                        } else if (c.getType(c.getColumnIndex(c.getColumnName(ii))) == Cursor.FIELD_TYPE_NULL) {
                            retorno = retorno + ", " + c.getColumnName(ii) + ": null";
                        }
                    }
                }
                c.moveToNext();
            }
        }
        c.close();
        return retorno;
    }
    /**
     * Inserts with the server id as primary key, so a repeated id makes insert return -1 and the
     * stored notice stays. lido, servidorRecebido and servidorLido take their column default of 0.
     */
    public long salvarComunicado(int id, int idUsuario, String strTitulo, String strMenssagem){
        ContentValues values;
        values = new ContentValues();
        values.put("id",id);
        values.put("idusuario",idUsuario);
        values.put("titulo",strTitulo);
        values.put("mensagem",strMenssagem);
        return nBaseDados.insert("TAB_Comunicado", null, values);
    }
    /**
     * Deletes the user's notices whose ids are not listed and returns how many were removed. For
     * example, ids [3, 5] for user 9 give "idUsuario = ? AND id NOT IN (?, ?)" bound to "9", "3",
     * "5". An empty list deletes all of that user's notices. idUsuario matches the idusuario
     * column because SQLite column names ignore case.
     */
    public int excluirComunicadosNaoRecebidos(final List<Integer> listaIdsComunicados, final int idUsuario) {
        String whereClause;
        String[] whereArgs;
        if (!listaIdsComunicados.isEmpty()) {
            final StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < listaIdsComunicados.size(); i++) {
                placeholders.append("?");
                if (i < listaIdsComunicados.size() - 1) {
                    placeholders.append(", ");
                }
            }
            whereClause = "idUsuario = ? AND id NOT IN (" + placeholders + ")";
            whereArgs = new String[listaIdsComunicados.size() + 1];
            whereArgs[0] = String.valueOf(idUsuario);
            for (int i = 0; i < listaIdsComunicados.size(); i++) {
                whereArgs[i + 1] = String.valueOf(listaIdsComunicados.get(i));
            }
        } else {
            whereClause = "idUsuario = ?";
            whereArgs = new String[]{String.valueOf(idUsuario)};
        }
        return nBaseDados.delete("TAB_Comunicado", whereClause, whereArgs);
    }
    /**
     * Read notices come back as {id, dataLido, servidorLido} and unread ones as {id, titulo,
     * mensagem, servidorRecebido}. Both are filtered by user and lido and ordered by id, and an
     * empty result gives an empty list.
     */
    public List<String[]> listarComunicados(String idUsuario, boolean lido) {
        final String[] colunas;
        if (lido) {
            colunas = new String[]{"id", "dataLido", "servidorLido"};
        } else {
            colunas = new String[]{"id", "titulo", "mensagem", "servidorRecebido"};
        }
        final String selecao = "idUsuario = ? AND lido = ?";
        final String[] argumentos = {idUsuario, lido?"1":"0"};
        Cursor c = nBaseDados.query("TAB_Comunicado", colunas, selecao, argumentos, null, null, "id ASC");
        List<String[]> listaComunicados = new ArrayList<>();
        if (c != null && c.moveToFirst()) {
            do {
                final String[] comunicado = new String[colunas.length];
                for (int i = 0; i < colunas.length; i++) {
                    // getColumnIndexOrThrow fails loudly when a listed column is missing, rather
                    // than reading index -1.
                    comunicado[i] = c.getString(c.getColumnIndexOrThrow(colunas[i]));
                }
                listaComunicados.add(comunicado);
            } while (c.moveToNext());
        }
        c.close();
        return listaComunicados;
    }
    /**
     * Sets servidorRecebido to 1 on the notice with this id; other columns stay.
     */
    public void marcarComunicadoServidorRecebido(final int idComunicado){
        ContentValues values;
        values = new ContentValues();
        values.put("servidorRecebido", 1);
        nBaseDados.update("TAB_Comunicado", values, "id=" + idComunicado, null);
    }
    public void marcarComunicadoServidorLido(final int idComunicado){
        ContentValues values;
        values = new ContentValues();
        values.put("servidorLido", 1);
        nBaseDados.update("TAB_Comunicado", values, "id=" + idComunicado, null);
    }
    /**
     * Marks the notice read, with dataLido in yyyy-MM-dd HH:mm:ss.SSS using the default locale.
     * This pattern differs from the yyyyMMddHHmm text used elsewhere in this class.
     */
    public void marcarComunicadoLido(int idComunicado) {
        ContentValues values;
        values = new ContentValues();
        values.put("lido", 1);
        values.put("dataLido", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date()));
        nBaseDados.update("TAB_Comunicado", values, "id=" + idComunicado, null);
    }

    /**
     * Owns the schema of BD_NAME: onCreate builds every table and onUpgrade migrates older files.
     */
    private static class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context) {
            super(context, BD_NAME, null, BD_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every statement uses IF NOT EXISTS, so onCreate can run again from onUpgrade to add
            // tables missing from an older file without touching those that exist or their rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS chamados (id INTEGER PRIMARY KEY AUTOINCREMENT, idChamado TEXT NOT NULL, idModelo TEXT NOT NULL, estacao TEXT NOT NULL, endereco TEXT NOT NULL, idTipoAtividade INT NOT NULL, nomeTipoAtividade TEXT NOT NULL, idTipoChamado INT NOT NULL, nomeTipoChamado TEXT NOT NULL, situacao TEXT NOT NULL, local TEXT, obs TEXT, relatoTecnico TEXT, dataAgendamento TEXT NOT NULL, dataInicioAtendimento TEXT, dataFechamento TEXT, latitudeAtendimento TEXT, longitudeAtendimento TEXT, latitudeFechamento TEXT, longitudeFechamento TEXT, qtdImagemAntes TEXT, qtdImagemDepois TEXT, andamentoSincronizado INTEGER, emergencial INTEGER, nomeContrato TEXT, siglaContrato TEXT, " +
                    " latitudeEstacao TEXT, " +
                    " longitudeEstacao TEXT, " +
                    " idContrato INTEGER, " +
                    " idChamadoLocal INTEGER, " +
                    " idEstacao INTEGER, " +
                    " prazo TEXT, " +
                    " lido INTEGER, " +
                    " dataLido TEXT, " +
                    " lidoSincronizado INTEGER, " +
                    " dataInicioDeslocamento TEXT, " +
                    " latitudeDeslocamento TEXT, " +
                    " longitudeDeslocamento TEXT, " +
                    " deslocamentoSincronizado INTEGER, " +
                    " tipoEncerramento INTEGER, " +
                    " qtdInteracoesFeitas INTEGER, " +
                    " qtdNotificacaoSemLer INTEGER, " +
                    " generico TEXT, " +
                    " mostrarSomenteNoPrazo INTEGER, dataAtualizacao TEXT);");

            db.execSQL("CREATE TABLE IF NOT EXISTS material (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    " nome TEXT NOT NULL, " +
                    " idMaterial INTEGER NOT NULL, " +
                    " idTipoMaterial INTEGER NOT NULL, " +
                    " ativo INTEGER, " +
                    " generico TEXT, dataAtualizacao TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS tipoMaterial (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    " nome TEXT NOT NULL, " +
                    " idTipoMaterial INTEGER NOT NULL, " +
                    " unidadeMedida TEXT NOT NULL, tituloObs TEXT NOT NULL, ativo INTEGER, " +
                    " generico TEXT, dataAtualizacao TEXT);");
            // tipoMaterialContrato, the MOD_ tables and the TAB_ reference and notice tables use a
            // plain INTEGER PRIMARY KEY without AUTOINCREMENT; their ids are supplied by the
            // upsert and save methods.
            db.execSQL("CREATE TABLE IF NOT EXISTS tipoMaterialContrato (id INTEGER PRIMARY KEY, " +
                    " idTipoMaterial INTEGER NOT NULL, " +
                    " idContrato INTEGER NOT NULL, " +
                    " ativo INTEGER, " +
                    " generico TEXT, dataAtualizacao TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS materialChamado (id INTEGER PRIMARY KEY AUTOINCREMENT, idChamado TEXT NOT NULL, " +
                    " idMaterial INTEGER NOT NULL, " +
                    " idAtivoEstacao INTEGER, " +
                    "qtd TEXT, nomeLista TEXT NOT NULL, " +
                    " obs TEXT, sincronizada INT, generico TEXT, dataAtualizacao TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS ativochamado (id INTEGER PRIMARY KEY AUTOINCREMENT, idChamado TEXT NOT NULL, " +
                    " idAtivoEstacao INTEGER NOT NULL, " +
                    " nome TEXT NOT NULL, generico TEXT, " +
                    " finalizado TEXT);");
            // valor2 holds the marker from retornarValor2: a parent step id, "ehCondicional" or
            // NULL. idComplementar 0 marks a main answer.
            db.execSQL("CREATE TABLE IF NOT EXISTS interacao (id INTEGER PRIMARY KEY AUTOINCREMENT, idChamado TEXT NOT NULL, " +
                    " idBotao INTEGER NOT NULL, " +
                    " idInteracao INTEGER NOT NULL, " +
                    " idTipoInteracao INTEGER NOT NULL, " +
                    " idAtivoEstacao INTEGER, " +
                    " valor TEXT, " +
                    " valor2 TEXT, " +
                    " data TEXT NOT NULL, " +
                    " latitude TEXT, " +
                    " longitude TEXT, " +
                    " sincronizada INT, idComplementar INT, " +
                    " titulo TEXT, " +
                    " generico TEXT, " +
                    " imagem BLOG, " +
                    " imagem2 BLOG);");
            db.execSQL("CREATE TABLE IF NOT EXISTS fotos (id INTEGER PRIMARY KEY AUTOINCREMENT, idChamado TEXT NOT NULL, " +
                    " tipoFoto INT NOT NULL, " +
                    " nome TEXT NOT NULL, " +
                    " antes INT NOT NULL, " +
                    " data TEXT NOT NULL, " +
                    " latitude TEXT, " +
                    " longitude TEXT, " +
                    " generico TEXT, " +
                    " sincronizada INT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS rastreamento (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    " provedor TEXT, " +
                    " precisao TEXT, " +
                    " altura TEXT , " +
                    " velocidade TEXT , " +
                    " direcao TEXT , " +
                    " data TEXT NOT NULL, " +
                    " dataLocalizacao TEXT NOT NULL, " +
                    " generico TEXT, " +
                    " latitude TEXT, " +
                    " longitude TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS data (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    " dataAntes TEXT, " +
                    " latitude TEXT, " +
                    " longitude TEXT, " +
                    " generico TEXT, " +
                    " dataDepois TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS MOD_TIPOCHAMADO (id INTEGER PRIMARY KEY, " +
                    " nome TEXT, " +
                    " ordem INTEGER, " +
                    " generico TEXT, " +
                    " dataAtualizacao TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS MOD_TIPOATIVIDADE (id INTEGER PRIMARY KEY, " +
                    " nome TEXT, " +
                    " generico TEXT, " +
                    " dataAtualizacao TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS MOD_MODELO (id INTEGER PRIMARY KEY, " +
                    " idContrato INTEGER NOT NULL, " +
                    " idTipoChamado INTEGER NOT NULL, " +
                    " idTipoAtividade INTEGER NOT NULL, " +
                    " ativo INTEGER, " +
                    " ordemObrigatoria INTEGER, " +
                    " registrarDeslocamento INTEGER, " +
                    " agruparAtivos INTEGER, " +
                    " generico TEXT, " +
                    " dataAtualizacao TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS MOD_BOTAO (id INTEGER PRIMARY KEY, " +
                    " idModelo INTEGER NOT NULL, " +
                    " nome TEXT, " +
                    " ordem INTEGER, " +
                    " ativo INTEGER, " +
                    " agruparAtivos INTEGER, " +
                    " checklist INTEGER, " +
                    " permiteNA INTEGER, " +
                    " generico TEXT, " +
                    " dataAtualizacao TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS MOD_TIPOINTERACAO (id INTEGER PRIMARY KEY, " +
                    " nome TEXT, " +
                    " dataAtualizacao TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS MOD_INTERACAO (id INTEGER PRIMARY KEY, " +
                    " idBotao INTEGER NOT NULL, " +
                    " idTipoInteracao INTEGER NOT NULL, " +
                    " nome TEXT, " +
                    " ordem INTEGER, " +
                    " ativo INTEGER, " +
                    " permiteNA INTEGER, " +
                    " idInteracaoCondicionante INTEGER, " +
                    " condicao TEXT, " +
                    " valorCondicao TEXT, " +
                    " acaoCondicao TEXT, " +
                    " generico TEXT, " +
                    " dataAtualizacao TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS MOD_MODELOABERTURA ( id INTEGER PRIMARY KEY, " +
                    " idModeloChamado INT NOT NULL, " +
                    " idContrato INT NOT NULL, " +
                    " nomeContrato TEXT NOT NULL, " +
                    " siglaContrato TEXT NOT NULL, " +
                    " idTipoAtividade INT NOT NULL, " +
                    " nomeTipoAtividade TEXT NOT NULL, " +
                    " idTipoChamado INT NOT NULL, " +
                    " nomeTipoChamado TEXT NOT NULL, " +
                    " permitirTecnicoAbrir INTEGER, " +
                    " permitirQRcode INTEGER, " +
                    " permitirLocalizacaoGPS INTEGER, " +
                    " emergencial INTEGER, " +
                    " generico TEXT, " +
                    " dataAtualizacao TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS TAB_Tabela ( id INTEGER PRIMARY KEY, " +
                    " nome TEXT NOT NULL, " +
                    " descricao TEXT, " +
                    " ordem INTEGER, " +
                    " dataAtualizacao TEXT, generico TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS TAB_itemTabela ( id INTEGER PRIMARY KEY, " +
                    " idTabela INT NOT NULL, " +
                    " nome TEXT NOT NULL, " +
                    " valor TEXT, " +
                    " descricao TEXT, " +
                    " dataAtualizacao TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS TAB_Chat (id INTEGER PRIMARY KEY AUTOINCREMENT, idChamado TEXT NOT NULL, " +
                    " idMensagemWeb INTEGER NOT NULL, " +
                    " idUsuario INTEGER NOT NULL, " +
                    " nomeUsuario TEXT NOT NULL, " +
                    " mensagem TEXT NOT NULL, " +
                    " enviada INTEGER, " +
                    " lida INTEGER, " +
                    " dataEnvio TEXT, " +
                    " dataLida TEXT, " +
                    " latitude TEXT, " +
                    " longitude TEXT, " +
                    " dataCriacao TEXT NOT NULL);");

            db.execSQL("CREATE TABLE IF NOT EXISTS TAB_Comunicado (id INTEGER PRIMARY KEY," +
                    " idusuario INTEGER," +
                    " titulo TEXT NOT NULL," +
                    " mensagem TEXT NOT NULL," +
                    " lido INTEGER DEFAULT 0," +
                    " dataLido TEXT," +
                    " servidorRecebido INTEGER DEFAULT 0," +
                    " servidorLido INTEGER DEFAULT 0 );");

            db.execSQL("CREATE TABLE IF NOT EXISTS TAB_Ponto (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    " tipoLancamento INTEGER NOT NULL, " +
                    " dataAutomatica TEXT NOT NULL, " +
                    " timezone TEXT NOT NULL, " +
                    " timeOffset TEXT NOT NULL, " +
                    " chave TEXT NOT NULL, " +
                    " cpt TEXT NOT NULL, " +
                    " patrimonio TEXT NOT NULL, " +
                    " idMotivo INTEGER, " +
                    " observacao TEXT, " +
                    " dataEnvio TEXT, " +
                    " enviada INTEGER, " +
                    " dataManual TEXT, " +
                    " latitude TEXT, " +
                    " longitude TEXT, " +
                    " foto BLOG);");
            db.execSQL("CREATE TABLE IF NOT EXISTS TAB_DiaHoraEscala (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    " idEscala INTEGER NOT NULL, " +
                    " idTipoEscala INTEGER NOT NULL, " +
                    " diaSemana INTEGER NOT NULL, " +
                    " entrada TEXT NOT NULL, " +
                    " saidaIntervalo TEXT NOT NULL, " +
                    " entradaIntervalo TEXT NOT NULL, " +
                    " saida TEXT NOT NULL, " +
                    " folga INTEGER NOT NULL, " +
                    " generico TEXT, " +
                    " dataAtualizacao TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS TAB_DadosFuncionais (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    " habilitadoAtividades INTEGER NOT NULL, " +
                    " habilitadoFuncaoPonto INTEGER NOT NULL, " +
                    " CPF TEXT NOT NULL, " +
                    " nomeColaborador TEXT NOT NULL, " +
                    " empresa TEXT NOT NULL, " +
                    " cnpj TEXT NOT NULL, " +
                    " situacao INTEGER NOT NULL, " +
                    " timeZone TEXT NOT NULL, " +
                    " matricula TEXT, " +
                    " generico TEXT, " +
                    " dataAtualizacao TEXT);");
        }
        /**
         * Only one column migration exists: files below version 8 get mostrarSomenteNoPrazo on
         * chamados. Then onCreate adds any missing tables; tables that already exist gain no other
         * columns this way.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 8) {
                // ADD COLUMN fails when the column already exists, so this runs only for files
                // older than version 8.
                db.execSQL("ALTER TABLE chamados ADD COLUMN mostrarSomenteNoPrazo INTEGER");
            }
            onCreate(db);
        }
    }
}
