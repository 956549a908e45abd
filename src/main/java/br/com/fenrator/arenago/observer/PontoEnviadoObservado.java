/*
 * enviar stores the session values in the singleton's fields and starts an AsyncTask that calls
 * ArenaService.enviarPonto. Its Boolean, or false when an exception is thrown, goes to retorno on
 * the main thread, which notifies every observer with it. Observers therefore get false as well as
 * true. The task reads the fields when it runs, so they hold whatever the latest enviar stored.
 */
package br.com.fenrator.arenago.observer;

import android.content.Context;
import android.os.AsyncTask;

import br.com.fenrator.arenago.servico.ArenaService;

import java.util.Observable;

/**
 * Process-wide singleton. Sends the oldest unsent punch and notifies observers, on the main thread,
 * with a Boolean: true when the server took it.
 */
public class PontoEnviadoObservado extends Observable {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static PontoEnviadoObservado INSTANCE = null;

    private Context contexto;
    private String idUsuario;
    private String latitude;
    private String longitude;
    private String chave;

    private PontoEnviadoObservado() {

    }

    public static PontoEnviadoObservado getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new PontoEnviadoObservado();
        }
        return INSTANCE;
    }

    public void enviar(Context contexto, String idUsuario, String latitude, String longitude, String chave) {

        this.contexto = contexto;
        this.idUsuario = idUsuario;
        this.latitude = latitude;
        this.longitude = longitude;
        this.chave = chave;

        new EnviarTask().execute();
    }

    public void retorno(Boolean status) {
        // notifyObservers does nothing unless the Observable is marked changed, and it clears the
        // mark after notifying.
        setChanged ();
        notifyObservers(status);
    }

    public class EnviarTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                return new ArenaService(contexto).enviarPonto(idUsuario, chave, latitude, longitude, 0L, 1, contexto);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            retorno(result);
        }
    }
}
