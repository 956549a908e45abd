/*
 * Asks ConnectivityManager for the active network and reports whether it is connected; this does
 * not show that the server itself can be reached.
 */
package br.com.fenrator.arenago.biblioteca;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network check before a synchronisation.
 */
public class Conexao {

    /**
     * True when the device has an active network that is connected.
     */
    public boolean conectarInternet(Context contexto) {
        ConnectivityManager cm = (ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, so a missing manager counts as no connection instead
        // of throwing.
        NetworkInfo rede = cm == null ? null : cm.getActiveNetworkInfo();
        return rede != null && rede.isConnected();
    }
}
