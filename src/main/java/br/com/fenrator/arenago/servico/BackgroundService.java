/*
 * A started service that stays in the foreground with an ongoing notification and makes sure the
 * PeriodicTaskReceiver alarm is scheduled. onCreate creates the notification channel on Android O
 * and later. Every onStartCommand restarts the heartbeat and then calls startForeground with the
 * notification built by getNotification. Each step catches and logs its own exception, so a
 * heartbeat failure does not prevent startForeground. START_STICKY asks the system to recreate the
 * service after it is killed.
 */
package br.com.fenrator.arenago.servico;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.view.MainActivity;

public class BackgroundService extends Service {

    private static final String TAG = "BackgroundService";
    private static final String CHANNEL_ID = "my_channel";

    private NotificationManager mNotificationManager;
    /**
     * Key of a boolean extra read in onStartCommand; a missing extra counts as false.
     */
    private static final String EXTRA_STARTED_FROM_NOTIFICATION = "br.com.fenrator.started_from_notification";

    private Handler mServiceHandler;

    /**
     * This instance is used only to schedule the alarm. The alarm's broadcasts go to an instance
     * that the system creates from the receiver class.
     */
    PeriodicTaskReceiver mPeriodicTaskReceiver = new PeriodicTaskReceiver();

    private boolean mChangingConfiguration = false;

    private static final int NOTI_ID = 1223;

    public BackgroundService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public void onCreate() {

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26, so older devices skip this and use the
        // builder priority instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            // Set the Notification Channel for the Notification Manager.
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            // If the alarm is already scheduled this returns without rescheduling it, so repeated
            // starts do not stack alarms.
            mPeriodicTaskReceiver.restartPeriodicTaskHeartBeat(getApplicationContext());
        }catch (Exception e) {
            Log.i("mmm", e.getLocalizedMessage());
        }

        try {
            // After a START_STICKY restart the intent is null, which reads as not started from the
            // notification.
            boolean startedFromNotification = intent != null && intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION, false);
            if (startedFromNotification) {
                stopSelf();
            }

            // startForeground requires a nonzero notification id, and 1223 keeps the same
            // notification for every call.
            startForeground(NOTI_ID, getNotification());
        } catch (Exception e) {
            Log.i("mmm", e.getLocalizedMessage());
        }
        return START_STICKY;
    }

    private Notification getNotification() {

        Intent intent = new Intent(this, BackgroundService.class);
        getSharedPreferences("sessao", MODE_PRIVATE);
        intent.putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true);

        // The PendingIntent to launch activity.
        PendingIntent activityPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // setOngoing keeps the user from swiping the notification away. PRIORITY_HIGH applies only
        // before Android O; on O and later the channel's IMPORTANCE_DEFAULT decides.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .addAction(R.drawable.ic_baseline_open_in_new_24, "Abrir", activityPendingIntent)
                .setContentText("Rastreamento ativo")
                .setContentTitle("Arena:go")
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.ic_launcher_24_dp)
                .setTicker("Rastreamento ativo");

        // Set the Channel ID for Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID); // Channel ID
        }

        return builder.build();
    }
}
