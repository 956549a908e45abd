/*
 * Checks when saving answers moves an activity from "Aberto" to "Encerrado". The first test
 * answers every plain question and then the per-asset questions for assets 7 and 8, and shows that
 * the last missing answer closes the activity. The second test injects conditional questions into
 * the server data before syncing. It then follows the parent's valor2 marker and the children's NA
 * rows as branches are answered.
 */
package br.com.fenrator.arenago.dao;

import static org.junit.Assert.assertEquals;

import br.com.fenrator.arenago.ComServidor;
import br.com.fenrator.arenago.domain.InteracaoMovelV3;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import org.junit.Test;

/** The closing rule run by every saved answer (salvarInteracao → verificacaoInteracaoChamado). */
public class SQLiteManageEncerramentoTest extends ComServidor {

    @Test
    public void encerraComTodasAsRespostasDeCadaAtivo() {
        entrar();
        sincronizar();
        SQLiteManage db = banco();
        // Each triple fills resposta's second, third and fourth arguments, with asset 0, for the
        // questions that are not tied to an asset.
        int[][] semAtivo = {{30, 4, 20}, {31, 2, 20}, {32, 3, 20}, {33, 9, 20}, {34, 11, 20}, {35, 15, 20},
                {36, 8, 20}, {50, 1, 22}, {51, 10, 22}, {60, 6, 23}, {61, 5, 23}, {62, 13, 23}};
        for (int[] r : semAtivo) {
            db.salvarInteracao(resposta("1001", r[0], r[1], r[2], 0, "1"), "10");
        }
        // Questions 40 and 41 must be answered once per asset, here 7 and 8, so four answers are
        // needed.
        db.salvarInteracao(resposta("1001", 40, 7, 21, 7, "1"), "10");
        db.salvarInteracao(resposta("1001", 41, 2, 21, 7, "1"), "10");
        db.salvarInteracao(resposta("1001", 40, 7, 21, 8, "1"), "10");
        // After three of the four per-asset answers (41 for asset 8 is still missing), the
        // activity stays open.
        assertEquals("Aberto", db.localizarChamadoPorIdChamado("1001").getSituacao());

        db.salvarInteracao(resposta("1001", 41, 2, 21, 8, "1"), "10");

        assertEquals("Encerrado", db.localizarChamadoPorIdChamado("1001").getSituacao());
        db.close();
    }

    /**
     * Question 37 opens 38 and 39 on "1" and 42 on "0": the parent is done only when the chosen
     * branch is, and answering it again keeps the children's answers.
     */
    @Test
    public void perguntaCondicionanteConcluidaPeloRamoEscolhido() {
        // The rows are added to the server data before entrar and sincronizar, so the device
        // downloads them along with the other questions.
        JsonArray interacoes = servidor.getDados().getAsJsonArray("interacoes");
        for (String linha : new String[] {"[37, 20, 4, \"Houve vazamento?\", 8, 1, \"202401010000\", null, null]",
                "[38, 20, 3, \"Local\", 9, 1, \"202401010000\", null, 37, \"=\", \"1\", 1]",
                "[39, 20, 3, \"Causa\", 10, 1, \"202401010000\", null, 37, \"=\", \"1\", 1]",
                "[42, 20, 3, \"Motivo\", 11, 1, \"202401010000\", null, 37, \"=\", \"0\", 1]"}) {
            interacoes.add(JsonParser.parseString(linha));
        }
        entrar();
        sincronizar();
        SQLiteManage db = banco();
        InteracaoMovelV3 pai = resposta("1001", 37, 4, 20, 0, "1");
        db.salvarInteracao(pai, "10");
        // The parent is answered "1", so only question 42, whose branch opens on "0", is filled
        // with NA.
        db.salvarNAInteracoesCondicionais(pai, "10");
        db.salvarInteracao(resposta("1001", 38, 3, 20, 0, "Flange"), "10");
        // Only 38 of the chosen branch is answered, so the parent keeps its "ehCondicional" mark.
        assertEquals("[ehCondicional]", linhas("select valor2 from interacao where idInteracao = 37").toString());

        db.salvarNAInteracoesCondicionais(pai, "10");
        // The second call keeps "Flange" on 38 and leaves 42 as NA. Question 39 has no row yet,
        // because it was never answered.
        assertEquals("[38|Flange, 42|NA]", linhas("select idInteracao, valor from interacao where valor2 = '37' order by idInteracao").toString());

        db.salvarInteracao(resposta("1001", 39, 3, 20, 0, "Desgaste"), "10");
        // With 39 answered, the chosen branch is complete and the parent's valor2 is cleared to
        // null.
        assertEquals("[null]", linhas("select valor2 from interacao where idInteracao = 37").toString());
        db.close();
    }
}
