/*
 * Runnable for a worker thread: TrueTimeRx's initialize() makes the network time request and waits
 * for it, so it must not run on the main thread. Any failure, no network included, is only logged.
 */
package br.com.fenrator.arenago.therad;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.instacart.library.truetime.TrueTimeRx;

/**
 * Takes the network time once, from the device's NTP server setting (Settings.Global "ntp_server",
 * host or host:port), so the time clock does not depend on the device clock.
 */
public class InitTrueTime implements Runnable {

    private final Context contexto;

    public InitTrueTime(Context contexto) {
        this.contexto = contexto;
    }

    @Override
    public void run() {
        try {
            // Settings.Global returns null when this key was never set.
            String servidor = Settings.Global.getString(contexto.getContentResolver(), "ntp_server");
            if (servidor == null || servidor.equals("")) {
                servidor = "time.google.com";
            }
            TrueTimeRx.build().withNtpHost(servidor).initialize();
        } catch (Exception e) {
            Log.i("mmm", "InitTrueTime ERRO: " + e.getLocalizedMessage());
        }
    }
}
