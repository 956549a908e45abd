/*
 * Runs ArenaService.sincronizar on its own thread when started with start(); calling run()
 * directly would block the caller instead. Any exception is printed and dropped, so a failed
 * synchronisation ends the thread without telling anyone.
 */
package br.com.fenrator.arenago.biblioteca;

import android.content.Context;

import br.com.fenrator.arenago.servico.ArenaService;

/**
 * Thread that runs one whole synchronisation. forcar also downloads the models and materials when
 * the last download is recent.
 */
public class ChamarWebService extends Thread {

    private final Context contexto;
    private final boolean forcar;

    public ChamarWebService(Context contexto, boolean forcar) {
        this.contexto = contexto;
        this.forcar = forcar;
    }

    @Override
    public void run() {
        try {
            new ArenaService(contexto).sincronizar(contexto, forcar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
