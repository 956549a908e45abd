/*
 * Two unrelated static helpers: a random id for notifications and the storing of the push
 * registration token.
 */
package br.com.fenrator.arenago.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public class AndroidSystemUtil {

    private static final Random RANDOM = new Random();

    /**
     * A random positive id, so notifications do not replace each other.
     */
    public static int randInt() {
        // nextInt(MAX_VALUE - 1) gives 0 to MAX_VALUE - 2, and adding 1 gives 1 to MAX_VALUE - 1,
        // so the id is never 0 or negative. Ids can still repeat by chance.
        return RANDOM.nextInt(Integer.MAX_VALUE - 1) + 1;
    }

    /**
     * Keeps the push registration token in the session (key regId).
     */
    public static void storeRegistrationId(Context contexto, String token) {
        SharedPreferences.Editor editor = contexto.getSharedPreferences("sessao", Context.MODE_PRIVATE).edit();
        editor.putString("regId", token);
        // commit blocks until the write finishes, so the token is stored before this method
        // returns.
        editor.commit();
    }
}
