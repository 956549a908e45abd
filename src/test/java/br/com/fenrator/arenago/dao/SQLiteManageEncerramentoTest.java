package br.com.fenrator.arenago.dao;

import static org.junit.Assert.assertEquals;

import br.com.fenrator.arenago.ComServidor;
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
            db.salvarInteracao(resposta("1001", r[0], r[1], r[2], 0, "1"), "10");
        }
        db.salvarInteracao(resposta("1001", 40, 7, 21, 7, "1"), "10");
        db.salvarInteracao(resposta("1001", 41, 2, 21, 7, "1"), "10");
        db.salvarInteracao(resposta("1001", 40, 7, 21, 8, "1"), "10");
        assertEquals("Aberto", db.localizarChamadoPorIdChamado("1001").getSituacao());

        db.salvarInteracao(resposta("1001", 41, 2, 21, 8, "1"), "10");

        assertEquals("Encerrado", db.localizarChamadoPorIdChamado("1001").getSituacao());
        db.close();
    }
}
