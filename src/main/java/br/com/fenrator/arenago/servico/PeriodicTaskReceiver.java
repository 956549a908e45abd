/*
 * Keeps a repeating wakeup alarm that broadcasts to this receiver every ten minutes. Each
 * broadcast carrying INTENT_ACTION starts a new ChamarWebService. restartPeriodicTaskHeartBeat and
 * stopPeriodicTaskHeartBeat build the same Intent with request code 0, so both refer to one
 * PendingIntent, and its existence signals that the alarm is scheduled.
 */
package br.com.fenrator.arenago.servico;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import br.com.fenrator.arenago.biblioteca.ChamarWebService;

public class PeriodicTaskReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = "PeriodicTaskReceiver";
    private static final String INTENT_ACTION = "com.example.app.PERIODIC_TASK_HEART_BEAT";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("mmm", "PeriodicTaskReceiver.onReceive");
        String action = intent.getAction();
        // Broadcasts with any other action are ignored.
        if (action.equals(INTENT_ACTION)) {
            doPeriodicTask(context);
        }
    }

    private void doPeriodicTask(Context context) {
        Log.i("mmm", "PeriodicTaskReceiver.doPeriodicTask");
            new ChamarWebService(context, false).start();

    }

    //   call this method to create the heartbeat
    public void restartPeriodicTaskHeartBeat(Context context) {
        try {
            Log.i("mmm", "PeriodicTaskReceiver.restartPeriodicTaskHeartBeat");

            Intent intent = new Intent(context, PeriodicTaskReceiver.class);
            intent.setAction(INTENT_ACTION);
            // FLAG_NO_CREATE returns the existing PendingIntent or null without creating one, so
            // it acts as the check for an alarm that is already scheduled.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);

            if (pendingIntent != null) {
                return; // Já está em execução
            } else {

                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                pendingIntent = PendingIntent.getBroadcast(context, 0,
                        intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                // The first alarm fires right away, and then every 60*10*1000 = 600000 ms, ten
                // minutes. ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and
                // wakes the device. From API 19 the system treats repeating alarms as inexact.
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                        60*10*1000,
                        pendingIntent);
            }
        } catch (Exception e) {
            Log.i("mmm", "PeriodicTaskReceiver.restartPeriodicTaskHeartBeat ERRO: " + e.getLocalizedMessage());
        }
    }

    /**
     * The cancel only matches if the component, action and request code are the same as those used
     * in restartPeriodicTaskHeartBeat. The PendingIntent is cancelled too, so that a later restart
     * does not find it and schedules the alarm again.
     */
    public void stopPeriodicTaskHeartBeat(Context context) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, PeriodicTaskReceiver.class);
        intent.setAction(INTENT_ACTION);
        // Without FLAG_NO_CREATE this returns a PendingIntent even when none exists, so cancel is
        // never called on null.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }
}
