/*
 * A broadcast receiver that starts BackgroundService only when a non-empty "idUsuario" is stored
 * in the "sessao" preferences. When the id is missing or empty, the broadcast is ignored.
 */
package br.com.fenrator.arenago.servico;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class Inicializador extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        final SharedPreferences preferencias = context.getSharedPreferences("sessao", Context.MODE_PRIVATE);
        final String idUsuario = preferencias.getString("idUsuario", "");

        if(!idUsuario.equals("")) {
            Intent servico = new Intent(context, BackgroundService.class);
            context.startService(servico);
        }

    }
}
