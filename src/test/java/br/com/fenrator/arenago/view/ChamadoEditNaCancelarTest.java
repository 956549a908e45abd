/*
 * Drives ChamadoEdit against the test server through two flows. The first marks a whole step NA,
 * which must save NA answers, keep the activity in progress and unlock the next step. The second
 * is the options-menu cancel, whose result depends on whether the activity exists only on the
 * device or has already been synced. Each test is logged in by the @Before hook, syncs, seeds the
 * local database where needed, then opens the screen and checks both the SQLite rows and what the
 * server received. The static cancelar helper holds the menu-and-confirm sequence shared by the
 * cancel tests.
 */
package br.com.fenrator.arenago.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.Button;
import br.com.fenrator.arenago.ComServidor;
import br.com.fenrator.arenago.dao.SQLiteManage;
import br.com.fenrator.arenago.domain.ChamadoMovelV3;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** ChamadoEdit: NA for a whole step and "Cancelar atividade". */
public class ChamadoEditNaCancelarTest extends ComServidor {

    @Before
    public void logado() {
        entrar();
    }

    @Test
    public void naDaEtapaSalvaNaMarcaEDesbloqueiaAProxima() {
        // Model 10 served with its steps in mandatory order.
        ((JsonArray) servidor.getDados().getAsJsonArray("modelos").get(0)).set(7, new JsonPrimitive(1));
        sincronizar();
        SQLiteManage db = banco();
        // Seeds answers for steps 20 and 21 and a single answer, to question 50, for step 22. Step
        // 22 is left incomplete, so ENCERRAMENTO is still locked when the screen opens.
        int[][] anteriores = {{30, 4, 20}, {31, 2, 20}, {32, 3, 20}, {33, 9, 20}, {34, 11, 20}, {35, 15, 20},
                {36, 8, 20}, {40, 7, 21}, {41, 2, 21}, {50, 1, 22}};
        for (int[] r : anteriores) {
            db.salvarInteracao(resposta("1002", r[0], r[1], r[2], 0, "1"), "10");
        }
        // Closed before the screen opens; every later database check reopens a fresh handle
        // through banco().
        db.close();
        ChamadoEdit edit = abrirChamado("1002");
        Button encerramento = botao(edit, "ENCERRAMENTO");
        assertFalse(encerramento.isClickable());

        // The NA button is looked up by its computed view id, not by its label.
        Button na = (Button) edit.findViewById(2 + 200);
        na.performClick();

        // Both questions of step 22 read NA afterwards. Question 50, which already held an answer,
        // is overwritten and 51 is created, so the step query below counts 2 rows, not 3.
        assertEquals("NA", salva("1002", "50").getValor());
        assertEquals("NA", salva("1002", "51").getValor());
        db = banco();
        assertEquals(2, db.consultarInteracao("22", "1002", "").size());
        // NA on a step does not close the activity; its situation stays Em Andamento.
        assertEquals("Em Andamento", db.localizarChamadoPorIdChamado("1002").getSituacao());
        db.close();
        assertTrue(marcado(na));
        assertFalse(na.isClickable());
        assertTrue(encerramento.isClickable());
        // A freshly opened screen shows REGISTRO FOTOGRÁFICO marked too, so the NA state is read
        // back from storage and not only drawn on the live button.
        assertTrue(marcado(botao(abrirChamado("1002"), "REGISTRO FOTOGRÁFICO")));
    }

    @Test
    public void cancelarAtividadeCriadaNoAparelhoApaga() {
        sincronizar();
        // Creates an activity on the device and opens it by its local row id.
        long id = atividadeDoAparelho("Portão 3", null);
        ChamadoEdit edit = abrirPorId(id);

        // Declining the confirmation changes nothing: the row is still Aberto and can be cancelled
        // again on the same screen.
        cancelar(edit, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Aberto", chamado(id).getSituacao());
        cancelar(edit, AlertDialog.BUTTON_POSITIVE);

        assertEquals("Atividade Cancelada", ShadowToast.getTextOfLatestToast());
        // Accepting on an unsent activity deletes the row outright and sends the user to
        // ChamadoList.
        assertNull(chamado(id));
        proxima(ChamadoList.class);
    }

    @Test
    public void atividadeJaEnviadaFicaCanceladaSemEnvio() {
        sincronizar();
        // An activity that came from the server offers no cancel item, because menu item 1 is
        // absent.
        assertNull(shadowOf(abrirChamado("1001")).getOptionsMenu().findItem(1));
        long id = atividadeDoAparelho("Portão 3", null);
        // The second sync uploads the device activity, which then carries the server id 5001.
        sincronizar();
        assertEquals("5001", chamado(id).getIdChamado());

        cancelar(abrirPorId(id), AlertDialog.BUTTON_POSITIVE);

        assertEquals("Atividade Cancelada", ShadowToast.getTextOfLatestToast());
        // Once the activity has been sent, cancelling keeps the row as Cancelado instead of
        // deleting it, and the row leaves the active list.
        assertEquals("Cancelado", chamado(id).getSituacao());
        SQLiteManage db = banco();
        for (ChamadoMovelV3 c : db.consultarChamadosComAtivos()) {
            assertFalse(c.getIdChamado().equals("5001"));
        }
        db.close();
        // A later sync must not report the activity as closed: the server keeps 5001 Aberto and
        // the local row stays Cancelado.
        sincronizar();
        assertTrue(servidor.recebidos("enviarChamadosEncerrados").isEmpty());
        assertEquals("Aberto", servidor.chamado("5001").get("situacao").getAsString());
        assertEquals("Cancelado", chamado(id).getSituacao());
    }

    /** Options menu "Cancelar atividade", then the given answer to the confirmation. */
    static void cancelar(ChamadoEdit edit, int resposta) {
        // Both the menu title and the dialog title are asserted before the click, so a changed
        // item id or wording fails here. Idling the main looper then runs whatever the dialog
        // button posted.
        Menu menu = shadowOf(edit).getOptionsMenu();
        assertEquals("Cancelar atividade", menu.findItem(1).getTitle().toString());
        edit.onOptionsItemSelected(menu.findItem(1));
        AlertDialog confirmacao = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deseja realmente cancelar esta atividade?", shadowOf(confirmacao).getTitle().toString());
        confirmacao.getButton(resposta).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ChamadoEdit abrirPorId(long id) {
        // setup() takes the screen through create, start and resume. The extra here is a long.
        return Robolectric.buildActivity(ChamadoEdit.class, new Intent(app, ChamadoEdit.class).putExtra("id", id)).setup().get();
    }
}
