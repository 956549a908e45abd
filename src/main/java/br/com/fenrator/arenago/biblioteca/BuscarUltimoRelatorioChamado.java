/*
 * Runnable for a worker thread: it calls ArenaService.buscarRelatorioChamado with the session
 * values and the chamado id, and waits there for the PDF bytes or null. The result is then posted
 * to the UI thread, because dismissing the dialog, starting an activity and showing a Toast must
 * happen there. The ProgressDialog given to the constructor is owned by this class from then on.
 */
package br.com.fenrator.arenago.biblioteca;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import br.com.fenrator.arenago.servico.ArenaService;
import br.com.fenrator.arenago.view.RelatorioActivity;

/**
 * Fetches the last PDF report of a chamado, then, on the UI thread, closes the waiting dialog and
 * opens RelatorioActivity with it, or says that there is none.
 */
public class BuscarUltimoRelatorioChamado implements Runnable {

    private final String idUsuario;
    private final String chave;
    private final String latitude;
    private final String longitude;
    private final String idChamado;
    private final Activity activity;
    private final ProgressDialog dialog;

    public BuscarUltimoRelatorioChamado(String idUsuario, String chave, String latitude, String longitude, String idChamado, Activity activity, ProgressDialog dialog) {
        this.idUsuario = idUsuario;
        this.chave = chave;
        this.latitude = latitude;
        this.longitude = longitude;
        this.idChamado = idChamado;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // Runs on the calling thread. It is final so the anonymous Runnable below can read it, and
        // null stands for no report.
        final byte[] relatorio = new ArenaService(activity).buscarRelatorioChamado(idUsuario, chave, latitude, longitude, idChamado, activity);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is not cancelable, so it is always closed here.
                dialog.dismiss();
                if (relatorio != null) {
                    Intent intent = new Intent(activity, RelatorioActivity.class);
                    // RelatorioActivity receives the whole PDF as one byte array extra under the
                    // key pdfBytes.
                    intent.putExtra("pdfBytes", relatorio);
                    activity.startActivity(intent);
                } else {
                    // Every null result ends in this same fixed message, whatever its cause inside
                    // the service.
                    Toast.makeText(activity, "Relatório não disponível.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
