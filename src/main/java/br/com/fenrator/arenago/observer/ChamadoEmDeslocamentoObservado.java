/*
 * enviar stores the session values in the singleton's fields and starts an AsyncTask whose
 * background step calls ArenaService.enviarChamadosEmDeslocamento. onPostExecute then runs on the
 * main thread and hands the result to retorno, which marks the Observable changed and notifies.
 * The task reads the fields when it runs, not when it is created, so they hold whatever the latest
 * enviar stored. A false reply or an exception notifies no one.
 */
package br.com.fenrator.arenago.observer;

import android.content.Context;
import android.os.AsyncTask;

import br.com.fenrator.arenago.servico.ArenaService;

import java.util.Observable;

/**
 * Process-wide singleton. Sends the pending travel starts and, only when the server took them,
 * notifies observers on the main thread with Boolean true.
 */
public class ChamadoEmDeslocamentoObservado extends Observable {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ChamadoEmDeslocamentoObservado INSTANCE = null;

    private Context contexto;
    private String idUsuario;
    private String latitude;
    private String longitude;
    private String chave;

    private ChamadoEmDeslocamentoObservado() {

    }

    public static ChamadoEmDeslocamentoObservado getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new ChamadoEmDeslocamentoObservado();
        }
        return INSTANCE;
    }

    public void enviar(Context contexto, String idUsuario, String latitude, String longitude, String chave) {

        this.contexto = contexto;
        this.idUsuario = idUsuario;
        this.latitude = latitude;
        this.longitude = longitude;
        this.chave = chave;

        // execute uses AsyncTask's default serial executor, so tasks from repeated calls run one
        // after another.
        new EnviarTask().execute();
    }

    public void retorno(Boolean status) {
        // notifyObservers does nothing unless the Observable is marked changed, and it clears the
        // mark after notifying, so setChanged is needed on every call.
        setChanged ();
        notifyObservers(status);
    }

    public class EnviarTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                return new ArenaService(contexto).enviarChamadosEmDeslocamento(idUsuario, chave, latitude, longitude, contexto);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // The observers draw the synced mark without reading the argument.
            if (result) {
                retorno(result);
            }
        }
    }
}
