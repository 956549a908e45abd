/*
 * Builds and posts auto-cancelling notifications with the launcher icon, the default notification
 * sound, a title and a text. The three methods differ mainly in what a tap opens: MainActivity,
 * ChamadoList, or an ACTION_VIEW intent for a link. From Android O on, each call creates the
 * shared CHANNEL_ID channel before posting, naming it with the title passed in. Every notification
 * gets an id from AndroidSystemUtil.randInt, so a new one is added beside earlier ones instead of
 * replacing them, unless an id repeats.
 */
package br.com.fenrator.arenago.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.view.ChamadoList;
import br.com.fenrator.arenago.view.MainActivity;

public class NotificationCustomUtil {

    public static final String CHANNEL_ID = "Atividades_ArenaGO";

    /**
     * Reassigned at the start of every call before use, so no method relies on a value left by
     * another.
     */
    private static NotificationManager mNotificationManager;

    public static void sendNotification(Context context, String topico, String nomeUsuario, String msg) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per target intent and
        // refreshes it on each call.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context,
                MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The content text joins the two arguments as nomeUsuario + ": " + msg, so "x" and "oi"
        // give "x: oi", and a null argument appears as the text null.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentTitle(topico)
                    .setContentText(nomeUsuario + ": " + msg);
            mBuilder.setContentIntent(contentIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created as in mostrarNotificacao; without it nothing is shown.
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, topico, NotificationManager.IMPORTANCE_DEFAULT));
            mBuilder.setChannelId(CHANNEL_ID);
        }

        Notification notif = mBuilder.build();
            // FLAG_AUTO_CANCEL removes the notification once the user taps it.
            notif.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(AndroidSystemUtil.randInt(), notif);
    }

    public static void mostrarNotificacao(Context context, String titulo, String mensagem) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping opens ChamadoList rather than MainActivity; FirebaseService uses this helper for
        // codes 3, 8, 12, 13 and 15.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context,
                ChamadoList.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentTitle(titulo)
                .setContentText(mensagem);
        mBuilder.setContentIntent(contentIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is fixed, while its name is taken from titulo.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, titulo, NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);
            mBuilder.setChannelId(CHANNEL_ID);
        }

        Notification notif = mBuilder.build();
            notif.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(AndroidSystemUtil.randInt(), notif);
    }

    public static void mostrarNotificacaoComLink(Context context, String titulo, String mensagem, String link) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The link is parsed into the intent's data, so the system picks an app able to view it,
        // for example a browser for an http address.
        Intent notificationIntent = new Intent(android.content.Intent.ACTION_VIEW);
        notificationIntent.setData(Uri.parse(link));
        // PendingIntents compare intents by action and data, so links with different URIs get
        // separate PendingIntents despite the shared request code 0.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentTitle(titulo)
                .setContentText(mensagem);
        mBuilder.setContentIntent(contentIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, titulo, NotificationManager.IMPORTANCE_DEFAULT));
            mBuilder.setChannelId(CHANNEL_ID);
        }

        Notification notif = mBuilder.build();
            notif.flags |= Notification.FLAG_AUTO_CANCEL;
            // As in the other methods, the random id keeps this notification separate from earlier
            // ones.
            mNotificationManager.notify(AndroidSystemUtil.randInt(), notif);
    }
}
