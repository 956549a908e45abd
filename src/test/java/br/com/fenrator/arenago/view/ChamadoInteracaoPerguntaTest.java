/*
 * Tests ChamadoInteracaoPergunta, the single-question screen opened from a step checklist. It
 * covers yes/no buttons, masked text fields with their validation toasts, a spinner of table
 * items, a YES that jumps to the materials screen, an optional NA button, and the last answer that
 * closes an activity as Pendente. Each test logs in, syncs, opens ChamadoEdit and taps a step,
 * then pergunta rebuilds the checklist from the step intent and taps a question. Saved values are
 * checked in SQLite through salva and on the server through enviadas, which waits for
 * enviarInteracao requests and unwraps their payloads.
 */
package br.com.fenrator.arenago.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import br.com.fenrator.arenago.ComServidor;
import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.dao.SQLiteManage;
import br.com.fenrator.arenago.domain.ChamadoMovelV3;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChamadoInteracaoPerguntaTest extends ComServidor {

    @Test
    public void respostaSimSalvaEnviaEMarcaNaLista() {
        entrar();
        sincronizar();
        ChamadoEdit edit = abrirChamado("1001");
        botao(edit, "INSPEÇÃO").performClick();
        ChamadoInteracaoPergunta tela = pergunta(proxima(ChamadoInteracao.class), "Equipamento ok?");

        // Only two buttons appear by default. NA is added only when the question is served as
        // allowing it, as the materials test shows.
        assertEquals(Arrays.asList("SIM", "Não"), textos(tela.findViewById(R.id.ll_botao_interacao_pergunta)));
        botao(tela, "SIM").performClick();

        // SIM is stored as 1, and this first answer moves the activity to Em Andamento.
        assertEquals("1", salva("1001", "30").getValor());
        assertEquals("Em Andamento", chamado("1001").getSituacao());
        JsonArray enviada = enviadas(1).get(0);
        assertEquals("30", enviada.get(1).getAsString());
        assertEquals("1", enviada.get(3).getAsString());
        ChamadoInteracao lista = Robolectric.buildActivity(ChamadoInteracao.class, proxima(ChamadoInteracao.class)).setup().get();
        // Saving returns to the checklist, which is rebuilt here to check the item is marked.
        assertTrue(marcado(botao(lista, "Equipamento ok?")));
    }

    @Test
    public void camposDeTextoComMascaras() {
        entrar();
        sincronizar();
        ChamadoEdit edit = abrirChamado("1001");
        botao(edit, "INSPEÇÃO").performClick();
        // The step intent is kept and reused, so each question below opens from a fresh checklist.
        Intent etapa = proxima(ChamadoInteracao.class);

        ChamadoInteracaoPergunta numero = pergunta(etapa, "Leitura do medidor");
        // Saving an empty field only toasts and leaves the screen open.
        botao(numero, "Salvar").performClick();
        assertEquals("Informe a resposta.", ShadowToast.getTextOfLatestToast());
        // digitar inserts one character at a time at the cursor, so the field's mask handles each
        // key as it would when typing.
        digitar(campo(numero), "12.5");
        botao(numero, "Salvar").performClick();

        ChamadoInteracaoPergunta texto = pergunta(etapa, "Observações");
        digitar(campo(texto), "Sem vazamentos");
        botao(texto, "Salvar").performClick();

        ChamadoInteracaoPergunta data = pergunta(etapa, "Data da visita");
        botao(data, "Salvar").performClick();
        assertEquals("Informe a data.", ShadowToast.getTextOfLatestToast());
        digitar(campo(data), "2512");
        // After four digits the date mask shows day and month with a YYYY placeholder; the next
        // four digits fill in the year.
        assertEquals("25/12/YYYY", campo(data).getText().toString());
        digitar(campo(data), "2024");
        botao(data, "Salvar").performClick();

        ChamadoInteracaoPergunta hora = pergunta(etapa, "Hora de chegada");
        digitar(campo(hora), "0830");
        // The hour mask inserts the colon after the first two digits, so 0830 becomes 08:30.
        assertEquals("08:30", campo(hora).getText().toString());
        botao(hora, "Salvar").performClick();

        ChamadoInteracaoPergunta email = pergunta(etapa, "E-mail do responsável");
        digitar(campo(email), "ana@arena.com.br");
        botao(email, "Salvar").performClick();

        assertEquals("12.5", salva("1001", "31").getValor());
        assertEquals("Sem vazamentos", salva("1001", "32").getValor());
        assertEquals("25/12/2024", salva("1001", "33").getValor());
        assertEquals("08:30", salva("1001", "34").getValor());
        assertEquals("ana@arena.com.br", salva("1001", "35").getValor());
        List<String> valores = new ArrayList<>();
        // The order of the five requests is not asserted, so each one is reduced to an id=value
        // pair and checked with containsAll.
        for (JsonArray e : enviadas(5)) {
            valores.add(e.get(1).getAsString() + "=" + e.get(3).getAsString());
        }
        assertTrue(valores.containsAll(Arrays.asList("31=12.5", "32=Sem vazamentos", "33=25/12/2024",
                "34=08:30", "35=ana@arena.com.br")));
    }

    @Test
    public void emailRecusado() {
        entrar();
        sincronizar();
        ChamadoEdit edit = abrirChamado("1001");
        botao(edit, "INSPEÇÃO").performClick();
        ChamadoInteracaoPergunta tela = pergunta(proxima(ChamadoInteracao.class), "E-mail do responsável");

        botao(tela, "Salvar").performClick();
        // Three rejections in turn: an empty field, then a value the screen calls invalid, then a
        // well-formed address it refuses as non-corporate.
        assertEquals("Informe o e-mail.", ShadowToast.getTextOfLatestToast());
        digitar(campo(tela), "ana@arena");
        botao(tela, "Salvar").performClick();
        assertEquals("Informe um e-mail válido.", ShadowToast.getTextOfLatestToast());
        // setText replaces the whole field, whereas digitar would append to the text already
        // there.
        campo(tela).setText("ana@gmail.com");
        botao(tela, "Salvar").performClick();
        assertEquals("Utilize um e-mail corporativo.", ShadowToast.getTextOfLatestToast());

        // None of the three attempts saved anything, and the screen stays open for another try.
        assertNull(salva("1001", "35").getValor());
        assertFalse(tela.isFinishing());
    }

    @Test
    public void itemDaTabela() {
        entrar();
        sincronizar();
        ChamadoEdit edit = abrirChamado("1001");
        botao(edit, "INSPEÇÃO").performClick();
        ChamadoInteracaoPergunta tela = pergunta(proxima(ChamadoInteracao.class), "Estado do local");
        Spinner lista = spinner(tela);

        // Four entries: the placeholder at position 0 and three table items.
        assertEquals(4, lista.getCount());
        assertEquals("Selecione uma opção", lista.getItemAtPosition(0));
        // Saving with the placeholder selected toasts the placeholder text and saves nothing.
        botao(tela, "Salvar").performClick();
        assertEquals("Selecione uma opção", ShadowToast.getTextOfLatestToast());
        assertNull(salva("1001", "36").getValor());

        int interditado = 0;
        // The item is found by its label, not by a fixed position, so the order of the table items
        // does not matter.
        while (!lista.getItemAtPosition(interditado).equals("Interditado")) {
            interditado++;
        }
        lista.setSelection(interditado);
        botao(tela, "Salvar").performClick();

        assertEquals("Interditado", salva("1001", "36").getValor());
        JsonArray enviada = enviadas(1).get(0);
        assertEquals("Interditado", enviada.get(3).getAsString());
        // The sent payload also carries 503 at position 13, next to the item text at position 3.
        assertEquals("503", enviada.get(13).getAsString());
    }

    @Test
    public void materiaisSimAbreMateriaisENaoAplicavel() {
        // Interaction 61 served as allowing NA (ativo 2).
        ((JsonArray) servidor.getDados().getAsJsonArray("interacoes").get(12)).set(5, new JsonPrimitive(2));
        entrar();
        sincronizar();
        ChamadoEdit edit = abrirChamado("1001");
        botao(edit, "ENCERRAMENTO").performClick();
        Intent etapa = proxima(ChamadoInteracao.class);

        botao(pergunta(etapa, "Usou materiais?"), "SIM").performClick();
        // SIM on Usou materiais? opens ChamadoMaterial with question 60 and step 23, instead of
        // going back to the checklist.
        Intent materiais = proxima(ChamadoMaterial.class);
        assertEquals("60", materiais.getStringExtra("idInteracao"));
        assertEquals("23", materiais.getStringExtra("idBotao"));

        ChamadoInteracaoPergunta concluido = pergunta(etapa, "Serviço concluído?");
        // With the served flag set, a third NA button appears, and tapping it stores NA as the
        // answer.
        assertEquals(Arrays.asList("SIM", "Não", "NA"), textos(concluido.findViewById(R.id.ll_botao_interacao_pergunta)));
        botao(concluido, "NA").performClick();
        assertEquals("NA", salva("1001", "61").getValor());
        proxima(ChamadoInteracao.class);
    }

    @Test
    public void ultimaRespostaNaoEncerraPendenteEnviadaNaSincronizacao() {
        entrar();
        sincronizar();
        SQLiteManage db = banco();
        // Every question of the activity is answered except 61. The rows for step 21 appear twice,
        // once for asset 7 and once for asset 8 in the fourth column.
        int[][] respostas = {{30, 4, 20, 0}, {31, 2, 20, 0}, {32, 3, 20, 0}, {33, 9, 20, 0}, {34, 11, 20, 0},
                {35, 15, 20, 0}, {36, 8, 20, 0}, {40, 7, 21, 7}, {41, 2, 21, 7}, {40, 7, 21, 8}, {41, 2, 21, 8},
                {50, 1, 22, 0}, {51, 10, 22, 0}, {60, 6, 23, 0}, {62, 13, 23, 0}};
        for (int[] r : respostas) {
            db.salvarInteracao(resposta("1001", r[0], r[1], r[2], r[3], "1"), "10");
        }
        // As the earlier answers, given on the screens, left it.
        db.alerarParaEmAndamento(idLocal("1001"), "-8.05", "-34.9");
        db.close();
        ChamadoEdit edit = abrirChamado("1001");
        botao(edit, "ENCERRAMENTO").performClick();

        // Answering the last open question with Não completes the checklist.
        botao(pergunta(proxima(ChamadoInteracao.class), "Serviço concluído?"), "Não").performClick();

        // Sent at once; the reply removes the row, as its chamado is closed.
        JsonArray enviada = enviadas(1).get(0);
        assertEquals(61, enviada.get(1).getAsInt());
        assertEquals("0", enviada.get(3).getAsString());
        // Não is sent as 0, and the activity ends as Pendente.
        assertEquals("Pendente", chamado("1001").getSituacao());
        ChamadoInteracao lista = Robolectric.buildActivity(ChamadoInteracao.class, proxima(ChamadoInteracao.class)).setup().get();
        // The rebuilt checklist then finds a closed activity: it toasts, finishes and starts
        // ChamadoList.
        assertEquals("Atividade Encerrada", ShadowToast.getTextOfLatestToast());
        assertTrue(lista.isFinishing());
        proxima(ChamadoList.class);
        db = banco();
        for (ChamadoMovelV3 c : db.consultarChamadosComAtivos()) {
            assertFalse(c.getIdChamado().equals("1001"));
        }
        db.close();

        sincronizar();
        // The next sync reports the closing with Pendente at position 5. The server records it,
        // and the local row is gone afterwards.
        JsonArray encerrado = servidor.recebidos("enviarChamadosEncerrados").get(0).get(5).getAsJsonArray().get(0).getAsJsonArray();
        assertEquals("1001", encerrado.get(0).getAsString());
        assertEquals("Pendente", encerrado.get(5).getAsString());
        assertEquals("Pendente", servidor.chamado("1001").get("situacao").getAsString());
        assertNull(chamado("1001"));
    }

    /** Opens the checklist of the intent and taps the question, as the user does. */
    private ChamadoInteracaoPergunta pergunta(Intent etapa, String titulo) {
        // The checklist is rebuilt from the same intent on each call, so what it shows comes from
        // the database and not from a screen kept alive.
        botao(Robolectric.buildActivity(ChamadoInteracao.class, etapa).setup().get(), titulo).performClick();
        return Robolectric.buildActivity(ChamadoInteracaoPergunta.class, proxima(ChamadoInteracaoPergunta.class)).setup().get();
    }

    /** Types the text at the cursor, one key at a time. */
    private static void digitar(EditText campo, String texto) {
        for (char c : texto.toCharArray()) {
            campo.getText().insert(campo.getSelectionStart(), String.valueOf(c));
        }
    }

    private List<JsonArray> enviadas(int quantas) {
        List<JsonArray> linhas = new ArrayList<>();
        for (JsonArray pedido : servidor.aguardar("enviarInteracao", quantas, 20000)) {
            linhas.add(pedido.get(5).getAsJsonArray());
        }
        // The size check fails the test when aguardar returns fewer requests than asked for within
        // its 20000 ms.
        assertEquals(quantas, linhas.size());
        return linhas;
    }

    private static Spinner spinner(Activity tela) {
        // Walks every view under the decor view and returns the first Spinner; the error marks a
        // screen that has none.
        for (View v : vistas(tela.getWindow().getDecorView())) {
            if (v instanceof Spinner) {
                return (Spinner) v;
            }
        }
        throw new AssertionError("sem lista");
    }
}
