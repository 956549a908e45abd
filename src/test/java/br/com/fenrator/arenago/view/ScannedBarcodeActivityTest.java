/*
 * Tests the QR screen without a real camera. ler uses reflection to reach the screen's
 * barcodeDetector, hands a Barcode straight to its processor, then idles the main looper so the UI
 * updates run. A code under the company's own subdomain carrying estacao or ativo shows the action
 * button, which opens ChamadoList with that id and the other one empty; any other code shows
 * "QRCODE inválido" followed by the code. The last test follows the camera permission request
 * through pause and resume.
 */
package br.com.fenrator.arenago.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import br.com.fenrator.arenago.ComServidor;
import br.com.fenrator.arenago.R;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import java.lang.reflect.Field;
import java.util.ArrayList;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

public class ScannedBarcodeActivityTest extends ComServidor {

    /** Hands the code to the screen's barcode processor, as the camera's detector would. */
    @SuppressWarnings("unchecked")
    private static void ler(ScannedBarcodeActivity tela, String codigo) throws Exception {
        Field campo = ScannedBarcodeActivity.class.getDeclaredField("barcodeDetector");
        campo.setAccessible(true);
        Object detector = campo.get(tela);
        Detector.Processor<Barcode> processador = null;
        // The processor sits in a private field of Detector and is picked by its type, not its
        // name; if no field matches, processador stays null and receiveDetections throws a
        // NullPointerException.
        for (Field f : Detector.class.getDeclaredFields()) {
            if (f.getType() == Detector.Processor.class) {
                f.setAccessible(true);
                processador = (Detector.Processor<Barcode>) f.get(detector);
            }
        }
        Barcode lido = new Barcode();
        lido.rawValue = codigo;
        lido.displayValue = codigo;
        SparseArray<Barcode> itens = new SparseArray<>();
        itens.put(0, lido);
        // The Detections carry no frame metadata and are flagged as coming from an operational
        // detector.
        processador.receiveDetections(new Detector.Detections<>(itens, null, true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void codigoDaEmpresaAbreAListaComOLocal() throws Exception {
        entrar();
        ScannedBarcodeActivity estacao = Robolectric.buildActivity(ScannedBarcodeActivity.class).setup().get();
        // The company code from the server is the subdomain, and the estacao query value becomes
        // idEstacao.
        ler(estacao, "https://" + servidor.getCodigoEmpresa() + ".empresa.example/qr?estacao=40");

        assertEquals(View.VISIBLE, estacao.findViewById(R.id.btnAction).getVisibility());
        estacao.findViewById(R.id.btnAction).performClick();
        Intent lista = shadowOf(estacao).getNextStartedActivity();
        assertEquals(ChamadoList.class.getName(), lista.getComponent().getClassName());
        assertEquals("40", lista.getStringExtra("idEstacao"));
        assertEquals("", lista.getStringExtra("idAtivo"));

        ScannedBarcodeActivity ativo = Robolectric.buildActivity(ScannedBarcodeActivity.class).setup().get();
        ler(ativo, "https://" + servidor.getCodigoEmpresa() + ".empresa.example/qr?ativo=7");
        ativo.findViewById(R.id.btnAction).performClick();
        lista = shadowOf(ativo).getNextStartedActivity();
        assertEquals("", lista.getStringExtra("idEstacao"));
        assertEquals("7", lista.getStringExtra("idAtivo"));
    }

    @Test
    public void codigoDeOutraEmpresaRecusado() throws Exception {
        entrar();
        ScannedBarcodeActivity tela = Robolectric.buildActivity(ScannedBarcodeActivity.class).setup().get();
        String codigo = "https://outra.empresa.example/qr?estacao=40";

        ler(tela, codigo);

        assertEquals("QRCODE inválido" + codigo, ((TextView) tela.findViewById(R.id.txtBarcodeValue)).getText().toString());
        assertEquals(View.INVISIBLE, tela.findViewById(R.id.btnAction).getVisibility());

        ScannedBarcodeActivity semId = Robolectric.buildActivity(ScannedBarcodeActivity.class).setup().get();
        // The host is right but there is no estacao or ativo in the query, so this code is refused
        // as well.
        codigo = "https://" + servidor.getCodigoEmpresa() + ".empresa.example/qr";
        ler(semId, codigo);
        assertEquals("QRCODE inválido" + codigo, ((TextView) semId.findViewById(R.id.txtBarcodeValue)).getText().toString());
        assertEquals(View.INVISIBLE, semId.findViewById(R.id.btnAction).getVisibility());
    }

    @Test
    public void cameraPermitidaNoPedidoAbreAPrevia() throws Exception {
        entrar();
        // The permission is denied first, so the screen has to ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo traseira = new Camera.CameraInfo();
        traseira.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // One back-facing camera with id 0 is registered so that CameraSource can open it; the
        // registration is cleared at the end of the test.
        ShadowCamera.addCameraInfo(0, traseira);
        ActivityController<ScannedBarcodeActivity> controle = Robolectric.buildActivity(ScannedBarcodeActivity.class).setup();
        ScannedBarcodeActivity tela = controle.get();
        superficieCriada(tela);
        assertEquals(Manifest.permission.CAMERA, shadowOf(tela).getLastRequestedPermission().requestedPermissions[0]);

        // The system's question covers the screen while the user answers; the surface stays.
        controle.pause();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The request code and a granted result are passed in directly, as the system would after
        // the user answers.
        tela.onRequestPermissionsResult(201, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        controle.resume();
        shadowOf(Looper.getMainLooper()).idle();

        // Only a screen made anew gets a new surface.
        assertNotSame(tela, controle.get());
        // The recreated screen needs its own surface callback before its camera source starts.
        superficieCriada(controle.get());
        Field fonte = ScannedBarcodeActivity.class.getDeclaredField("cameraSource");
        fonte.setAccessible(true);
        // A non-null preview size shows that the camera source was started on the new surface.
        assertNotNull(((CameraSource) fonte.get(controle.get())).getPreviewSize());
        controle.pause();
        ShadowCamera.clearCameraInfo();
    }

    /** The system made the screen's surface. */
    private static void superficieCriada(ScannedBarcodeActivity tela) {
        SurfaceView superficie = tela.findViewById(R.id.surfaceView);
        // The callbacks are copied before the loop, so a callback that adds or removes callbacks
        // cannot break the iteration.
        for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf(superficie).getFakeSurfaceHolder().getCallbacks())) {
            c.surfaceCreated(superficie.getHolder());
        }
    }
}
