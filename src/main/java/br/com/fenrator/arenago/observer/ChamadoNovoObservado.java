/*
 * Runs one of two ArenaService queries off the main thread and tells registered observers whether
 * it succeeded. enviar stores the context, user, key and position in fields of the one shared
 * instance and starts an EnviarTask. The task reads those fields, picks the query from the action
 * string and clears the "consultandoChamadoNovo" flag in the "sessao" preferences. onPostExecute
 * then hands the Boolean to retorno, which notifies observers. The fields are shared, so an enviar
 * call made before a running task reads them changes the values that task uses.
 */
package br.com.fenrator.arenago.observer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import br.com.fenrator.arenago.servico.ArenaService;

import java.util.Observable;

public class ChamadoNovoObservado extends Observable {

    /**
     * Created by the first getInstance call and returned by every later one.
     */
    private static ChamadoNovoObservado INSTANCE = null;

    private Context contexto;
    private String idUsuario;
    private String latitude;
    private String longitude;
    private String chave;

    private ChamadoNovoObservado() {

    }

    public static ChamadoNovoObservado getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new ChamadoNovoObservado();
        }
        return INSTANCE;
    }

    /**
     * acao "novo" selects listarChamadosAbertos and any other value selects
     * listarChamadosAlterados. A null acao throws inside the task's try block, so observers get
     * false.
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
     * notifyObservers only reaches observers while the object is marked changed, and it clears
     * that mark afterwards, so each call needs its own setChanged.
     */
    public void retorno(Boolean status) {
        setChanged ();
        notifyObservers(status);
    }

    public class EnviarTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result = false;

            SharedPreferences preferencias = contexto.getSharedPreferences("sessao", Context.MODE_PRIVATE);
            SharedPreferences.Editor preferenciasEditor = preferencias.edit();

            try {

                ArenaService arenaService = new ArenaService(contexto);

                if(params[0].equals("novo")) {
                    result = arenaService.listarChamadosAbertos(idUsuario, chave, latitude, longitude, contexto);
                } else {
                    result = arenaService.listarChamadosAlterados(idUsuario, chave, latitude, longitude, contexto);
                }

                // The flag is reset on both the success and the exception path, so a failed query
                // never leaves it set.
                preferenciasEditor.putString("consultandoChamadoNovo","0");
                preferenciasEditor.commit();

            } catch (Exception e) {
                e.printStackTrace();

                preferenciasEditor.putString("consultandoChamadoNovo","0");
                preferenciasEditor.commit();

            }

            return result;
        }

        @Override
        protected void onPostExecute(final Boolean result) {

            Log.i("mmm", "antes de ChamadoNovoObservado");
            // onPostExecute runs on the main thread, so observers are notified there.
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
