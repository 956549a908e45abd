/*
 * enviar copies its arguments into the singleton's fields and starts an AsyncTask whose background
 * step calls ArenaService.enviarChamadoLido; an exception there counts as false. onPostExecute
 * always passes the result on to retorno, so observers hear about failures as well and have to
 * read the Boolean. The task reads the fields when it runs, so they hold whatever the latest
 * enviar stored.
 */
package br.com.fenrator.arenago.observer;

import android.content.Context;
import android.os.AsyncTask;

import br.com.fenrator.arenago.servico.ArenaService;

import java.util.Observable;

/**
 * Process-wide singleton. Sends the read mark of a chamado and notifies observers, on the main
 * thread, with a Boolean: true when the server took it.
 */
public class ChamadoLidoObservado extends Observable {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ChamadoLidoObservado INSTANCE = null;

    private Context contexto;
    private String idUsuario;
    private String idChamado;
    private String latitude;
    private String longitude;
    private String chave;
    private String dataLido;

    private ChamadoLidoObservado() {

    }

    public static ChamadoLidoObservado getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new ChamadoLidoObservado();
        }
        return INSTANCE;
    }

    public void enviar(Context contexto, String idUsuario, String idChamado, String latitude, String longitude, String chave, String dataLido) {

        this.contexto = contexto;
        this.idUsuario = idUsuario;
        this.idChamado = idChamado;
        this.latitude = latitude;
        this.longitude = longitude;
        this.chave = chave;
        this.dataLido = dataLido;

        // AsyncTask's default serial executor runs the tasks from repeated calls one after
        // another.
        new EnviarTask().execute();
    }

    public void retorno(Boolean status) {
        // notifyObservers does nothing without this mark, and it clears the mark after notifying.
        setChanged ();
        // Observers are called synchronously on the current thread, which is the main thread when
        // this is reached from onPostExecute.
        notifyObservers(status);
    }

    public class EnviarTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                return new ArenaService(contexto).enviarChamadoLido(idUsuario, chave, latitude, longitude, idChamado, dataLido, contexto);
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
