/*
 * Covers the photo step of a clock-in. PontoLancamento's confirm intent starts PontoFoto, which
 * asks for the camera. A returned picture saves one point with the intent's data, leaves it unsent
 * and goes back to HomePontoEscala. Once the paused AsyncTask executor runs, the point reaches the
 * server as enviarPonto and is marked sent. With no camera, or with a cancelled shot, nothing is
 * saved or sent.
 */
package br.com.fenrator.arenago.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import br.com.fenrator.arenago.ComServidor;
import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.domain.PontoDomain;
import br.com.fenrator.arenago.therad.InitTrueTime;
import com.google.gson.JsonArray;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class PontoFotoTest extends ComServidor {

    @Before
    public void esquecerCaminhosDoFileProvider() throws Exception {
        // FileProvider keeps its path strategies in a static cache, which would otherwise still
        // point at the files directory of an earlier test's application.
        limparCacheDoFileProvider();
    }

    @Test
    public void fotoSalvaOPontoQueEEnviadoEMarcado() throws Exception {
        entrar();
        new InitTrueTime(app).run();
        passadoOPrimeiroMinutoDoDia();
        escala("08:00", "12:00", "13:00", "18:00");
        Intent doLancamento = confirmarEntradaNoHorario();
        cameraInstalada();
        // Sending is held on a paused executor, so the saved but unsent state can be checked first
        // and the send released later with runAll.
        PausedExecutorService envio = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(envio);

        PontoFoto tela = Robolectric.buildActivity(PontoFoto.class, doLancamento).setup().get();
        byte[] rosto = jpeg();
        Intent camera = shadowOf(tela).getNextStartedActivityForResult().intent;
        Uri saida = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The EXTRA_OUTPUT Uri names the file PontoFoto reads back; the JPEG is written under that
        // last path segment in the pictures directory, as a camera app would write it.
        Files.write(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), saida.getLastPathSegment()).toPath(), rosto);
        // The result carries no data intent, so the picture can only come from the file written
        // above.
        shadowOf(tela).receiveResult(camera, Activity.RESULT_OK, null);

        List<PontoDomain> pontos = pontos();
        assertEquals(1, pontos.size());
        PontoDomain ponto = pontos.get(0);
        assertEquals(1, ponto.getTipoLancamento());
        assertEquals(doLancamento.getStringExtra("dataAutomatica"), ponto.getDataAutomatica());
        assertEquals("", ponto.getDataManual());
        // The timezone and offset pass through unchanged from the PontoLancamento intent, which
        // carries the same two values.
        assertEquals("America/Recife", ponto.getTimezone());
        assertEquals("-03:00", ponto.getTimeOffset());
        assertEquals("", ponto.getObservacao());
        assertArrayEquals(rosto, ponto.getFoto());
        assertEquals("-8.05", ponto.getLatitude());
        assertEquals("-34.9", ponto.getLongitude());
        assertEquals("c0ffee15", ponto.getChave());
        assertEquals("PAT-001", ponto.getPatrimonio());
        assertEquals(0, ponto.getEnviado());
        Intent volta = shadowOf(tela).getNextStartedActivity();
        assertEquals(HomePontoEscala.class.getName(), volta.getComponent().getClassName());
        assertTrue(tela.isFinishing());
        // checkverde marks the Entrada step as saved but not yet sent; after sending, the same
        // step shows checkall.
        assertEquals(R.drawable.checkverde, iconeDaEntrada(Robolectric.buildActivity(HomePontoEscala.class, volta).setup().get()));

        envio.runAll();
        // Slot 5 of the request is the payload, following the layout [comando, usuario, senha,
        // latitude, longitude, payload...]; in it, [1] is the type, [3] the automatic date and [7]
        // the photo as an array of numbers.
        JsonArray enviado = servidor.aguardar("enviarPonto", 1, 10000).get(0).get(5).getAsJsonArray();
        assertEquals(1, enviado.get(1).getAsInt());
        assertEquals(ponto.getDataAutomatica(), enviado.get(3).getAsString());
        assertArrayEquals(rosto, bytes(enviado.get(7).getAsJsonArray()));
        assertEquals(1, pontos().get(0).getEnviado());
        assertEquals(R.drawable.checkall, iconeDaEntrada(Robolectric.buildActivity(HomePontoEscala.class, volta).setup().get()));
    }

    @Test
    public void semFotoNadaESalvo() {
        entrar();
        new InitTrueTime(app).run();
        Intent doLancamento = confirmarEntradaNoHorario();

        // No camera has been set up yet, so PontoFoto goes straight back to HomePontoEscala and
        // finishes.
        PontoFoto semCamera = Robolectric.buildActivity(PontoFoto.class, doLancamento).setup().get();
        assertEquals(HomePontoEscala.class.getName(), shadowOf(semCamera).getNextStartedActivity().getComponent().getClassName());
        assertTrue(semCamera.isFinishing());

        cameraInstalada();
        PontoFoto cancelada = Robolectric.buildActivity(PontoFoto.class, doLancamento).setup().get();
        shadowOf(cancelada).receiveResult(shadowOf(cancelada).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(HomePontoEscala.class.getName(), shadowOf(cancelada).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cancelada.isFinishing());

        // Neither path leaves a point in the database or an enviarPonto request at the server.
        assertTrue(pontos().isEmpty());
        assertTrue(servidor.recebidos("enviarPonto").isEmpty());
    }

    /** The Entrada confirmed on schedule in PontoLancamento: the intent it starts PontoFoto with. */
    private Intent confirmarEntradaNoHorario() {
        // A difference of 0 keeps the point on schedule, so no motive is asked; type 1 is Entrada
        // Expediente, and an empty lancamentoAnterior means there is no earlier point.
        Intent intent = new Intent(app, PontoLancamento.class)
                .putExtra("diferencaHoraAtualEscala", 0)
                .putExtra("tipoLancamento", 1)
                .putExtra("lancamentoAnterior", "");
        PontoLancamento lancamento = Robolectric.buildActivity(PontoLancamento.class, intent).setup().get();
        lancamento.findViewById(R.id.btnConfirmaLancamento).performClick();
        return shadowOf(lancamento).getNextStartedActivity();
    }

    private List<PontoDomain> pontos() {
        return banco().listarPontos("10", "", 0, "");
    }

    private static int iconeDaEntrada(HomePontoEscala tela) {
        // The Entrada step is found by view id 1, and the icon on its right reflects the point's
        // saved or sent state.
        return iconeDireita(tela.findViewById(1));
    }

    /**
     * Each JSON number maps back to one byte in the same order; an empty array gives an empty
     * photo.
     */
    private static byte[] bytes(JsonArray numeros) {
        byte[] b = new byte[numeros.size()];
        for (int i = 0; i < b.length; i++) {
            b[i] = numeros.get(i).getAsByte();
        }
        return b;
    }
}
