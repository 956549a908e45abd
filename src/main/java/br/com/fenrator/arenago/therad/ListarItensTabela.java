/*
 * Reads the rows as text through SQLiteManage.listarItensTabela, closes the database, then sends
 * that text with ArenaService.enviarLog under the title ListarItensTabela plus the table name.
 * Both steps run on this thread, and any exception is printed and ends it.
 */
package br.com.fenrator.arenago.therad;

import android.content.Context;

import br.com.fenrator.arenago.dao.SQLiteManage;
import br.com.fenrator.arenago.servico.ArenaService;

/**
 * Thread that sends the first rows of one local table to the server as a log entry (push code 14,
 * keys tbl and lmt), so a device's data can be looked at remotely.
 */
public class ListarItensTabela extends Thread {

    private final String idUsuario;
    private final String chave;
    private final String latitude;
    private final String longitude;
    private final String tabela;
    private final String limite;
    private final Context contexto;

    public ListarItensTabela(String idUsuario, String chave, String latitude, String longitude, String tabela, String limite, Context contexto) {
        this.idUsuario = idUsuario;
        this.chave = chave;
        this.latitude = latitude;
        this.longitude = longitude;
        // A key missing from the push arrives as null.
        this.tabela = tabela == null ? "" : tabela;
        // Empty strings are passed on unchanged; listarItensTabela decides what an empty table
        // name or limit means.
        this.limite = limite == null ? "" : limite;
        this.contexto = contexto;
    }

    @Override
    public void run() {
        try {
            SQLiteManage sqLiteManage = new SQLiteManage(contexto);
            sqLiteManage.open();
            String itens = sqLiteManage.listarItensTabela(tabela, limite);
            // Closed before the network call, so the database is not held open while waiting for
            // the server.
            sqLiteManage.close();

            new ArenaService(contexto).enviarLog(idUsuario, chave, latitude, longitude, "ListarItensTabela " + tabela, itens, contexto);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
