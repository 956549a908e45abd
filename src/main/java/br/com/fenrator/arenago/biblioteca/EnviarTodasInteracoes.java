/*
 * Runs ArenaService.enviarTodasInteracoes once on its own thread, with the session values and
 * Context fixed at construction; the sending happens only after start() is called.
 */
package br.com.fenrator.arenago.biblioteca;

import android.content.Context;

import br.com.fenrator.arenago.servico.ArenaService;

/**
 * Thread that sends every interaction on the device again, synced or not (push code 12).
 */
public class EnviarTodasInteracoes extends Thread {

    private final String idUsuario;
    private final String chave;
    private final String latitude;
    private final String longitude;
    private final Context contexto;

    public EnviarTodasInteracoes(String idUsuario, String chave, String latitude, String longitude, Context contexto) {
        this.idUsuario = idUsuario;
        this.chave = chave;
        this.latitude = latitude;
        this.longitude = longitude;
        this.contexto = contexto;
    }

    @Override
    public void run() {
        try {
            new ArenaService(contexto).enviarTodasInteracoes(idUsuario, chave, latitude, longitude, contexto);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
