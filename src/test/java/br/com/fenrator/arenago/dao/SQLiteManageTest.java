/*
 * Saves one activity through SQLiteManage on a Robolectric application context and reads it back
 * by idChamado. No server is involved. The database is opened before the calls and closed after
 * the read.
 */
package br.com.fenrator.arenago.dao;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import br.com.fenrator.arenago.domain.ChamadoMovelV3;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SQLiteManageTest {

    @Test
    public void salvaELocalizaChamado() {
        ChamadoMovelV3 chamado = new ChamadoMovelV3();
        chamado.setIdChamado("1001");
        chamado.setIdModeloChamado("10");
        chamado.setEstacao("Estação A");
        chamado.setEndereco("Rua X, 1");
        chamado.setNomeTipoAtividade("Manutenção");
        chamado.setNomeTipoChamado("Corretiva");
        chamado.setSituacao("Aberto");
        chamado.setDataAgendamento("202401011200");
        chamado.setNomeContrato("100#;#Contrato X");

        // open() must come before salvarChamado; close() comes after the read, while the returned
        // object is still used.
        SQLiteManage banco = new SQLiteManage(RuntimeEnvironment.getApplication());
        banco.open();
        banco.salvarChamado(chamado);
        ChamadoMovelV3 lido = banco.localizarChamadoPorIdChamado("1001");
        banco.close();

        // Only estacao and situacao are compared, so the other fields can change format without
        // failing this test.
        assertEquals("Estação A", lido.getEstacao());
        assertEquals("Aberto", lido.getSituacao());
    }
}
