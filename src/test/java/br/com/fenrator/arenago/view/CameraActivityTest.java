/*
 * With camera permission denied and a rationale due, taps the gate button on ChamadoFotoAntes to
 * reach CameraActivity and checks that it asks for the camera again. Back must then start
 * ChamadoInteracao with the ticket's local id.
 */
package br.com.fenrator.arenago.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import br.com.fenrator.arenago.ComServidor;
import br.com.fenrator.arenago.R;
import org.junit.Test;
import org.robolectric.Robolectric;

public class CameraActivityTest extends ComServidor {

    /** Camera denied once before: asked again; Back, with no camera open, leaves the screen. */
    @Test
    public void cameraNegadaPedeDeNovoEVoltaSemCamera() {
        entrar();
        sincronizar();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // Robolectric reports no rationale by default; setting it to true simulates a permission
        // refused once before.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        Intent fotos = new Intent(app, ChamadoFotoAntes.class).putExtra("id", idLocal("1001")).putExtra("idChamado", "1001")
                .putExtra("codigoTipoAtividade", "1").putExtra("fotoAntes", "").putExtra("atividade", "Corretiva");
        Robolectric.buildActivity(ChamadoFotoAntes.class, fotos).setup().get().findViewById(R.id.btn_portao_antes).performClick();

        CameraActivity tela = Robolectric.buildActivity(CameraActivity.class, proxima(CameraActivity.class)).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(tela).getLastRequestedPermission().requestedPermissions[0]);
        tela.onBackPressed();

        // The screen was opened with an int id, but here the id comes back as a string extra,
        // hence String.valueOf.
        assertEquals(String.valueOf(idLocal("1001")), proxima(ChamadoInteracao.class).getStringExtra("id"));
    }
}
