/*
 * A Runnable that sends one log entry through ArenaService.enviarLog. It takes the user id, key
 * and position from the "sessao" preferences and the method, error and date from its caller. Keys
 * missing from the preferences are sent as empty strings.
 */
package br.com.fenrator.arenago.servico;

import android.content.Context;
import android.content.SharedPreferences;

public class EnviarLog implements Runnable {

    Context contexto;
    String idUsuario;
    String chave;
    String latitude;
    String longitude;
    String metodo;
    String erro;
    String data;

    /**
     * The preference values are read once here, so changes made before run are not sent.
     */
    public EnviarLog(Context contexto, String metodo, String erro, String data){
        this.contexto = contexto;
        SharedPreferences preferencias = contexto.getSharedPreferences("sessao", Context.MODE_PRIVATE);
        preferencias.edit();
        this.idUsuario = preferencias.getString("idUsuario", "");
        this.chave = preferencias.getString("chave", "");
        this.latitude = preferencias.getString("latitude", "");
        this.longitude = preferencias.getString("longitude", "");
        this.metodo = metodo;
        this.erro = erro;
        this.data = data;
    }

    /**
     * The send runs on whatever thread executes this Runnable.
     */
    public void run(){
        ArenaService arenaService = new ArenaService(this.contexto);

        arenaService.enviarLog(idUsuario, chave, latitude, longitude, metodo, erro, data, contexto);
    }
}
