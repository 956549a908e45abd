package br.com.fenrator.arenago;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import br.com.fenrator.arenago.dao.SQLiteManage;
import br.com.fenrator.arenago.servico.ArenaService;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import servidor.ServidorArena;

/**
 * Base of the tests that talk to the stand-in server: a fresh server per test, the device's NTP
 * setting pointed at it, and the session a login of the demo user leaves.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ComServidor {

    protected ServidorArena servidor;
    protected Application app;

    @Before
    public void iniciarServidor() {
        app = RuntimeEnvironment.getApplication();
        servidor = ServidorArena.iniciar();
        Settings.Global.putString(app.getContentResolver(), "ntp_server", "localhost:" + servidor.getPortaNtp());
        sessao().edit().putString("tokenURL", servidor.getCodigoEmpresa()).commit();
    }

    @After
    public void pararServidor() {
        servidor.parar();
    }

    protected SharedPreferences sessao() {
        return app.getSharedPreferences("sessao", 0);
    }

    /** The session a login of the demo user "tecnico" leaves. */
    protected void entrar() {
        sessao().edit().putString("idUsuario", "15").putString("chave", "c0ffee15")
                .putString("username", "Fulano de Tal").putString("patrimonio", "PAT-001")
                .putString("latitude", "-8.05").putString("longitude", "-34.9").commit();
    }

    /** A whole synchronisation, as ChamarWebService runs it. */
    protected void sincronizar() {
        new ArenaService(app).sincronizar(app, true);
    }

    protected SQLiteManage banco() {
        return new SQLiteManage(app).open();
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    protected static void esperar(BooleanSupplier condicao) {
        long fim = System.currentTimeMillis() + 20000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > fim) {
                throw new AssertionError("condição não atingida a tempo");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
