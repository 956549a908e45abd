/*
 * enviarInteracao stores the session values in the singleton's fields and starts an AsyncTask
 * whose only parameter is the local id. The background step parses that id back and calls
 * ArenaService.enviarInteracaoEspecifiva. retorno then notifies observers on the main thread with
 * true or false. The id belongs to each task, while the session fields are shared and hold the
 * latest values stored.
 */
package br.com.fenrator.arenago.observer;

import android.content.Context;
import android.os.AsyncTask;

import br.com.fenrator.arenago.servico.ArenaService;

import java.util.Observable;

/**
 * Process-wide singleton. Sends one saved interaction (by its local id) right after it is saved;
 * the next synchronisation sends it again if this fails.
 */
public class ObservadorInteracao extends Observable {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ObservadorInteracao INSTANCE = null;

    private Context contexto;
    private String idUsuario;
    private String latitude;
    private String longitude;
    private String chave;

    private ObservadorInteracao() {

    }

    public static ObservadorInteracao getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new ObservadorInteracao();
        }
        return INSTANCE;
    }

    /**
     * idChamado and situacao are not needed to send: the interaction is found by idLocal.
     */
    public void enviarInteracao(Context contexto, String idUsuario, String idChamado, String latitude, String longitude, String chave, String situacao, long idLocal) {

        this.contexto = contexto;
        this.idUsuario = idUsuario;
        this.latitude = latitude;
        this.longitude = longitude;
        this.chave = chave;

        // The id goes with the task, so a second save before this one runs does not replace it.
        new EnviarTask().execute(String.valueOf(idLocal));
    }

    public void retorno(Boolean status) {
        // notifyObservers does nothing unless the Observable is marked changed, and it clears the
        // mark afterwards.
        setChanged ();
        notifyObservers(status);
    }

    public class EnviarTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // The id travels as a String because that is the task's parameter type;
                // Long.parseLong restores the exact value.
                new ArenaService(contexto).enviarInteracaoEspecifiva(idUsuario, chave, latitude, longitude, contexto, Long.parseLong(params[0]));
                // true here means only that the call did not throw; no result from the service is
                // looked at.
                return true;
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
