package br.com.fenrator.arenago.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import br.com.fenrator.arenago.domain.DadosFuncionais;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SQLiteManage {
    private SQLiteDatabase nBaseDados;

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
            // At most one row is kept per idEscala and diaSemana pair. The existing row's id is
            // looked up so the values replace it instead of adding a second row for the same
            // weekday.
            final Cursor c = nBaseDados.rawQuery("Select id from " + TABELA + " WHERE idEscala = " + idEscala + " AND diaSemana="+diaSemana, null);
            if(c!=null && c.moveToFirst()) {
                id = c.getInt(0);
            }
            // An id of 0 means no row was found, because AUTOINCREMENT ids start at 1. The values
            // are then inserted. Otherwise the found row is updated in place, keeping its id.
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
    public String consultarDataAtualizacaoDadosFuncionais() throws SQLException {
        String dataAtualizacao=null;
        // MAX compares dataAtualizacao as text. The latest value only comes out when every stored
        // date uses the same fixed-width, most-significant-first format.
        Cursor c = nBaseDados.rawQuery("Select MAX(dataAtualizacao) from TAB_DadosFuncionais", null);
        // On an empty table MAX still yields one row holding NULL, so the method returns null
        // rather than throwing.
        if(c!=null && c.moveToFirst()) {
            dataAtualizacao = c.getString(0);
        }
        c.close();
        return dataAtualizacao;
    }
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
            // Deleting every row before inserting keeps the table to a single current record. If
            // the insert then fails, for example because a NOT NULL column got null, the table is
            // left empty.
            nBaseDados.delete(TABELA, null, null);
            nBaseDados.insert(TABELA, null, values);
            values.clear();
        }catch (Exception ex){
            Log.i("mmm","ERRO: atualizarDadosFuncionais: "+ex.getLocalizedMessage());
        }
    }

    /**
     * Dumps up to registros rows of a table, ordered by id, as one comma-separated string. The
     * table must have an id column. Returns null when either argument is empty or contains a space
     * or semicolon, and "" when the table has no rows. Example: two rows give "id: 1, nome: a, id:
     * 2, nome: b", with no separator between rows.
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
        // An empty registros has already returned above, so the limit clause is always appended
        // here.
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
                        // Each column is rendered by its stored type. A BLOB is concatenated as a
                        // Java array reference, not as its bytes.
                        if (c.getType(c.getColumnIndex(c.getColumnName(ii))) == Cursor.FIELD_TYPE_BLOB) {
                            retorno = c.getColumnName(ii) + ": " + c.getBlob(c.getColumnIndex(c.getColumnName(ii)));
                        } else if (c.getType(c.getColumnIndex(c.getColumnName(ii))) == Cursor.FIELD_TYPE_STRING) {
                            retorno = c.getColumnName(ii) + ": " + c.getString(c.getColumnIndex(c.getColumnName(ii)));
                        } else if (c.getType(c.getColumnIndex(c.getColumnName(ii))) == Cursor.FIELD_TYPE_INTEGER) {
                            // getInt reads the column as a 32-bit int.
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
     * The id is supplied by the caller, since TAB_Comunicado's id has no AUTOINCREMENT. Returns
     * the new row id, or -1 when the insert fails, such as on a duplicate id or a null title or
     * message. lido, servidorRecebido and servidorLido start at their column default of 0.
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
     * Deletes the user's notices whose ids are not in the list and returns the number of rows
     * removed. An empty list removes all of that user's notices. Example: ids [4, 7] for user 2
     * give "idUsuario = ? AND id NOT IN (?, ?)" with arguments ["2", "4", "7"].
     */
    public int excluirComunicadosNaoRecebidos(final List<Integer> listaIdsComunicados, final int idUsuario) {
        String whereClause;
        String[] whereArgs;
        if (!listaIdsComunicados.isEmpty()) {
            final StringBuilder placeholders = new StringBuilder();
            // One "?" is written per id, separated by ", " with no trailing comma. The list size
            // is therefore bounded by SQLite's limit on bound parameters.
            for (int i = 0; i < listaIdsComunicados.size(); i++) {
                placeholders.append("?");
                if (i < listaIdsComunicados.size() - 1) {
                    placeholders.append(", ");
                }
            }
            // The column is declared as idusuario. SQLite matches column names without regard to
            // case, so idUsuario resolves to it.
            whereClause = "idUsuario = ? AND id NOT IN (" + placeholders + ")";
            whereArgs = new String[listaIdsComunicados.size() + 1];
            // The user id must take slot 0, because its placeholder comes before the IN list.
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
     * For read notices, each array holds id, dataLido and servidorLido. For unread ones, it holds
     * id, titulo, mensagem and servidorRecebido. Array positions follow colunas. Rows come ordered
     * by id, and integer columns are returned in their text form.
     */
    public List<String[]> listarComunicados(String idUsuario, boolean lido) {
        final String[] colunas;
        if (lido) {
            colunas = new String[]{"id", "dataLido", "servidorLido"};
        } else {
            colunas = new String[]{"id", "titulo", "mensagem", "servidorRecebido"};
        }
        final String selecao = "idUsuario = ? AND lido = ?";
        // lido is stored as 0 or 1, so it is compared against the strings "0" and "1".
        final String[] argumentos = {idUsuario, lido?"1":"0"};
        Cursor c = nBaseDados.query("TAB_Comunicado", colunas, selecao, argumentos, null, null, "id ASC");
        List<String[]> listaComunicados = new ArrayList<>();
        // With no matching rows an empty list is returned.
        if (c != null && c.moveToFirst()) {
            do {
                final String[] comunicado = new String[colunas.length];
                for (int i = 0; i < colunas.length; i++) {
                    comunicado[i] = c.getString(c.getColumnIndexOrThrow(colunas[i]));
                }
                listaComunicados.add(comunicado);
            } while (c.moveToNext());
            c.close();
        }
        return listaComunicados;
    }
    /**
     * Updates by id only. An unknown id changes nothing and raises no error.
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
    public void marcarComunicadoLido(int idComunicado) {
        ContentValues values;
        values = new ContentValues();
        values.put("lido", 1);
        // The read time is stamped in the device's default time zone with millisecond precision.
        // The pattern yields fixed-width text.
        values.put("dataLido", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date()));
        nBaseDados.update("TAB_Comunicado", values, "id=" + idComunicado, null);
    }

    /**
     * Creates and upgrades the local database. Every table uses CREATE TABLE IF NOT EXISTS, so
     * onCreate can be run again on an existing database and only adds tables that are missing.
     */
    private static class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context) {
            // The version number drives onUpgrade. Raising it runs onUpgrade on installed
            // databases whose version is lower.
            super(context, "fenratorChamados", null, 9);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            // This definition already includes mostrarSomenteNoPrazo. Fresh installs therefore get
            // the column without the ALTER in onUpgrade.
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
            // Tables declared "INTEGER PRIMARY KEY" without AUTOINCREMENT take their ids from the
            // caller. Reused or explicit ids are allowed there.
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

            // The 0 defaults mean a freshly inserted notice counts as unread and not yet
            // acknowledged to the server.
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
            // Apart from id, no UNIQUE constraint exists on idEscala and diaSemana. The
            // one-row-per-day rule is kept only by atualizarTabDiaHoraEscala.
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
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only databases from before version 8 lack the column. Running the ALTER on a newer
            // database would fail with a duplicate column error.
            if (oldVersion < 8) {
                db.execSQL("ALTER TABLE chamados ADD COLUMN mostrarSomenteNoPrazo INTEGER");
            }
            // Re-running onCreate adds tables that are new since the old version. Tables that
            // already exist are not altered, so a column added to an existing table needs its own
            // guarded ALTER above.
            onCreate(db);
        }
    }
}
