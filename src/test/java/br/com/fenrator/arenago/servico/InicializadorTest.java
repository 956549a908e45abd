/*
 * Sends the boot broadcast twice. With no idUsuario in the "sessao" preferences nothing may start,
 * and once idUsuario is stored the boot must start BackgroundService.
 */
package br.com.fenrator.arenago.servico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InicializadorTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootIniciaORastreamentoSoComUsuarioNaSessao() {
        ligarAparelho();
        assertNull(shadowOf(app).getNextStartedService());

        // commit() writes at once, so the receiver sees the user on the very next boot.
        app.getSharedPreferences("sessao", 0).edit().putString("idUsuario", "15").commit();
        ligarAparelho();
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** The system's boot broadcast, delivered to the receivers the manifest declares. */
    private void ligarAparelho() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Delivery is queued on the main looper; idling it runs the receivers before the
        // assertions read the started service.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
