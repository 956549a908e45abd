package br.com.fenrator.arenago.dao;

import static org.junit.Assert.assertEquals;

import br.com.fenrator.arenago.ComServidor;
import br.com.fenrator.arenago.domain.InteracaoMovelV3;
import org.junit.Test;

/** The closing rule run by every saved answer (salvarInteracao → verificacaoInteracaoChamado). */
public class SQLiteManageEncerramentoTest extends ComServidor {

    @Test
    public void encerraComTodasAsRespostasDeCadaAtivo() {
        entrar();
        sincronizar();
        SQLiteManage db = banco();
        int[][] semAtivo = {{30, 4, 20}, {31, 2, 20}, {32, 3, 20}, {33, 9, 20}, {34, 11, 20}, {35, 15, 20},
                {36, 8, 20}, {50, 1, 22}, {51, 10, 22}, {60, 6, 23}, {61, 5, 23}, {62, 13, 23}};
        for (int[] r : semAtivo) {
            db.salvarInteracao(resposta(r[0], r[1], r[2], 0), "10");
        }
        db.salvarInteracao(resposta(40, 7, 21, 7), "10");
        db.salvarInteracao(resposta(41, 2, 21, 7), "10");
        db.salvarInteracao(resposta(40, 7, 21, 8), "10");
        assertEquals("Aberto", db.localizarChamadoPorIdChamado("1001").getSituacao());

        db.salvarInteracao(resposta(41, 2, 21, 8), "10");

        assertEquals("Encerrado", db.localizarChamadoPorIdChamado("1001").getSituacao());
        db.close();
    }

    private static InteracaoMovelV3 resposta(int idInteracao, int tipo, int idBotao, int idAtivo) {
        InteracaoMovelV3 r = new InteracaoMovelV3();
        r.setIdChamado("1001");
        r.setIdInteracao(idInteracao);
        r.setIdTipoInteracao(tipo);
        r.setIdBotao(idBotao);
        r.setIdAtivoEstacao(idAtivo);
        r.setValor("1");
        return r;
    }
}
