/*
 * Checks, under Robolectric, that starting BackgroundService puts it in the foreground with an
 * ongoing notification whose action opens MainActivity. It also checks that the start schedules
 * one repeating wakeup alarm aimed at PeriodicTaskReceiver. A second start three simulated minutes
 * later must leave that single alarm, with its trigger time, unchanged.
 */
package br.com.fenrator.arenago.servico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import br.com.fenrator.arenago.view.MainActivity;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void ficaEmPrimeiroPlanoEAgendaOBatimentoUmaSoVez() throws Exception {
        // create() runs only onCreate, so onStartCommand is called by hand here; that way its
        // START_STICKY return value can be asserted.
        BackgroundService servico = Robolectric.buildService(BackgroundService.class).create().get();

        assertEquals(Service.START_STICKY, servico.onStartCommand(new Intent(app, BackgroundService.class), 0, 1));

        Notification aviso = shadowOf(servico).getLastForegroundNotification();
        assertEquals("Arena:go", aviso.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Rastreamento ativo", aviso.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((aviso.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Abrir", aviso.actions[0].title.toString());
        // Sending the action's PendingIntent records the started activity on the application
        // shadow, which is how getNextStartedActivity reveals its target.
        aviso.actions[0].actionIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        List<ScheduledAlarm> alarmes = alarmes();
        assertEquals(1, alarmes.size());
        ScheduledAlarm batimento = alarmes.get(0);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, batimento.type);
        // 10 * 60 * 1000 = 600000 milliseconds, a ten-minute repeat.
        assertEquals(10 * 60 * 1000, batimento.interval);
        Intent disparo = shadowOf(batimento.operation).getSavedIntent();
        assertEquals("com.example.app.PERIODIC_TASK_HEART_BEAT", disparo.getAction());
        assertEquals(PeriodicTaskReceiver.class.getName(), disparo.getComponent().getClassName());

        // Moving the clock forward means a rescheduling second start would produce a later trigger
        // time, so the final equality proves the alarm was left alone.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        servico.onStartCommand(new Intent(app, BackgroundService.class), 0, 2);

        assertEquals(1, alarmes().size());
        assertEquals(batimento.triggerAtTime, alarmes().get(0).triggerAtTime);
    }

    private List<ScheduledAlarm> alarmes() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }
}
