package br.com.fenrator.arenago.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;
import br.com.fenrator.arenago.ComServidor;
import br.com.fenrator.arenago.R;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import java.lang.reflect.Field;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ScannedBarcodeActivityTest extends ComServidor {

    /** Hands the code to the screen's barcode processor, as the camera's detector would. */
    @SuppressWarnings("unchecked")
    private static void ler(ScannedBarcodeActivity tela, String codigo) throws Exception {
        Field campo = ScannedBarcodeActivity.class.getDeclaredField("barcodeDetector");
        campo.setAccessible(true);
        Object detector = campo.get(tela);
        Detector.Processor<Barcode> processador = null;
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
        processador.receiveDetections(new Detector.Detections<>(itens, null, true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void codigoDaEmpresaAbreAListaComOLocal() throws Exception {
        entrar();
        ScannedBarcodeActivity estacao = Robolectric.buildActivity(ScannedBarcodeActivity.class).setup().get();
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
    }
}
