/*
 * Exercises the signature screen reached from the ENCERRAMENTO step of ChamadoEdit. Drawing a
 * stroke enables saving. Saving stores a jpg answer named after the activity and question, moves
 * the activity into progress and uploads the image, and the checklist then shows the item marked.
 * The @Before grants CAMERA, logs in and syncs, and one test revokes the permission to show that a
 * denial does not block saving. The last test adds a signature question to the per-equipment step
 * and saves it once for each listed asset.
 */
package br.com.fenrator.arenago.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import br.com.fenrator.arenago.ComServidor;
import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.domain.InteracaoMovelV3;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ChamadoInteracaoAssinaturaTest extends ComServidor {

    @Before
    public void dados() {
        // Granted up front so the screen does not stop to request it; the denial test overrides
        // this.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        entrar();
        sincronizar();
    }

    @Test
    public void assinaturaDesenhadaESalvaEEnviada() {
        ChamadoInteracaoAssinatura tela = abrir();
        assertEquals("Assinatura do cliente", ((TextView) tela.findViewById(R.id.signature_pad_description)).getText().toString());

        assinar(tela);
        tela.findViewById(R.id.save_button).performClick();

        InteracaoMovelV3 salva = salva("1001", "62");
        // The stored value is a file name built from activity id 1001 and question id 62, not the
        // image itself.
        assertEquals("1001_62.jpg", salva.getValor());
        assertEquals("Em Andamento", chamado("1001").getSituacao());
        JsonArray enviada = servidor.aguardar("enviarInteracao", 1, 20000).get(0).get(5).getAsJsonArray();
        assertEquals("62", enviada.get(1).getAsString());
        assertEquals("13", enviada.get(2).getAsString());
        // The non-empty array at position 7 of the sent payload shows that data travelled with the
        // answer, beyond the file name.
        assertTrue(enviada.get(7).getAsJsonArray().size() > 0);
        ChamadoInteracao lista = Robolectric.buildActivity(ChamadoInteracao.class, proxima(ChamadoInteracao.class)).setup().get();
        assertTrue(marcado(botao(lista, "Assinatura do cliente")));
    }

    @Test
    public void salvarSoComAssinatura() {
        ChamadoInteracaoAssinatura tela = abrir();
        // Save starts disabled and is enabled only once the pad holds a stroke; clearing disables
        // both save and clear again.
        assertFalse(tela.findViewById(R.id.save_button).isEnabled());

        assinar(tela);
        assertTrue(tela.findViewById(R.id.save_button).isEnabled());
        tela.findViewById(R.id.clear_button).performClick();

        assertFalse(tela.findViewById(R.id.save_button).isEnabled());
        assertFalse(tela.findViewById(R.id.clear_button).isEnabled());
    }

    @Test
    public void cameraNegadaAntesPedeDeNovoEAssinaturaSeSalva() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // With CAMERA denied and a rationale due, the screen asks again on opening, using request
        // code 1.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ChamadoInteracaoAssinatura tela = abrir();
        assertEquals(1, shadowOf(tela).getLastRequestedPermission().requestCode);
        // Answering that request with both CAMERA and storage denied still leaves signing and
        // saving working.
        tela.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assinar(tela);
        tela.findViewById(R.id.save_button).performClick();

        assertEquals("1001_62.jpg", salva("1001", "62").getValor());
    }

    @Test
    public void assinaturaDeEtapaAgrupadaFicaComCadaAtivo() {
        // Adds question 63, titled Assinatura do responsável, to the served interactions, then
        // syncs so the POR EQUIPAMENTO checklist lists it.
        servidor.getDados().getAsJsonArray("interacoes").add(JsonParser.parseString(
                "[63, 21, 13, \"Assinatura do responsável\", 3, 1, \"202501010000\", null, null]"));
        sincronizar();
        botao(abrirChamado("1001"), "POR EQUIPAMENTO").performClick();
        Intent ativos = proxima(ChamadoAtivoList.class);

        // Each pass rebuilds the asset list from the same intent and picks position 0, then 1,
        // signing once for each.
        for (int ativo = 0; ativo < 2; ativo++) {
            shadowOf(Robolectric.buildActivity(ChamadoAtivoList.class, ativos).setup().get().getListView()).performItemClick(ativo);
            botao(Robolectric.buildActivity(ChamadoInteracao.class, proxima(ChamadoInteracao.class)).setup().get(), "Assinatura do responsável").performClick();
            ChamadoInteracaoAssinatura tela = Robolectric.buildActivity(ChamadoInteracaoAssinatura.class, proxima(ChamadoInteracaoAssinatura.class)).setup().get();
            assinar(tela);
            tela.findViewById(R.id.save_button).performClick();
        }

        // Exactly one row per asset, 7 and 8, so an answer in a grouped step is kept per asset and
        // not shared between them.
        assertEquals("[7, 8]", linhas("select idAtivoEstacao from interacao where idInteracao = 63").toString());
    }

    /** A stroke across the pad, as a finger draws it. */
    private static void assinar(ChamadoInteracaoAssinatura tela) {
        View pad = tela.findViewById(R.id.signature_pad);
        // Every event shares the down time. Each move steps 15 px right and 5 px down every 20 ms,
        // for example i = 10 gives (160, 60) at 200 ms, and UP lands on that same point at 240 ms.
        long inicio = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio + 20 * i, MotionEvent.ACTION_MOVE, 10 + 15 * i, 10 + 5 * i, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio + 240, MotionEvent.ACTION_UP, 160, 60, 0));
    }

    /** ChamadoEdit, step "Encerramento", then its signature item. */
    private ChamadoInteracaoAssinatura abrir() {
        ChamadoEdit edit = abrirChamado("1001");
        botao(edit, "ENCERRAMENTO").performClick();
        ChamadoInteracao lista = Robolectric.buildActivity(ChamadoInteracao.class, proxima(ChamadoInteracao.class)).setup().get();
        botao(lista, "Assinatura do cliente").performClick();
        return Robolectric.buildActivity(ChamadoInteracaoAssinatura.class, proxima(ChamadoInteracaoAssinatura.class)).setup().get();
    }
}
