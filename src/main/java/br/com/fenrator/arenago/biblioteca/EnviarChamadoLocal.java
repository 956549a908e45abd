/*
 * Runs ArenaService.adicionarChamados once on its own thread, with the session values and Context
 * fixed at construction; the upload happens only after start() is called.
 */
package br.com.fenrator.arenago.biblioteca;

import android.content.Context;

import br.com.fenrator.arenago.servico.ArenaService;

/**
 * Thread that uploads the chamados created on the device ("#" ids); the server's ids replace them.
 */
public class EnviarChamadoLocal extends Thread {

    private final String idUsuario;
    private final String chave;
    private final String latitude;
    private final String longitude;
    private final Context contexto;

    public EnviarChamadoLocal(String idUsuario, String chave, String latitude, String longitude, Context contexto) {
        this.idUsuario = idUsuario;
        this.chave = chave;
        this.latitude = latitude;
        this.longitude = longitude;
        this.contexto = contexto;
    }

    @Override
    public void run() {
        try {
            new ArenaService(contexto).adicionarChamados(idUsuario, chave, latitude, longitude, contexto);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
