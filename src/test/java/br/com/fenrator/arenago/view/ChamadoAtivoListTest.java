/*
 * Covers the asset list of a ticket's per-equipment step. It lists the assets that have not
 * finished the step, and each answered asset drops out. An empty list finishes and returns to
 * ChamadoEdit. Answers are stored and uploaded per asset, and AtividadeActivity opens the same
 * list.
 */
package br.com.fenrator.arenago.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import br.com.fenrator.arenago.ComServidor;
import br.com.fenrator.arenago.dao.SQLiteManage;
import com.google.gson.JsonArray;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ChamadoAtivoListTest extends ComServidor {

    @Before
    public void dados() {
        entrar();
        sincronizar();
    }

    @Test
    public void ativoRespondidoSaiDaLista() {
        ChamadoEdit edit = abrirChamado("1001");
        botao(edit, "POR EQUIPAMENTO").performClick();
        Intent etapa = proxima(ChamadoAtivoList.class);
        // The step reaches the list as the string extra idBotao 21.
        assertEquals("21", etapa.getStringExtra("idBotao"));
        ChamadoAtivoList lista = Robolectric.buildActivity(ChamadoAtivoList.class, etapa).setup().get();
        assertEquals("Ativos do chamado: 1001", lista.getTitle().toString());
        assertEquals(Arrays.asList("Bomba 7", "Bomba 8"), itens(lista));

        // Answering row 0, Bomba 7, leads back to a fresh ChamadoAtivoList.
        responderAtivo(lista, 0, "OK", "3.5");

        ChamadoAtivoList depois = Robolectric.buildActivity(ChamadoAtivoList.class, proxima(ChamadoAtivoList.class)).setup().get();
        assertEquals(Arrays.asList("Bomba 8"), itens(depois));
        responderAtivo(depois, 0, "NOK", "2");

        ChamadoAtivoList vazia = Robolectric.buildActivity(ChamadoAtivoList.class, proxima(ChamadoAtivoList.class)).setup().get();
        // Once no asset is left, the list finishes during setup and starts ChamadoEdit.
        assertTrue(vazia.isFinishing());
        proxima(ChamadoEdit.class);
        SQLiteManage db = banco();
        List<String> finalizados = new ArrayList<>();
        for (String[] a : db.listarAtivosChamado("1001")) {
            // Rows read name=column 3; both assets read 21 there after answering step 21.
            finalizados.add(a[1] + "=" + a[3]);
        }
        List<String> respostas = new ArrayList<>();
        // For asset 8, answered NOK and 2, the rows read 40=0 and 41=2, so NOK is kept as 0.
        for (String[] r : db.consultarInteracao("21", "1001", "8")) {
            respostas.add(r[1] + "=" + r[2]);
        }
        db.close();
        assertEquals(Arrays.asList("Bomba 7=21", "Bomba 8=21"), finalizados);
        assertEquals(Arrays.asList("40=0", "41=2"), respostas);
        List<String> enviadas = new ArrayList<>();
        // Waits for four uploads, two questions for each of two assets; payload position 1 is the
        // interaction and position 8 the asset, giving 40@7, 41@7, 40@8 and 41@8.
        for (JsonArray pedido : servidor.aguardar("enviarInteracao", 4, 20000)) {
            enviadas.add(pedido.get(5).getAsJsonArray().get(1).getAsString() + "@" + pedido.get(5).getAsJsonArray().get(8).getAsString());
        }
        // containsAll ignores the order in which the uploads arrive.
        assertTrue(enviadas.containsAll(Arrays.asList("40@7", "41@7", "40@8", "41@8")));
    }

    @Test
    public void pelaAtividadeTambemAbreOsAtivosDaEtapa() {
        // Opened directly by local id, without the home list, to show this route reaches the same
        // idBotao.
        AtividadeActivity atividade = Robolectric.buildActivity(AtividadeActivity.class,
                new Intent(app, AtividadeActivity.class).putExtra("id", idLocal("1001"))).setup().get();

        botao(atividade, "POR EQUIPAMENTO").performClick();

        assertEquals("21", proxima(ChamadoAtivoList.class).getStringExtra("idBotao"));
    }

    @Test
    public void listaOsAtivosQueNaoTerminaramAEtapa() {
        SQLiteManage db = banco();
        // Asset 7 is closed for steps 20 and 21, and asset 8 for 20 and 22; only asset 8 still
        // lacks step 21, so it alone is listed.
        db.encerrarAtivoChamado("1001", 7, 20);
        db.encerrarAtivoChamado("1001", 7, 21);
        db.encerrarAtivoChamado("1001", 8, 20);
        db.encerrarAtivoChamado("1001", 8, 22);
        db.close();
        botao(abrirChamado("1001"), "POR EQUIPAMENTO").performClick();

        ChamadoAtivoList lista = Robolectric.buildActivity(ChamadoAtivoList.class, proxima(ChamadoAtivoList.class)).setup().get();

        assertEquals(Arrays.asList("Bomba 8"), itens(lista));
    }

    /** Taps the asset, then answers its two questions (OK/NOK, then the pressure), and goes back. */
    private void responderAtivo(ChamadoAtivoList lista, int posicao, String funcionamento, String pressao) {
        // Taps row posicao through the list's own item-click listener.
        shadowOf(lista.getListView()).performItemClick(posicao);
        Intent checklist = proxima(ChamadoInteracao.class);

        botao(Robolectric.buildActivity(ChamadoInteracao.class, checklist).setup().get(), "Funcionamento").performClick();
        ChamadoInteracaoPergunta primeira = Robolectric.buildActivity(ChamadoInteracaoPergunta.class, proxima(ChamadoInteracaoPergunta.class)).setup().get();
        botao(primeira, funcionamento).performClick();

        ChamadoInteracao volta = Robolectric.buildActivity(ChamadoInteracao.class, proxima(ChamadoInteracao.class)).setup().get();
        botao(volta, "Pressão (bar)").performClick();
        ChamadoInteracaoPergunta segunda = Robolectric.buildActivity(ChamadoInteracaoPergunta.class, proxima(ChamadoInteracaoPergunta.class)).setup().get();
        // Walks the whole view tree and fills every EditText, so the test need not know the
        // field's id.
        for (View v : vistas(segunda.getWindow().getDecorView())) {
            if (v instanceof EditText) {
                ((EditText) v).setText(pressao);
            }
        }
        botao(segunda, "Salvar").performClick();

        // Back from the refreshed checklist returns to the asset list, which the caller then
        // builds from its intent.
        Robolectric.buildActivity(ChamadoInteracao.class, proxima(ChamadoInteracao.class)).setup().get().onBackPressed();
    }

    private static List<String> itens(ChamadoAtivoList lista) {
        ListView v = lista.getListView();
        List<String> r = new ArrayList<>();
        // Each item's toString, such as Bomba 7, is the text being compared.
        for (int i = 0; i < v.getCount(); i++) {
            r.add(v.getItemAtPosition(i).toString());
        }
        return r;
    }
}
