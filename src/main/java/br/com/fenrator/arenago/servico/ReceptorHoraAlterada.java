/*
 * A broadcast receiver whose onReceive does nothing, so any broadcast it gets is ignored.
 */
package br.com.fenrator.arenago.servico;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceptorHoraAlterada extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
    }
}
