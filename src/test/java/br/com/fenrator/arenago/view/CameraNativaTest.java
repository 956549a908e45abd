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
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.core.content.FileProvider;
import br.com.fenrator.arenago.ComServidor;
import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.dao.SQLiteManage;
import br.com.fenrator.arenago.domain.ChamadoMovelV3;
import br.com.fenrator.arenago.domain.InteracaoMovelV3;
import com.google.gson.JsonArray;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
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
        // FileProvider keeps its roots in a static cache: drop the previous test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("com.exemplo.camera", "com.exemplo.camera.Captura");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(camera);
        IntentFilter filtro = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, filtro);
        entrar();
        sincronizar();
    }

    @Test
    public void fotoDaCameraSalvaEEnvia() throws Exception {
        CameraNativa tela = abrir("REGISTRO FOTOGRÁFICO", "Foto do painel");
        fotografar(tela);

        InteracaoMovelV3 salva = salva("50");
        assertEquals("1001_50.jpg", salva.getValor());
        assertTrue(salva.getArquivo().length > 0);
        assertEquals("Em Andamento", chamado().getSituacao());
        JsonArray enviada = servidor.aguardar("enviarInteracao", 1, 20000).get(0).get(5).getAsJsonArray();
        assertEquals("50", enviada.get(1).getAsString());
        assertEquals(salva.getArquivo().length, enviada.get(7).getAsJsonArray().size());
        ChamadoInteracao lista = Robolectric.buildActivity(ChamadoInteracao.class, proxima(ChamadoInteracao.class)).setup().get();
        assertTrue(marcado(botao(lista, "Foto do painel")));
    }

    @Test
    public void imagemDaGaleria() throws Exception {
        CameraNativa tela = abrir("REGISTRO FOTOGRÁFICO", "Imagem da galeria");
        Intent pedido = pedido(tela, Intent.ACTION_PICK);
        File imagem = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "IMG_0001.jpg");
        imagem.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(imagem)) {
            out.write(jpeg());
        }
        // CameraNativa names its copy after RingtoneManager's title, which needs a playable file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(imagem)), new ShadowMediaPlayer.MediaInfo());

        shadowOf(tela).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(imagem)));

        InteracaoMovelV3 salva = salva("51");
        assertEquals("1001_51.jpg", salva.getValor());
        JsonArray enviada = servidor.aguardar("enviarInteracao", 1, 20000).get(0).get(5).getAsJsonArray();
        assertEquals("51", enviada.get(1).getAsString());
        assertTrue(enviada.get(7).getAsJsonArray().size() > 0);
        assertTrue(enviada.get(14).getAsString().matches("\\d{12}"));
    }

    @Test
    public void fotoAdicionalPedeLegenda() throws Exception {
        CameraNativa tela = abrir("INSPEÇÃO", "Foto adicional");
        fotografar(tela);

        AlertDialog legenda = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Legenda da foto", shadowOf(legenda).getTitle().toString());
        legenda.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Preencha a legenda da foto", ShadowToast.getTextOfLatestToast());
        legenda = ShadowAlertDialog.getLatestAlertDialog();
        campo(legenda.getWindow().getDecorView()).setText("Painel elétrico");
        legenda.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        InteracaoMovelV3 salva = complementar("1");
        assertEquals("Painel elétrico", salva.getTitulo());
        assertEquals(20, salva.getIdBotao());
        JsonArray enviada = servidor.aguardar("enviarInteracao", 1, 20000).get(0).get(5).getAsJsonArray();
        assertEquals("Painel elétrico", enviada.get(11).getAsString());
        ChamadoInteracao lista = Robolectric.buildActivity(ChamadoInteracao.class, proxima(ChamadoInteracao.class)).setup().get();
        assertTrue(marcado(botao(lista, "Painel elétrico")));
    }

    @Test
    public void semFotoNadaESalvo() throws Exception {
        CameraNativa cancelada = abrir("REGISTRO FOTOGRÁFICO", "Foto do painel");
        shadowOf(cancelada).receiveResult(pedido(cancelada, MediaStore.ACTION_IMAGE_CAPTURE),
                Activity.RESULT_CANCELED, null);
        proxima(ChamadoInteracao.class);

        CameraNativa vazia = abrir("REGISTRO FOTOGRÁFICO", "Foto do painel");
        shadowOf(vazia).receiveResult(pedido(vazia, MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
        assertEquals("Falha ao salvar imagem. Tente novamente.", ShadowToast.getTextOfLatestToast());

        assertNull(salva("50").getValor());
        assertEquals("Aberto", chamado().getSituacao());
    }

    /** From ChamadoEdit: the step, then the item of its checklist. */
    private CameraNativa abrir(String etapa, String item) {
        SQLiteManage db = banco();
        int id = 0;
        for (ChamadoMovelV3 c : db.consultarChamadosComAtivos()) {
            if (c.getIdChamado().equals("1001")) {
                id = c.getId();
            }
        }
        db.close();
        ChamadoEdit edit = Robolectric.buildActivity(ChamadoEdit.class, new Intent(app, ChamadoEdit.class).putExtra("id", id)).setup().get();
        botao(edit, etapa).performClick();
        ChamadoInteracao lista = Robolectric.buildActivity(ChamadoInteracao.class, proxima(ChamadoInteracao.class)).setup().get();
        botao(lista, item).performClick();
        return Robolectric.buildActivity(CameraNativa.class, proxima(CameraNativa.class)).setup().get();
    }

    /** The camera app writes its picture to EXTRA_OUTPUT and answers RESULT_OK. */
    private void fotografar(CameraNativa tela) throws IOException {
        Intent pedido = pedido(tela, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri saida = pedido.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(saida)) {
            out.write(jpeg());
        }
        shadowOf(tela).receiveResult(pedido, Activity.RESULT_OK, null);
    }

    /** The request the screen made to another app (camera or gallery). */
    private static Intent pedido(Activity tela, String acao) {
        ShadowActivity.IntentForResult i;
        while ((i = shadowOf(tela).getNextStartedActivityForResult()) != null) {
            if (acao.equals(i.intent.getAction())) {
                return i.intent;
            }
        }
        throw new AssertionError("não pediu " + acao);
    }

    private static byte[] jpeg() throws IOException {
        BufferedImage imagem = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
        imagem.setRGB(10, 10, 0xFFFFFF);
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        ImageIO.write(imagem, "jpg", saida);
        return saida.toByteArray();
    }

    private InteracaoMovelV3 salva(String idInteracao) {
        SQLiteManage db = banco();
        try {
            return db.localizarInteracao(idInteracao, "1001");
        } finally {
            db.close();
        }
    }

    private InteracaoMovelV3 complementar(String idComplementar) {
        SQLiteManage db = banco();
        try {
            return db.localizarInteracaoComplementar(idComplementar, "1001");
        } finally {
            db.close();
        }
    }

    private ChamadoMovelV3 chamado() {
        SQLiteManage db = banco();
        try {
            return db.localizarChamadoPorIdChamado("1001");
        } finally {
            db.close();
        }
    }

    private static Intent proxima(Class<? extends Activity> tela) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(tela.getName())) {
                return i;
            }
        }
        throw new AssertionError("não abriu " + tela.getSimpleName());
    }

    private static Button botao(Activity tela, String texto) {
        for (View v : vistas(tela.getWindow().getDecorView())) {
            if (v instanceof Button && ((Button) v).getText().toString().equals(texto)) {
                return (Button) v;
            }
        }
        throw new AssertionError("sem botão " + texto);
    }

    private static EditText campo(View raiz) {
        for (View v : vistas(raiz)) {
            if (v instanceof EditText) {
                return (EditText) v;
            }
        }
        throw new AssertionError("sem campo");
    }

    private static List<View> vistas(View v) {
        List<View> r = new ArrayList<>();
        r.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                r.addAll(vistas(((ViewGroup) v).getChildAt(i)));
            }
        }
        return r;
    }

    private static boolean marcado(Button b) {
        return b.getCompoundDrawables()[2] != null
                && shadowOf(b.getCompoundDrawables()[2]).getCreatedFromResId() == R.drawable.checkverde;
    }
}
