/*
 * Opens AtividadeActivity the way a user does, by tapping ticket 1001 in HomeAtividades after
 * signing in and syncing. It checks the fields shown, the read mark and its upload, the order in
 * which steps unlock and the travel button's save, upload and mark sequence. It also checks that
 * destroying the screen unregisters it from the read and travel observer singletons.
 */
package br.com.fenrator.arenago.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import br.com.fenrator.arenago.ComServidor;
import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.observer.ChamadoEmDeslocamentoObservado;
import br.com.fenrator.arenago.observer.ChamadoLidoObservado;
import com.google.gson.JsonArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AtividadeActivityTest extends ComServidor {

    /**
     * Ticket id read from the intent that opened the screen, passed to chamado to check the stored
     * record.
     */
    private int id;
    private ActivityController<AtividadeActivity> controlador;

    /** After a sync, the home list's tap on 1001 (second row, after the emergency one) opens the screen. */
    private AtividadeActivity abrir() {
        entrar();
        sincronizar();
        HomeAtividades inicio = Robolectric.buildActivity(HomeAtividades.class).setup().get();
        ListView lista = inicio.findViewById(R.id.list);
        // The adapter builds row 1's view with nothing to recycle, so the click listener gets the
        // view, position and id a real tap would give.
        lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, lista.getAdapter().getItemId(1));
        Intent intent = shadowOf(inicio).getNextStartedActivity();
        id = intent.getIntExtra("id", 0);
        // setup() runs create, start, resume and visible, so the screen has loaded its data by the
        // time it is returned.
        controlador = Robolectric.buildActivity(AtividadeActivity.class, intent).setup();
        return controlador.get();
    }

    @Test
    public void mostraAAtividadeMarcaLidaEListaAsEtapas() {
        AtividadeActivity tela = abrir();

        assertEquals("Atividade: 1001", tela.getTitle().toString());
        assertEquals("1001", texto(tela, R.id.tvIdChamadoValor));
        assertEquals(" (Aberto)", texto(tela, R.id.tvIdSituacaoValor));
        assertEquals("Manutenção Corretiva", texto(tela, R.id.tvIdAtividadeValor));
        assertEquals("31/12/2030 18:00", texto(tela, R.id.tvAgendamentoValor));
        assertEquals("Rua X, 1", texto(tela, R.id.tvEnderecoValor));
        assertEquals("Contrato X", texto(tela, R.id.tvContratoValor));

        // Opening the screen alone must send enviarChamadoLido; the array at position 5 starts
        // with 1001.
        assertEquals("1001", servidor.aguardar("enviarChamadoLido", 1, 20000).get(0).get(5).getAsJsonArray().get(0).getAsString());
        // The server answer arrives asynchronously, so the test waits for the check icon to become
        // checkall before reading the stored flag.
        esperar(() -> imagem(tela, R.id.checkLido) == R.drawable.checkall);
        assertEquals(1, chamado(id).getLidoSincronizado());

        etapasLivresSemMarca(tela);
    }

    @Test
    public void etapasEmOrdemSoLiberamAposAAnterior() {
        // Runs before abrir so the screen reads this state when it is created.
        etapasEmOrdemComInspecaoFeita();

        AtividadeActivity tela = abrir();

        assertEquals(" (Em Andamento)", texto(tela, R.id.tvIdSituacaoValor));
        // With INSPEÇÃO done, only the next step is clickable and the three after it stay locked.
        assertEquals(R.drawable.checkverde, iconeDireita(botaoDaEtapa(tela, "INSPEÇÃO")));
        assertTrue(botaoDaEtapa(tela, "POR EQUIPAMENTO").isClickable());
        assertFalse(botaoDaEtapa(tela, "REGISTRO FOTOGRÁFICO").isClickable());
        assertFalse(botaoDaEtapa(tela, "NA").isClickable());
        assertFalse(botaoDaEtapa(tela, "ENCERRAMENTO").isClickable());
    }

    @Test
    public void deslocamentoGravadoEnviadoEMarcado() {
        AtividadeActivity tela = abrir();
        Button deslocamento = tela.findViewById(R.id.btnDeslocamento);

        deslocamento.performClick();

        assertNotNull(chamado(id).getDataInicioDeslocamento());
        // The button is disabled right after the tap, before any server answer.
        assertFalse(deslocamento.isClickable());
        JsonArray enviado = servidor.aguardar("enviarChamadosEmDeslocamento", 1, 20000).get(0).get(5).getAsJsonArray().get(0).getAsJsonArray();
        assertEquals("1001", enviado.get(0).getAsString());
        esperar(() -> iconeDireita(deslocamento) == R.drawable.checkall);
        assertEquals(1, chamado(id).getDeslocamentoSincronizado());
    }

    @Test
    public void fechadaDeixaDeSerAvisadaDaLeituraEDoDeslocamento() {
        // Counts are taken as a baseline instead of assumed to be zero, because these singletons
        // live for the whole process.
        int lido = ChamadoLidoObservado.getInstance().countObservers();
        int deslocamento = ChamadoEmDeslocamentoObservado.getInstance().countObservers();
        abrir();

        controlador.destroy();

        assertEquals(lido, ChamadoLidoObservado.getInstance().countObservers());
        assertEquals(deslocamento, ChamadoEmDeslocamentoObservado.getInstance().countObservers());
    }
}
