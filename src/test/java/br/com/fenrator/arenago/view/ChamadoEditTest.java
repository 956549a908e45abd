/*
 * Covers the ChamadoEdit detail screen for activities that come from the server. It checks the
 * header fields, the read receipt and travel start sent to the test server, step buttons gated by
 * order, the map intent, the problem photo download and the report PDF flow. Every test except the
 * missing-activity one goes through abrir, which logs in, syncs, resolves the local id and clears
 * the activities started during setup. Server effects arrive asynchronously, so they are awaited
 * with servidor.aguardar and esperar before the local sync flags are checked.
 */
package br.com.fenrator.arenago.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import br.com.fenrator.arenago.ComServidor;
import br.com.fenrator.arenago.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.github.barteksc.pdfviewer.PDFView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ChamadoEditTest extends ComServidor {

    /**
     * Local row id of the opened activity, set by abrir and used with chamado(id) to reread the
     * row after the screen acts on it.
     */
    private int id;

    /**
     * The screen as ChamadoList opens it after a sync (extra "id" = the row's local id, an int);
     * its own request to ignore battery optimisations is left out.
     */
    private ChamadoEdit abrir(String idChamado) {
        entrar();
        sincronizar();
        id = idLocal(idChamado);
        Intent intent = new Intent(app, ChamadoEdit.class).putExtra("id", id);
        ChamadoEdit tela = Robolectric.buildActivity(ChamadoEdit.class, intent).setup().get();
        // Without this, the first started-activity assertion in a test would see what setup
        // launched instead of what the test's own click launched.
        shadowOf(tela).clearNextStartedActivities();
        return tela;
    }

    @Test
    public void mostraAAtividadeMarcaLidaEListaAsEtapas() {
        ChamadoEdit tela = abrir("1001");

        assertEquals("Atividade 1001", tela.getTitle().toString());
        assertEquals("Manutenção Corretiva", texto(tela, R.id.tvIdAtividadeValor));
        assertEquals("31/12/2030 18:00", texto(tela, R.id.tvAgendamentoValor));
        assertEquals("Estação A", texto(tela, R.id.tvEstacaoValor));
        assertEquals("Bombas com ruído", texto(tela, R.id.tvObsValor));
        assertEquals("Contrato X", texto(tela, R.id.tvContratoValor));
        assertEquals(View.GONE, tela.findViewById(R.id.btnFotoProblema).getVisibility());
        assertEquals(R.drawable.aberto, imagem(tela, R.id.iconAndamento));

        // Opening the screen alone sends the read receipt. The payload sits at position 5 of the
        // recorded request, and its first entry is the activity id.
        JsonArray lido = servidor.aguardar("enviarChamadoLido", 1, 20000).get(0).get(5).getAsJsonArray();
        assertEquals("1001", lido.get(0).getAsString());
        // The checkall icon appears only after the server's reply, which is why the wait comes
        // before the lidoSincronizado check.
        esperar(() -> imagem(tela, R.id.checkLido) == R.drawable.checkall);
        assertEquals(1, chamado(id).getLidoSincronizado());

        etapasLivresSemMarca(tela);
    }

    @Test
    public void etapasEmOrdemSoLiberamAposAAnterior() {
        etapasEmOrdemComInspecaoFeita();

        ChamadoEdit tela = abrir("1001");

        // The assertions trace the gating. INSPEÇÃO is checked, POR EQUIPAMENTO is open with no
        // icon yet, and every later step, including NA and ENCERRAMENTO, stays locked.
        assertEquals(R.drawable.em_andamento, imagem(tela, R.id.iconAndamento));
        assertEquals(R.drawable.checkverde, iconeDireita(botaoDaEtapa(tela, "INSPEÇÃO")));
        assertTrue(botaoDaEtapa(tela, "POR EQUIPAMENTO").isClickable());
        assertEquals(0, iconeDireita(botaoDaEtapa(tela, "POR EQUIPAMENTO")));
        assertFalse(botaoDaEtapa(tela, "REGISTRO FOTOGRÁFICO").isClickable());
        assertFalse(botaoDaEtapa(tela, "NA").isClickable());
        assertFalse(botaoDaEtapa(tela, "ENCERRAMENTO").isClickable());
    }

    @Test
    public void modeloRetiradoNoServidorMantemAsEtapas() {
        // Sets position 4 of the first served model to 0. After the sync, INSPEÇÃO remains
        // clickable, so the activity's steps survive that change.
        servidor.getDados().getAsJsonArray("modelos").get(0).getAsJsonArray().set(4, new JsonPrimitive(0));

        ChamadoEdit tela = abrir("1001");

        assertTrue(botaoDaEtapa(tela, "INSPEÇÃO").isClickable());
    }

    @Test
    public void atividadeInexistenteVoltaALista() {
        entrar();
        // Local id 99 matches no row. create() is enough, because the screen toasts, starts
        // ChamadoList and finishes while being created.
        ChamadoEdit tela = Robolectric.buildActivity(ChamadoEdit.class, new Intent(app, ChamadoEdit.class).putExtra("id", 99)).create().get();

        assertEquals("Atividade Encerrada", ShadowToast.getTextOfLatestToast());
        assertEquals(ChamadoList.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tela.isFinishing());
    }

    @Test
    public void deslocamentoGravadoEnviadoEMarcado() {
        ChamadoEdit tela = abrir("1001");
        Button deslocamento = tela.findViewById(R.id.btnDeslocamento);

        deslocamento.performClick();

        // Travel start is stored locally and the button locks. The server then receives the
        // activity id with the station coordinates at positions 2 and 3.
        assertNotNull(chamado(id).getDataInicioDeslocamento());
        assertFalse(deslocamento.isClickable());
        JsonArray enviado = servidor.aguardar("enviarChamadosEmDeslocamento", 1, 20000).get(0).get(5).getAsJsonArray().get(0).getAsJsonArray();
        assertEquals("1001", enviado.get(0).getAsString());
        assertEquals("-8.05", enviado.get(2).getAsString());
        assertEquals("-34.9", enviado.get(3).getAsString());
        // As with the read receipt, the checkall icon and the deslocamentoSincronizado flag follow
        // the server's reply.
        esperar(() -> iconeDireita(deslocamento) == R.drawable.checkall);
        assertEquals(1, chamado(id).getDeslocamentoSincronizado());
    }

    @Test
    public void mapaAbreAEstacao() {
        ChamadoEdit tela = abrir("1001");

        tela.findViewById(R.id.btnMapa).performClick();

        Intent mapa = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mapa.getAction());
        // The station's coordinates go into the query of a geo URI anchored at 0,0, so any map app
        // can take the ACTION_VIEW.
        assertEquals("geo:0,0?q=-8.05,-34.9", mapa.getDataString());
    }

    @Test
    public void fotoDoProblemaBaixadaDoServidor() {
        ChamadoEdit tela = abrir("1002");

        tela.findViewById(R.id.btnFotoProblema).performClick();

        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Foto do Problema", shadowOf(dialogo).getTitle().toString());
        PhotoView foto = dialogo.findViewById(R.id.imgFotoAntes2);
        esperar(() -> foto.getDrawable() != null);
        // A width of 64 matches the bitmap the test server serves, so the dialog shows the
        // downloaded image and not a placeholder drawable.
        assertEquals(64, ((BitmapDrawable) foto.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void relatorioAbertoQuandoOServidorTem() {
        ChamadoEdit tela = abrir("1001");

        tela.findViewById(R.id.btnRelatorio).performClick();

        // A progress dialog stays up while the report request runs, and it is dismissed before
        // RelatorioActivity starts.
        ProgressDialog aguarde = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Aguarde...", shadowOf(aguarde).getMessage().toString());
        esperar(() -> shadowOf(tela).peekNextStartedActivity() != null);
        assertFalse(aguarde.isShowing());
        Intent relatorio = shadowOf(tela).getNextStartedActivity();
        assertEquals(RelatorioActivity.class.getName(), relatorio.getComponent().getClassName());
        // The PDF bytes travel inside the intent extra, and their %PDF header shows the server's
        // file reached the screen.
        assertEquals("%PDF", new String(relatorio.getByteArrayExtra("pdfBytes"), 0, 4));
        assertEquals("1001", servidor.recebidos("consultarUltimoRelatorioChamado").get(0).get(5).getAsString());
        // Opening the report screen with that same intent must not finish it, and it must lay out
        // a PDFView.
        RelatorioActivity pdf = Robolectric.buildActivity(RelatorioActivity.class, relatorio).setup().get();
        assertFalse(pdf.isFinishing());
        assertEquals(PDFView.class, pdf.findViewById(R.id.pdfView).getClass());
    }

    @Test
    public void relatorioIndisponivelAvisado() {
        servidor.getDados().remove("relatorioPdf"); // the server answers with no report
        ChamadoEdit tela = abrir("1001");

        tela.findViewById(R.id.btnRelatorio).performClick();

        esperar(() -> "Relatório não disponível.".equals(ShadowToast.getTextOfLatestToast()));
        // With no report on the server, only the toast appears and no screen is started.
        assertEquals(null, shadowOf(tela).getNextStartedActivity());
    }
}
