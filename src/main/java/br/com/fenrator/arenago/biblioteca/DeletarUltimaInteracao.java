package br.com.fenrator.arenago.biblioteca;

import android.content.Context;

import br.com.fenrator.arenago.dao.SQLiteManage;

/**
 * Thread that deletes the head of the send queue: the unsynced interaction with the lowest id
 * (push codes 13 and 15, for an interaction the server keeps refusing). The session values are
 * taken as the other push threads take them; the deletion is local only.
 */
public class DeletarUltimaInteracao extends Thread {

    private final Context contexto;

    public DeletarUltimaInteracao(String idUsuario, String chave, String latitude, String longitude, Context contexto) {
        this.contexto = contexto;
    }

    @Override
    public void run() {
        try {
            SQLiteManage sqLiteManage = new SQLiteManage(contexto);
            sqLiteManage.open();
            sqLiteManage.deletarProximaInteracao();
            sqLiteManage.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
