package br.com.fenrator.arenago.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import br.com.fenrator.arenago.biblioteca.Util;
import br.com.fenrator.arenago.domain.AlteracaoData;
import br.com.fenrator.arenago.domain.ChamadoMovelV3;
import br.com.fenrator.arenago.domain.DiaHoraEscala;
import br.com.fenrator.arenago.domain.InteracaoMovelV3;
import br.com.fenrator.arenago.domain.PontoDomain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Data access for the local SQLite tables of chamados, interactions, date changes, lookup tables,
 * chat, points and schedules.
 */
public class SQLiteManage {
    private SQLiteDatabase nBaseDados;
    private final Context nContext;

    /**
     * Finds an interaction by id only while it is still unsynced (sincronizada=0). It returns null
     * when no such row exists. A positive i asks for the larger cursor window on API 28 and above.
     */
    public InteracaoMovelV3 localizarInteracao(long j, int i) {
        String[] strArr = {"id", "idChamado", "idInteracao", "valor", "data", "latitude", "longitude", "sincronizada", "idTipoInteracao", "idAtivoEstacao", "imagem", "idComplementar", "titulo", "idBotao", "generico"};
        Cursor cursor = this.nBaseDados.query("interacao", strArr, " sincronizada=0 AND id = " + j + " ", null, null, null, "id ASC", "1");
        // On request, a larger cursor window so that big blobs can be read
        if (i > 0 && Build.VERSION.SDK_INT >= 28) {
            ((SQLiteCursor) cursor).setWindow(new CursorWindow("test", 5000000L));
        }
        int columnIndex = cursor.getColumnIndex("id");
        int columnIndex2 = cursor.getColumnIndex("idChamado");
        int columnIndex3 = cursor.getColumnIndex("idInteracao");
        int columnIndex4 = cursor.getColumnIndex("valor");
        int columnIndex5 = cursor.getColumnIndex("data");
        int columnIndex6 = cursor.getColumnIndex("latitude");
        int columnIndex7 = cursor.getColumnIndex("longitude");
        int columnIndex8 = cursor.getColumnIndex("sincronizada");
        int columnIndex9 = cursor.getColumnIndex("idTipoInteracao");
        int columnIndex10 = cursor.getColumnIndex("idAtivoEstacao");
        int columnIndex11 = cursor.getColumnIndex("imagem");
        int columnIndex12 = cursor.getColumnIndex("idComplementar");
        int columnIndex13 = cursor.getColumnIndex("titulo");
        int columnIndex14 = cursor.getColumnIndex("idBotao");
        int columnIndex15 = cursor.getColumnIndex("generico");
        InteracaoMovelV3 interacao = new InteracaoMovelV3();
        if (cursor == null || !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        interacao.setId(cursor.getInt(columnIndex));
        interacao.setIdChamado(cursor.getString(columnIndex2));
        interacao.setIdInteracao(cursor.getInt(columnIndex3));
        interacao.setIdTipoInteracao(cursor.getInt(columnIndex9));
        interacao.setValor(cursor.getString(columnIndex4));
        interacao.setData(cursor.getString(columnIndex5));
        interacao.setLatitude(cursor.getString(columnIndex6));
        interacao.setLongitude(cursor.getString(columnIndex7));
        interacao.setSincronizada(cursor.getInt(columnIndex8));
        interacao.setIdAtivoEstacao(cursor.getInt(columnIndex10));
        interacao.setTitulo(cursor.getString(columnIndex13));
        interacao.setIdComplementar(cursor.getInt(columnIndex12));
        interacao.setIdBotao(cursor.getInt(columnIndex14));
        interacao.setGenerico(cursor.getString(columnIndex15));
        // The blob is read only for types 1, 10 and 13. For other types arquivo stays unset, which
        // keeps large rows out of memory.
        if (cursor.getInt(columnIndex9) == 1 || cursor.getInt(columnIndex9) == 10 || cursor.getInt(columnIndex9) == 13) {
            interacao.setArquivo(cursor.getBlob(columnIndex11));
        }
        return interacao;
    }

    /**
     * Returns every interaction, synced or not. When the table is empty, the result is null rather
     * than an empty list, so callers must check for null. An empty selection string means no WHERE
     * clause.
     */
    public List<Object[]> listarTodasInteracoes() {
        String[] strArr = {"id", "idChamado", "idInteracao", "valor", "data", "latitude", "longitude", "sincronizada", "idTipoInteracao", "idAtivoEstacao", "imagem", "idComplementar", "titulo", "idBotao", "generico"};
        List listaInteracoes = null;
        Cursor cursor = this.nBaseDados.query("interacao", strArr, "", null, null, null, "id ASC");
        int columnIndex = cursor.getColumnIndex("id");
        int columnIndex2 = cursor.getColumnIndex("idChamado");
        int columnIndex3 = cursor.getColumnIndex("idInteracao");
        int columnIndex4 = cursor.getColumnIndex("valor");
        int columnIndex5 = cursor.getColumnIndex("data");
        int columnIndex6 = cursor.getColumnIndex("latitude");
        int columnIndex7 = cursor.getColumnIndex("longitude");
        int columnIndex8 = cursor.getColumnIndex("sincronizada");
        int columnIndex9 = cursor.getColumnIndex("idTipoInteracao");
        int columnIndex10 = cursor.getColumnIndex("idAtivoEstacao");
        int columnIndex11 = cursor.getColumnIndex("imagem");
        int columnIndex12 = cursor.getColumnIndex("idComplementar");
        int columnIndex13 = cursor.getColumnIndex("titulo");
        int columnIndex14 = cursor.getColumnIndex("idBotao");
        int columnIndex15 = cursor.getColumnIndex("generico");
        if (cursor != null && cursor.moveToFirst()) {
            listaInteracoes = new ArrayList();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String string = cursor.getString(columnIndex4);
                // Photo values holding '#' are replaced by a file name
                if ((cursor.getInt(columnIndex9) == 1 || cursor.getInt(columnIndex9) == 10) && string.indexOf(35) != -1) {
                    if (cursor.getInt(columnIndex12) == 0) {
                        string = cursor.getString(columnIndex2) + "_" + cursor.getInt(columnIndex3) + ".jpg";
                    } else {
                        string = cursor.getString(columnIndex2) + "_" + cursor.getInt(columnIndex12) + ".jpg";
                    }
                }
                String string2 = cursor.getString(columnIndex2);
                Integer valueOf = Integer.valueOf(cursor.getInt(columnIndex3));
                Integer valueOf2 = Integer.valueOf(cursor.getInt(columnIndex9));
                String string3 = cursor.getString(columnIndex5);
                String string4 = cursor.getString(columnIndex6);
                String string5 = cursor.getString(columnIndex7);
                byte[] blob = cursor.getBlob(columnIndex11);
                Integer valueOf3 = Integer.valueOf(cursor.getInt(columnIndex10));
                Integer valueOf4 = Integer.valueOf(cursor.getInt(columnIndex));
                Integer valueOf5 = Integer.valueOf(cursor.getInt(columnIndex12));
                String string6 = cursor.getString(columnIndex13);
                Integer valueOf6 = Integer.valueOf(cursor.getInt(columnIndex14));
                // Consumers read this array by position, so the slot order must stay fixed. The
                // slots are: 0 idChamado, 1 idInteracao, 2 idTipoInteracao, 3 valor (possibly
                // replaced by a file name), 4 data, 5 latitude, 6 longitude, 7 imagem blob, 8
                // idAtivoEstacao, 9 id, 10 idComplementar, 11 titulo, 12 idBotao, 13 and 14
                // generico, 15 sincronizada.
                Object[] objArr = new Object[16];
                objArr[0] = string2;
                objArr[1] = valueOf;
                objArr[2] = valueOf2;
                objArr[3] = string;
                objArr[4] = string3;
                objArr[5] = string4;
                objArr[6] = string5;
                objArr[7] = blob;
                objArr[8] = valueOf3;
                objArr[9] = valueOf4;
                objArr[10] = valueOf5;
                objArr[11] = string6;
                objArr[12] = valueOf6;
                // generico fills slot 13 only for type 8 and slot 14 only for type 10. For any
                // other type both slots are null.
                objArr[13] = cursor.getInt(columnIndex9) == 8 ? cursor.getString(columnIndex15) : null;
                objArr[14] = cursor.getInt(columnIndex9) == 10 ? cursor.getString(columnIndex15) : null;
                objArr[15] = Integer.valueOf(cursor.getInt(columnIndex8));
                listaInteracoes.add(objArr);
                StringBuilder sb = new StringBuilder();
                sb.append("imagem ");
                sb.append(cursor.getInt(columnIndex3));
                sb.append(": ");
                sb.append(cursor.getBlob(columnIndex11));
                Log.i("mmm", sb.toString());
                cursor.moveToNext();
            }
        } else {
            cursor.close();
        }
        return listaInteracoes;
    }

    /**
     * str is the interaction row id as text and must parse as an int on the delete paths. If the
     * chamado for str2 is not found locally, or its situacao is "Encerrado" or "Pendente", the
     * interaction is deleted rather than marked synced.
     */
    public void sincronizarInteracao(String str, String str2) throws SQLException {
        ChamadoMovelV3 chamado = localizarChamadoPorIdChamado(str2);
        if (chamado == null) {
            deletarInteracao(Integer.parseInt(str));
            return;
        }
        if (chamado.getSituacao().equals("Encerrado") || chamado.getSituacao().equals("Pendente")) {
            deletarInteracao(Integer.parseInt(str));
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("sincronizada", 1);
        this.nBaseDados.update("interacao", contentValues, "id=?", new String[]{str});
        Log.i("mmm", "sincronizarInteracao: OK");
    }

    /**
     * The query has a limit of 1, so at most one row is deleted: the unsynced row with the lowest
     * positive id.
     */
    public void deletarProximaInteracao() {
        String[] strArr = {"id", "idChamado"};
        Cursor cursor = this.nBaseDados.query("interacao", strArr, " sincronizada=0 AND id > 0 ", null, null, null, "id ASC", "1");
        int columnIndex = cursor.getColumnIndex("id");
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                this.nBaseDados.delete("interacao", "id=" + cursor.getInt(columnIndex), null);
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * Removes the chamado and all of its interactions, whether synced or not.
     */
    public void deletarChamadoLocal(String str) throws SQLException {
        this.nBaseDados.delete("chamados", "idChamado=?", new String[]{str});
        this.nBaseDados.delete("interacao", "idChamado=?", new String[]{str});
    }

    /**
     * Only synced interactions of this chamado are removed. Pending ones stay for upload.
     */
    public void deletarInteracoesSincronizadasChamado(String str) {
        this.nBaseDados.delete("interacao", "idChamado=? and sincronizada=1", new String[]{str});
    }

    public void deletarInteracao(int i) throws SQLException {
        this.nBaseDados.delete("interacao", "id=" + i, null);
    }

    /**
     * The third argument is stored as dataDepois and the fourth as longitude, so the argument
     * order differs from the column order. Returns the new row id, or -1 when the insert fails.
     */
    public long salvarAlteracaoData(String str, String str2, String str3, String str4) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("dataAntes", str);
        contentValues.put("latitude", str2);
        contentValues.put("longitude", str4);
        contentValues.put("dataDepois", str3);
        return this.nBaseDados.insert("data", null, contentValues);
    }

    public void deletarAlteracoesData() throws SQLException {
        this.nBaseDados.delete("data", null, null);
    }

    /**
     * Sorted by dataAntes as stored text. An empty table gives an empty list, never null.
     */
    public List<AlteracaoData> consultarAlteracoesData() {
        String[] strArr = {"id", "dataAntes", "latitude", "longitude", "dataDepois"};
        Cursor cursor = this.nBaseDados.query("data", strArr, null, null, null, null, " dataAntes ASC");
        int columnIndex = cursor.getColumnIndex("id");
        int columnIndex2 = cursor.getColumnIndex("dataAntes");
        int columnIndex3 = cursor.getColumnIndex("latitude");
        int columnIndex4 = cursor.getColumnIndex("longitude");
        int columnIndex5 = cursor.getColumnIndex("dataDepois");
        ArrayList<AlteracaoData> alteracoesData = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            AlteracaoData alteracaoData = new AlteracaoData();
            alteracaoData.setId(cursor.getInt(columnIndex));
            alteracaoData.setDataAntes(cursor.getString(columnIndex2));
            alteracaoData.setLatitude(cursor.getString(columnIndex3));
            alteracaoData.setLongitude(cursor.getString(columnIndex4));
            alteracaoData.setDataDepois(cursor.getString(columnIndex5));
            alteracoesData.add(alteracaoData);
            cursor.moveToNext();
        }
        cursor.close();
        return alteracoesData;
    }

    /**
     * Stores the current formatted date as "dataAntes" in the private "sessao" preferences. commit
     * writes synchronously before returning.
     */
    public void atualizarDataSessao() {
        SharedPreferences.Editor edit = this.nContext.getSharedPreferences("sessao", 0).edit();
        edit.putString("dataAntes", Util.getDataAtualFormatada(this.nContext));
        edit.commit();
    }

    /**
     * The table name is quoted as an identifier, with each inner double quote doubled, so a"b
     * becomes "a""b". MAX always yields one row. For an empty table that row holds NULL, so the
     * result is null.
     */
    public String consultarDataAtualizacaoModelo(String str) throws SQLException {
        Cursor cursor = this.nBaseDados.rawQuery("Select MAX(dataAtualizacao) from \"" + str.replace("\"", "\"\"") + "\"", null);
        if (cursor == null || !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor.getString(0);
    }

    /**
     * Upsert keyed by id. If no row is found, the row is inserted, even when i2 is 0. If a row is
     * found and i2 is 0, it is deleted. Otherwise it is updated. A stored id of 0 reads back as 0,
     * so it counts as absent and another insert is tried.
     */
    public void atualizarTabTabela(int i, long j, String str, String str2, int i2, String str3) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", Long.valueOf(j));
        contentValues.put("nome", str);
        contentValues.put("descricao", str2);
        contentValues.put("dataAtualizacao", str3);
        Cursor cursor = this.nBaseDados.rawQuery("Select id from TAB_Tabela WHERE id = " + j, null);
        int i3 = 0;
        if (cursor != null && cursor.moveToFirst()) {
            i3 = cursor.getInt(0);
        }
        // i3 holds the id read back, not a row count.
        if (i3 == 0) {
            this.nBaseDados.insert("TAB_Tabela", null, contentValues);
        } else if (i2 == 0) {
            this.nBaseDados.delete("TAB_Tabela", "id=" + j, null);
        } else {
            this.nBaseDados.update("TAB_Tabela", contentValues, "id=" + j, null);
        }
        cursor.close();
    }

    /**
     * Same insert, delete or update rule as atualizarTabTabela, applied to TAB_itemTabela. Any
     * exception is logged and not rethrown.
     */
    public void atualizarTabItemTabela(int i, long j, int i2, String str, String str2, int i3, String str3) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", Long.valueOf(j));
            contentValues.put("nome", str);
            contentValues.put("idTabela", Integer.valueOf(i2));
            contentValues.put("descricao", str2);
            contentValues.put("dataAtualizacao", str3);
            Cursor cursor = this.nBaseDados.rawQuery("Select id from TAB_itemTabela WHERE id = " + j, null);
            int i4 = 0;
            if (cursor != null && cursor.moveToFirst()) {
                i4 = cursor.getInt(0);
            }
            if (i4 == 0) {
                this.nBaseDados.insert("TAB_itemTabela", null, contentValues);
            } else if (i3 == 0) {
                this.nBaseDados.delete("TAB_itemTabela", "id=" + j, null);
            } else {
                this.nBaseDados.update("TAB_itemTabela", contentValues, "id=" + j, null);
            }
            contentValues.clear();
            cursor.close();
        } catch (Exception e) {
            Log.i("mmm", "ERRO: atualizarTabItemTabela: " + e.getLocalizedMessage());
        }
    }

    /**
     * Items whose idTabela equals str, sorted by nome. Each entry is {id, nome, descricao} as
     * strings. No match gives an empty list.
     */
    public List<String[]> listarItensTabela(String str) {
        String sql = "Select id, nome, descricao ";
        sql += " from TAB_itemTabela ";
        sql += " Where idTabela = ?";
        sql += " Order BY nome ASC";
        Cursor cursor = this.nBaseDados.rawQuery(sql, new String[]{str});
        int columnIndex = cursor.getColumnIndex("id");
        int columnIndex2 = cursor.getColumnIndex("nome");
        int columnIndex3 = cursor.getColumnIndex("descricao");
        List listaValores = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                listaValores.add(new String[]{cursor.getString(columnIndex), cursor.getString(columnIndex2), cursor.getString(columnIndex3)});
                cursor.moveToNext();
            }
        }
        cursor.close();
        return listaValores;
    }

    /**
     * Messages of one chamado in dataCriacao order. Each entry is a String[7] in the order id,
     * nomeUsuario, mensagem, dataCriacao, enviada, lida, idUsuario.
     */
    public List<String[]> listarMensagensChamado(String str) {
        String[] strArr = {"id", "nomeUsuario", "mensagem", "dataCriacao", "enviada", "lida", "idUsuario"};
        Cursor cursor = this.nBaseDados.query("TAB_Chat", strArr, " idChamado = ?", new String[]{str}, null, null, " dataCriacao ASC");
        int columnIndex = cursor.getColumnIndex("id");
        int columnIndex2 = cursor.getColumnIndex("nomeUsuario");
        int columnIndex3 = cursor.getColumnIndex("mensagem");
        int columnIndex4 = cursor.getColumnIndex("dataCriacao");
        int columnIndex5 = cursor.getColumnIndex("enviada");
        int columnIndex6 = cursor.getColumnIndex("lida");
        int columnIndex7 = cursor.getColumnIndex("idUsuario");
        List listaValores = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                listaValores.add(new String[]{cursor.getString(columnIndex), cursor.getString(columnIndex2), cursor.getString(columnIndex3), cursor.getString(columnIndex4), cursor.getString(columnIndex5), cursor.getString(columnIndex6), cursor.getString(columnIndex7)});
                cursor.moveToNext();
            }
        }
        cursor.close();
        return listaValores;
    }

    /**
     * A new message is stored as unsent (enviada=0) with idMensagemWeb 0 and the current formatted
     * date. Errors are logged and not rethrown.
     */
    public void salvarMensagemAtividade(String str, String str2, String str3, String str4) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("idChamado", str);
            contentValues.put("idMensagemWeb", 0);
            contentValues.put("mensagem", str2);
            contentValues.put("idUsuario", str3);
            contentValues.put("nomeUsuario", str4);
            contentValues.put("dataCriacao", Util.getDataAtualFormatada(this.nContext));
            contentValues.put("enviada", 0);
            this.nBaseDados.insert("TAB_Chat", null, contentValues);
            contentValues.clear();
        } catch (Exception e) {
            Log.i("mmm", "ERRO: salvarMensagemAtividade: " + e.getLocalizedMessage());
        }
    }

    /**
     * Argument mapping: i tipoLancamento, str timeOffset, str2 observacao, i2 enviada, str3
     * dataManual, bArr foto, str4/str5 latitude/longitude, str6 dataAutomatica, str7 timezone,
     * str8 chave, str9 cpt, str10 patrimonio. Returns the new row id, -1 if SQLite rejects the
     * insert, or 0 if an exception was caught.
     */
    public long salvarPonto(int i, String str, String str2, int i2, String str3, byte[] bArr, String str4, String str5, String str6, String str7, String str8, String str9, String str10) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("tipoLancamento ", Integer.valueOf(i));
            contentValues.put("timezone", str7);
            contentValues.put("timeOffset", str);
            contentValues.put("observacao", str2);
            contentValues.put("enviada", Integer.valueOf(i2));
            contentValues.put("dataManual", str3);
            contentValues.put("latitude", str4);
            contentValues.put("longitude", str5);
            contentValues.put("foto", bArr);
            contentValues.put("chave", str8);
            contentValues.put("cpt", str9);
            contentValues.put("patrimonio", str10);
            contentValues.put("dataAutomatica", str6);
            return this.nBaseDados.insert("TAB_Ponto", null, contentValues);
        } catch (Exception e) {
            Log.i("mmm", "ERRO: salvarPonto: " + e.getLocalizedMessage());
            return 0L;
        }
    }

    /**
     * Marks the point with this id as sent. Errors are logged and otherwise ignored.
     */
    public void atualizarEnvioPonto(long j) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("enviada", 1);
            // 12 digits at minute precision (yyyyMMddHHmm), in the device's default time zone.
            contentValues.put("dataEnvio", new SimpleDateFormat("yyyyMMddHHmm").format(new Date()));
            this.nBaseDados.update("TAB_Ponto", contentValues, "id=" + j, null);
            contentValues.clear();
        } catch (Exception e) {
            Log.i("mmm", "ERRO: atualizarEnvioPonto: " + e.getLocalizedMessage());
        }
    }

    /**
     * str is the row limit and is bound as a parameter, so it must be a whole number. str2 and
     * str3 must not be null; pass "" to skip a filter. The dataAutomatica filter compares stored
     * text.
     */
    public List<PontoDomain> listarPontos(String str, String str2, long j, String str3) {
        String sql = "Select id, tipoLancamento, dataAutomatica, timezone, observacao, dataEnvio, enviada, foto, dataManual, latitude, longitude, timeOffset, idMotivo, chave, cpt, patrimonio ";
        sql += "from TAB_Ponto  WHERE 1 = 1 ";
        // Any non-empty filter value limits the list to records not yet sent
        if (!str2.equals("")) {
            sql += " AND enviada = 0 ";
        }
        List<String> args = new ArrayList<>();
        if (!str3.equals("")) {
            sql += " AND dataAutomatica > ?";
            args.add(str3);
        }
        sql += " Order BY id ASC";
        sql += " limit ?";
        args.add(str);
        Cursor cursor = this.nBaseDados.rawQuery(sql, args.toArray(new String[0]));
        List<PontoDomain> arrayList = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                PontoDomain pontoDomain = new PontoDomain();
                // Columns are read by position, so they must follow the order of the SELECT list
                // above.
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
                arrayList.add(pontoDomain);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return arrayList;
    }

    public List<DiaHoraEscala> listarEscalaAtual(int i, int i2) {
        String sql = "Select id, idEscala, diaSemana , entrada , saidaIntervalo , entradaIntervalo , saida , folga , generico, idTipoEscala";
        sql += " from TAB_DiaHoraEscala  WHERE 1 = 1 ";
        // A day of week of 0 or more also takes the day before it
        if (i2 >= 0) {
            // Example: i2 = 3 gives diaSemana >= 2 AND diaSemana < 4, which matches days 2 and 3.
            // A negative i2 returns every day.
            sql = sql + " AND diaSemana >= " + (i2 - 1);
            sql += " AND diaSemana < " + (i2 + 1);
        }
        sql += " Order BY diaSemana ASC";
        String str2 = sql;
        // A value of 0 or less for i leaves the rows unlimited.
        if (i > 0) {
            str2 = str2 + " limit " + i;
        }
        Cursor cursor = this.nBaseDados.rawQuery(str2, null);
        List<DiaHoraEscala> arrayList = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i3 = 0; i3 < cursor.getCount(); i3++) {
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
                arrayList.add(diaHoraEscala);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return arrayList;
    }
}
