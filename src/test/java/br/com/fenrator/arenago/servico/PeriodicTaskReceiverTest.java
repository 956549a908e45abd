/*
 * Drives PeriodicTaskReceiver directly. Only the heartbeat action triggers a sync, seen as one
 * call of each of three server operations and two tickets stored locally. Stopping and then
 * restarting the heartbeat removes its alarm and creates it again.
 */
package br.com.fenrator.arenago.servico;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import br.com.fenrator.arenago.ComServidor;
import br.com.fenrator.arenago.dao.SQLiteManage;
import org.junit.Test;

public class PeriodicTaskReceiverTest extends ComServidor {

    @Test
    public void batimentoSincronizaEOutrasAcoesNao() throws InterruptedException {
        entrar();
        PeriodicTaskReceiver receptor = new PeriodicTaskReceiver();

        // The unrelated action goes first; had it also synced, each server count below would be 2
        // instead of 1.
        receptor.onReceive(app, new Intent("com.example.app.OUTRA_TAREFA"));
        receptor.onReceive(app, new Intent("com.example.app.PERIODIC_TASK_HEART_BEAT"));
        esperarSincronizacoes(1);

        assertEquals(1, servidor.recebidos("consultarDataAtualizacaoModelo").size());
        assertEquals(1, servidor.recebidos("listarChamadosAbertos").size());
        assertEquals(1, servidor.recebidos("verificarVersao").size());
        SQLiteManage banco = banco();
        assertEquals(2, banco.consultarChamados().size());
        banco.close();
    }

    @Test
    public void batimentoParadoVoltaAoReiniciar() {
        PeriodicTaskReceiver receptor = new PeriodicTaskReceiver();
        // Started first so that the stop has an alarm to remove.
        receptor.restartPeriodicTaskHeartBeat(app);

        receptor.stopPeriodicTaskHeartBeat(app);
        assertEquals(0, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());

        receptor.restartPeriodicTaskHeartBeat(app);
        assertEquals(1, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }
}
