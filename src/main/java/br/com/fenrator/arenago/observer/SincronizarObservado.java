/*
 * Runs ArenaService.sincronizar on a background task and notifies observers of the outcome. enviar
 * stores the context and session values in fields of the single shared instance and starts the
 * task. The task passes the stored context, plus true, to sincronizar. onPostExecute hands the
 * result to retorno on the main thread.
 */
package br.com.fenrator.arenago.observer;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import br.com.fenrator.arenago.servico.ArenaService;

import java.util.Observable;

public class SincronizarObservado extends Observable {

    private static SincronizarObservado INSTANCE = null;

    private Context contexto;
    private String idUsuario;
    private String latitude;
    private String longitude;
    private String chave;

    private SincronizarObservado() {

    }

    public static SincronizarObservado getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new SincronizarObservado();
        }
        return INSTANCE;
    }

    /**
     * Later calls replace the stored context, and the next task uses the replaced one.
     */
    public void enviar(Context contexto, String idUsuario, String latitude, String longitude, String chave, String acao) {

        this.contexto = contexto;
        this.idUsuario = idUsuario;
        this.latitude = latitude;
        this.longitude = longitude;
        this.chave = chave;

        new EnviarTask().execute(acao);
    }

    /**
     * setChanged is required before every notifyObservers call, or no observer is called.
     */
    public void retorno(Boolean status) {
        setChanged ();
        notifyObservers(status);
    }

    public class EnviarTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // result starts as true and turns false when sincronizar throws.
            Boolean result = true;

            try {

                ArenaService arenaService = new ArenaService(contexto);

                arenaService.sincronizar(contexto, true);

            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(final Boolean result) {

            Log.i("mmm", "antes de ChamadoNovoObservado");
            // onPostExecute runs on the main thread, so observers get the Boolean there.
            retorno(result);
            Log.i("mmm", "depois de ChamadoNovoObservado");

            if (result) {
            } else {
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
