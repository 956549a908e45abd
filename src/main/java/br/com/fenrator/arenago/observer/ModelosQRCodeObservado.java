/*
 * Fetches the QR code models for a station and asset through ArenaService on a background task and
 * saves them as text in the "sessao" preferences, then notifies observers. enviar copies its
 * arguments into fields of the single shared instance, and the task reads them from there. The
 * reply is either an error marker or a list of number pairs, and both are turned into "a,b|"
 * segments. Readers parse the saved text and rely on this format.
 */
package br.com.fenrator.arenago.observer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import br.com.fenrator.arenago.servico.ArenaService;

import java.util.ArrayList;
import java.util.Observable;

public class ModelosQRCodeObservado extends Observable {

    private static ModelosQRCodeObservado INSTANCE = null;

    private Context contexto;
    private String idUsuario;
    private String latitude;
    private String longitude;
    private String chave;
    private Long idEstacao;
    private Long idAtivo;

    private ModelosQRCodeObservado() {

    }

    public static ModelosQRCodeObservado getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new ModelosQRCodeObservado();
        }
        return INSTANCE;
    }

    /**
     * The empty string passed to execute is never read by doInBackground.
     */
    public void enviar(Context contexto, String idUsuario, String latitude, String longitude, String chave, Long idEstacao, Long idAtivo) {

        this.contexto = contexto;
        this.idUsuario = idUsuario;
        this.latitude = latitude;
        this.longitude = longitude;
        this.chave = chave;
        this.idEstacao = idEstacao;
        this.idAtivo = idAtivo;

        new EnviarTask().execute("");
    }

    public void retorno(Boolean status) {
        setChanged ();
        notifyObservers(status);
    }

    public class EnviarTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {

            // Observers receive true once the reply is stored, false when it could not be read.
            // The data itself is read from "modelosContratoEstacao".
            Boolean result = false;

            try {
                ArenaService arenaService = new ArenaService(contexto);
                // The reply holds either "ERRO" in element 0 with a message in element 1, or one
                // list per model whose first two items are numbers.
                Object[] retorno = arenaService.consultarModelosQrCode(idEstacao, idAtivo, idUsuario, chave, latitude, longitude, contexto);

                String textoRetorno = "";
                // A null reply saves an empty string and still reports true.
                if (retorno != null) {

                    if (retorno[0].equals("ERRO")) {
                        // For example {"ERRO", "timeout"} is saved as "ERRO,timeout|".
                        textoRetorno = retorno[0] + "," + retorno[1] + "|";
                    } else {

                        for (int i = 0; i < retorno.length; i++) {

                            ArrayList<Object> contratoModelo = (ArrayList<Object>) retorno[i];
                            // The numbers may arrive as doubles, so ".0" is stripped before
                            // parseInt. For example [12.0, 3.0] and [7.0, 1.0] give "12,3|7,1|". A
                            // value such as 12.5 makes parseInt throw, and the catch block handles
                            // it.
                            textoRetorno += Integer.parseInt(contratoModelo.get(0).toString().replace(".0","")) + "," + Integer.parseInt(contratoModelo.get(1).toString().replace(".0","")) + "|";

                        }
                    }
                }

                // The text is saved only after the whole reply has been built, so a failure
                // partway through the loop never saves a partial list.
                SharedPreferences preferencias = contexto.getSharedPreferences("sessao", Context.MODE_PRIVATE);
                SharedPreferences.Editor preferenciasEditor = preferencias.edit();
                preferenciasEditor.putString("modelosContratoEstacao", textoRetorno);
                preferenciasEditor.commit();
                result = true;

            } catch (Exception e) {
                e.printStackTrace();
                // A reply that cannot be read is stored like a null one, so no earlier place's
                // models remain.
                contexto.getSharedPreferences("sessao", Context.MODE_PRIVATE).edit().putString("modelosContratoEstacao", "").commit();
            }

            return result;

        }

        @Override
        protected void onPostExecute(final Boolean result) {
            Log.i("mmm", "antes de ChamadoNovoObservado");
            // Runs on the main thread, so observers receive the result there.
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
