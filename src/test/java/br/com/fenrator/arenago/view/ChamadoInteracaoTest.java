/*
 * Checks ChamadoInteracao, the checklist of one step. It covers the questions the checklist lists,
 * which of them show as answered, the extras it hands to the question or camera screen, where back
 * leads, and how it reacts when the activity was closed in the meantime. The @Before logs in and
 * syncs. Tests seed answers with resposta and an extra photo with fotoAdicional, then open
 * ChamadoEdit, tap a step and take the started intent with proxima.
 */
package br.com.fenrator.arenago.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import br.com.fenrator.arenago.ComServidor;
import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.dao.SQLiteManage;
import br.com.fenrator.arenago.domain.InteracaoMovelV3;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChamadoInteracaoTest extends ComServidor {

    @Before
    public void dados() {
        entrar();
        sincronizar();
    }

    @Test
    public void listaAsPerguntasDaEtapaEAbreAResposta() {
        SQLiteManage db = banco();
        // Answering question 30 is what makes Equipamento ok? show as marked below.
        db.salvarInteracao(resposta("1001", 30, 4, 20, 0, "1"), "10");
        fotoAdicional(db);
        db.close();

        ChamadoEdit edit = abrirChamado("1001");
        botao(edit, "INSPEÇÃO").performClick();
        ChamadoInteracao tela = Robolectric.buildActivity(ChamadoInteracao.class, proxima(ChamadoInteracao.class)).setup().get();

        assertEquals("Inspeção", tela.getTitle().toString());
        // The saved photo shows as its own item, Painel, after the served questions and before
        // Foto adicional.
        assertEquals(Arrays.asList("Equipamento ok?", "Leitura do medidor", "Observações", "Data da visita",
                "Hora de chegada", "E-mail do responsável", "Estado do local", "Painel", "Foto adicional"),
                textos(tela.findViewById(R.id.ll_interacoes)));
        assertTrue(marcado(botao(tela, "Equipamento ok?")));
        assertTrue(marcado(botao(tela, "Painel")));
        // An unanswered item has no right-hand drawable at all.
        assertNull(botao(tela, "Leitura do medidor").getCompoundDrawables()[2]);

        botao(tela, "Leitura do medidor").performClick();
        Intent pergunta = proxima(ChamadoInteracaoPergunta.class);
        // Every extra, including the numeric ids and the local row id, is passed as a string.
        assertEquals(String.valueOf(idLocal("1001")), pergunta.getStringExtra("id"));
        assertEquals("1001", pergunta.getStringExtra("idChamado"));
        assertEquals("31", pergunta.getStringExtra("idInteracao"));
        assertEquals("20", pergunta.getStringExtra("idBotao"));
        assertEquals("10", pergunta.getStringExtra("idModelo"));
        assertEquals("Inspeção", pergunta.getStringExtra("tituloBotao"));
        assertEquals("0,1,2,3", pergunta.getStringExtra("strBotoes"));
        assertEquals("0", pergunta.getStringExtra("idAtivo"));
        assertEquals("100", pergunta.getStringExtra("idContrato"));
        assertEquals("0", pergunta.getStringExtra("idComplementar"));
        assertEquals("2", pergunta.getStringExtra("idTipoInteracao"));
        assertEquals("Leitura do medidor", pergunta.getStringExtra("tituloInteracao"));
        // The checklist finishes as soon as it opens a question.
        assertTrue(tela.isFinishing());
    }

    @Test
    public void fotoJaTiradaReabreComSeuNumero() {
        SQLiteManage db = banco();
        fotoAdicional(db);
        db.close();
        ChamadoEdit edit = abrirChamado("1001");
        botao(edit, "INSPEÇÃO").performClick();

        botao(Robolectric.buildActivity(ChamadoInteracao.class, proxima(ChamadoInteracao.class)).setup().get(), "Painel").performClick();

        // Tapping a photo already taken opens the camera with idComplementar 1, not the 9999 the
        // row was saved with, and with type 1.
        Intent camera = proxima(CameraNativa.class);
        assertEquals("1", camera.getStringExtra("idComplementar"));
        assertEquals("1", camera.getStringExtra("idTipoInteracao"));
        assertEquals("Painel", camera.getStringExtra("tituloInteracao"));
    }

    @Test
    public void voltarLevaAosAtivosOuAoChamado() {
        ChamadoEdit edit = abrirChamado("1001");
        botao(edit, "POR EQUIPAMENTO").performClick();
        ChamadoAtivoList ativos = Robolectric.buildActivity(ChamadoAtivoList.class, proxima(ChamadoAtivoList.class)).setup().get();
        // Position 0 is the asset titled Bomba 7, and its checklist shows that title.
        shadowOf(ativos.getListView()).performItemClick(0);
        ChamadoInteracao doAtivo = Robolectric.buildActivity(ChamadoInteracao.class, proxima(ChamadoInteracao.class)).setup().get();
        assertEquals("Ativo: Bomba 7", doAtivo.getTitle().toString());

        doAtivo.onBackPressed();
        // Back from an asset's checklist returns to the asset list of step 21 for the same
        // activity.
        Intent lista = proxima(ChamadoAtivoList.class);
        assertEquals("21", lista.getStringExtra("idBotao"));
        assertEquals("1001", lista.getStringExtra("idChamado"));

        botao(edit, "INSPEÇÃO").performClick();
        Robolectric.buildActivity(ChamadoInteracao.class, proxima(ChamadoInteracao.class)).setup().get().onBackPressed();
        // Back from a plain step returns to ChamadoEdit, with the local id passed as a string
        // extra.
        assertEquals(String.valueOf(idLocal("1001")), proxima(ChamadoEdit.class).getStringExtra("id"));
    }

    @Test
    public void chamadoEncerradoVoltaALista() throws Exception {
        ChamadoEdit edit = abrirChamado("1001");
        botao(edit, "INSPEÇÃO").performClick();
        Intent etapa = proxima(ChamadoInteracao.class);
        SQLiteManage db = banco();
        // The activity is closed after the step intent was taken but before the checklist opens,
        // so the checklist finds it closed when it is created.
        db.encerrarChamado("1001", "", "", "Encerrado");
        db.close();

        ChamadoInteracao tela = Robolectric.buildActivity(ChamadoInteracao.class, etapa).setup().get();

        assertEquals("Atividade Encerrada", ShadowToast.getTextOfLatestToast());
        proxima(ChamadoList.class);
        assertTrue(tela.isFinishing());
    }

    /** An extra photo of step 20 captioned "Painel", as CameraNativa saves it. */
    private static void fotoAdicional(SQLiteManage db) {
        InteracaoMovelV3 foto = resposta("1001", 0, 1, 20, 0, "1001_1.jpg");
        foto.setIdComplementar(9999);
        foto.setTitulo("Painel");
        foto.setArquivo(new byte[]{1, 2, 3});
        // The photo is saved with model 10, the same model the answers use.
        db.salvarInteracaoFoto(foto, "10");
    }
}
