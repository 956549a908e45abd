/*
 * Walks CameraNativa's photo flow against the test server: open ticket 1001 from ChamadoEdit, pick
 * a step and checklist item, then answer the camera or gallery request the screen made. Tests
 * check the stored interaction and its bytes, the ticket turning Em Andamento, the enviarInteracao
 * upload, captions for extra photos, cancelled or empty results, denied permission, per-asset
 * photos, and an item replaced by a sync while its list was open. Each test starts with camera
 * permission granted, a camera app installed, the user signed in and data synced.
 */
package br.com.fenrator.arenago.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import br.com.fenrator.arenago.ComServidor;
import br.com.fenrator.arenago.dao.SQLiteManage;
import br.com.fenrator.arenago.domain.InteracaoMovelV3;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

@Config(shadows = CameraNativaTest.PreviaNaoDecodificada.class)
public class CameraNativaTest extends ComServidor {

    /**
     * Robolectric's graphics cannot decode a file into an ImageView (its ImageDecoder gives no
     * decoder for a file descriptor and ImageView.setImageURI throws): the preview is left empty.
     */
    @Implements(ImageView.class)
    public static class PreviaNaoDecodificada extends ShadowView {
        @Implementation
        protected void setImageURI(Uri uri) {
        }
    }

    @Before
    public void aparelhoComCamera() throws Exception {
        limparCacheDoFileProvider();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        cameraInstalada();
        entrar();
        sincronizar();
    }

    @Test
    public void fotoDaCameraSalvaEEnvia() throws Exception {
        CameraNativa tela = abrir("REGISTRO FOTOGRÁFICO", "Foto do painel");
        fotografar(tela);

        InteracaoMovelV3 salva = salva("1001", "50");
        // The name is idChamado_idInteracao.jpg: ticket 1001 and interaction 50 give 1001_50.jpg.
        assertEquals("1001_50.jpg", salva.getValor());
        assertTrue(salva.getArquivo().length > 0);
        // Saving the first photo moves the ticket from Aberto, which stays when nothing is saved,
        // to Em Andamento.
        assertEquals("Em Andamento", chamado("1001").getSituacao());
        JsonArray enviada = servidor.aguardar("enviarInteracao", 1, 20000).get(0).get(5).getAsJsonArray();
        assertEquals("50", enviada.get(1).getAsString());
        // The upload carries the interaction id at position 1 and the image at position 7, as an
        // array as long as the stored bytes.
        assertEquals(salva.getArquivo().length, enviada.get(7).getAsJsonArray().size());
        // After saving, the screen starts ChamadoInteracao; building that screen from the same
        // intent shows the item marked done.
        ChamadoInteracao lista = Robolectric.buildActivity(ChamadoInteracao.class, proxima(ChamadoInteracao.class)).setup().get();
        assertTrue(marcado(botao(lista, "Foto do painel")));
    }

    @Test
    public void imagemDaGaleria() throws Exception {
        CameraNativa tela = abrir("REGISTRO FOTOGRÁFICO", "Imagem da galeria");
        Intent pedido = pedido(tela, Intent.ACTION_PICK);
        // The image is written to the public DCIM folder so the result carries a file URI with a
        // real path.
        File imagem = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "IMG_0001.jpg");
        imagem.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(imagem)) {
            out.write(jpeg());
        }
        // CameraNativa names its copy after RingtoneManager's title, which needs a playable file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(imagem)), new ShadowMediaPlayer.MediaInfo());

        shadowOf(tela).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(imagem)));

        InteracaoMovelV3 salva = salva("1001", "51");
        // The same naming rule applies with interaction 51, whatever the source file was called.
        assertEquals("1001_51.jpg", salva.getValor());
        JsonArray enviada = servidor.aguardar("enviarInteracao", 1, 20000).get(0).get(5).getAsJsonArray();
        assertEquals("51", enviada.get(1).getAsString());
        assertTrue(enviada.get(7).getAsJsonArray().size() > 0);
        // Position 14 must be exactly twelve digits.
        assertTrue(enviada.get(14).getAsString().matches("\\d{12}"));
    }

    @Test
    public void fotoAdicionalPedeLegenda() throws Exception {
        // This item leads to a caption dialog after the shot instead of saving straight away.
        CameraNativa tela = abrir("INSPEÇÃO", "Foto adicional");
        fotografar(tela);

        AlertDialog legenda = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Legenda da foto", shadowOf(legenda).getTitle().toString());
        // The first press comes with an empty caption, so the dialog must refuse and show a
        // warning toast.
        legenda.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the toast and any replacement dialog post before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Preencha a legenda da foto", ShadowToast.getTextOfLatestToast());
        // Read again instead of reusing the first reference, so the check holds whether the same
        // dialog stays or a new one replaces it.
        legenda = ShadowAlertDialog.getLatestAlertDialog();
        campo(legenda.getWindow().getDecorView()).setText("Painel elétrico");
        legenda.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The captioned photo is stored as complementary interaction 1 of ticket 1001, under
        // button 20.
        InteracaoMovelV3 salva = complementar("1");
        assertEquals("Painel elétrico", salva.getTitulo());
        assertEquals(20, salva.getIdBotao());
        JsonArray enviada = servidor.aguardar("enviarInteracao", 1, 20000).get(0).get(5).getAsJsonArray();
        // The caption travels at position 11 of the upload.
        assertEquals("Painel elétrico", enviada.get(11).getAsString());
        ChamadoInteracao lista = Robolectric.buildActivity(ChamadoInteracao.class, proxima(ChamadoInteracao.class)).setup().get();
        // The list then shows a button labelled with the caption itself.
        assertTrue(marcado(botao(lista, "Painel elétrico")));
    }

    @Test
    public void semFotoNadaESalvo() throws Exception {
        CameraNativa cancelada = abrir("REGISTRO FOTOGRÁFICO", "Foto do painel");
        // A cancelled answer with no data only returns to ChamadoInteracao.
        shadowOf(cancelada).receiveResult(pedido(cancelada, MediaStore.ACTION_IMAGE_CAPTURE),
                Activity.RESULT_CANCELED, null);
        proxima(ChamadoInteracao.class);

        CameraNativa vazia = abrir("REGISTRO FOTOGRÁFICO", "Foto do painel");
        // RESULT_OK with nothing written to EXTRA_OUTPUT: the save fails and shows a toast.
        shadowOf(vazia).receiveResult(pedido(vazia, MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
        assertEquals("Falha ao salvar imagem. Tente novamente.", ShadowToast.getTextOfLatestToast());

        // Neither attempt stored a value for interaction 50, and the ticket stays Aberto.
        assertNull(salva("1001", "50").getValor());
        assertEquals("Aberto", chamado("1001").getSituacao());
    }

    @Test
    public void cameraNegadaPedeDeNovoEVoltaALista() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        CameraNativa tela = abrir("REGISTRO FOTOGRÁFICO", "Foto do painel");
        // The request code 1 asked here is the one answered below, with both camera and storage
        // denied.
        assertEquals(1, shadowOf(tela).getLastRequestedPermission().requestCode);

        tela.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        // Denying both permissions sends the user back to ChamadoInteracao for ticket 1001.
        Intent seguinte = shadowOf(tela).getNextStartedActivity();
        assertEquals(new ComponentName(app, ChamadoInteracao.class), seguinte.getComponent());
        assertEquals("1001", seguinte.getStringExtra("idChamado"));
    }

    @Test
    public void imagemDaGaleriaSemCaminhoVoltaComAviso() {
        CameraNativa tela = abrir("REGISTRO FOTOGRÁFICO", "Imagem da galeria");
        Intent pedido = pedido(tela, Intent.ACTION_PICK);
        // A gallery that keeps its images in the cloud gives no file path.
        Uri imagem = Uri.parse("content://com.exemplo.fotos/imagem/1");
        // The fake cursor answers every column with index 0 and a null string, so looking up the
        // image's path yields null.
        shadowOf(app.getContentResolver()).setCursor(imagem, new BaseCursor() {
            @Override public int getColumnIndexOrThrow(String coluna) { return 0; }
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int coluna) { return null; }
            @Override public void close() { }
        });

        shadowOf(tela).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(imagem));

        assertEquals("Falha ao salvar imagem. Tente novamente.", ShadowToast.getTextOfLatestToast());
        // The screen still returns to the list, and interaction 51 keeps no value.
        proxima(ChamadoInteracao.class);
        assertNull(salva("1001", "51").getValor());
    }

    @Test
    public void fotoDeEtapaAgrupadaFicaComCadaAtivo() throws Exception {
        // A server row for interaction 52, Foto do equipamento, is added and synced so each
        // asset's checklist offers it.
        servidor.getDados().getAsJsonArray("interacoes").add(JsonParser.parseString(
                "[52, 21, 1, \"Foto do equipamento\", 3, 1, \"202501010000\", null, null]"));
        sincronizar();
        botao(abrirChamado("1001"), "POR EQUIPAMENTO").performClick();
        Intent ativos = proxima(ChamadoAtivoList.class);

        for (int ativo = 0; ativo < 2; ativo++) {
            // Each round rebuilds the asset list from the same intent and taps row 0, then row 1.
            shadowOf(Robolectric.buildActivity(ChamadoAtivoList.class, ativos).setup().get().getListView()).performItemClick(ativo);
            botao(Robolectric.buildActivity(ChamadoInteracao.class, proxima(ChamadoInteracao.class)).setup().get(), "Foto do equipamento").performClick();
            fotografar(Robolectric.buildActivity(CameraNativa.class, proxima(CameraNativa.class)).setup().get());
        }

        // Each asset gets its own row and its own file: 7 and 8 give 1001_52_7.jpg and
        // 1001_52_8.jpg.
        assertEquals("[7|1001_52_7.jpg, 8|1001_52_8.jpg]", linhas("select idAtivoEstacao, valor from interacao where idInteracao = 52").toString());
    }

    @Test
    public void perguntaRetiradaEnquantoAListaEstavaAbertaVolta() {
        botao(abrirChamado("1001"), "REGISTRO FOTOGRÁFICO").performClick();
        botao(Robolectric.buildActivity(ChamadoInteracao.class, proxima(ChamadoInteracao.class)).setup().get(), "Foto do painel").performClick();
        // While the item's list is open, the server's entry at index 9 is replaced by a new row
        // for interaction 50 and synced again.
        servidor.getDados().getAsJsonArray("interacoes").set(9, JsonParser.parseString(
                "[50, 22, 1, \"Foto do painel\", 1, 0, \"202502010800\", null, null]"));
        sincronizar();

        CameraNativa tela = Robolectric.buildActivity(CameraNativa.class, proxima(CameraNativa.class)).setup().get();

        // The camera screen opened for the old item finishes during setup instead of asking for a
        // photo, and it starts ChamadoList.
        assertTrue(tela.isFinishing());
        proxima(ChamadoList.class);
    }

    /** From ChamadoEdit: the step, then the item of its checklist. */
    private CameraNativa abrir(String etapa, String item) {
        ChamadoEdit edit = abrirChamado("1001");
        botao(edit, etapa).performClick();
        ChamadoInteracao lista = Robolectric.buildActivity(ChamadoInteracao.class, proxima(ChamadoInteracao.class)).setup().get();
        botao(lista, item).performClick();
        // Each screen is built from the intent its predecessor started, as real navigation would
        // do.
        return Robolectric.buildActivity(CameraNativa.class, proxima(CameraNativa.class)).setup().get();
    }

    /** The camera app writes its picture to EXTRA_OUTPUT and answers RESULT_OK. */
    private void fotografar(CameraNativa tela) throws IOException {
        Intent pedido = pedido(tela, MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT is the content URI the screen made for the camera; writing a JPEG through
        // the content resolver plays the camera's part, so the result needs no data.
        Uri saida = pedido.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(saida)) {
            out.write(jpeg());
        }
        shadowOf(tela).receiveResult(pedido, Activity.RESULT_OK, null);
    }

    /** The request the screen made to another app (camera or gallery). */
    private static Intent pedido(Activity tela, String acao) {
        ShadowActivity.IntentForResult i;
        // Drains the started-for-result queue until an entry with the wanted action appears; every
        // call removes an entry, so a second search for the same action fails.
        while ((i = shadowOf(tela).getNextStartedActivityForResult()) != null) {
            if (acao.equals(i.intent.getAction())) {
                return i.intent;
            }
        }
        throw new AssertionError("não pediu " + acao);
    }

    private InteracaoMovelV3 complementar(String idComplementar) {
        SQLiteManage db = banco();
        try {
            // The database handle is closed even when the lookup throws.
            return db.localizarInteracaoComplementar(idComplementar, "1001");
        } finally {
            db.close();
        }
    }
}
