/*
 * Shows and cancels one status-bar notification for a download, titled with the app name and
 * reading "Downloading " plus the given title. The constructor only stores the numeric id and
 * texts. createNotification builds the Notification, its tap intent and the NotificationManager,
 * so it must run before progressUpdate or complete, which reuse those fields. Every notify and
 * cancel call uses the same id, so each call updates or removes that one notification.
 */
package com.valvirex.quranin.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valvirex.quranin.Av_Download;
import com.valvirex.quranin.R;

public class NotificationHelper {
	
	private int Notification_ID = 1;
	
    private NotificationManager notifManager;
    private Context context;
    private Notification notif;
    private CharSequence titleText;
    private CharSequence contentText;
    private PendingIntent pIntent;

    public NotificationHelper(String idNotification, String title, Context c) {
        // Integer.parseInt throws NumberFormatException when the id string is not a plain integer,
        // for example "12a".
        this.Notification_ID = Integer.parseInt(idNotification);
        this.context = c;
        titleText = context.getString(R.string.app_name);
        contentText = "Downloading " + title;
    }

    public void createNotification() {
        notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = R.drawable.ic_drawer;
        long when = System.currentTimeMillis();

        // Sets the small icon, the ticker text (the app name) and the timestamp shown beside the
        // notification.
        notif = new Notification(icon, titleText, when);

        Intent intent = new Intent(context, Av_Download.class);
        pIntent = PendingIntent.getActivity(context, 0, intent, 0);

        notif.setLatestEventInfo(context, titleText,
                contentText,
                pIntent);
        // With auto-cancel, tapping the notification opens the download screen and dismisses it.
        notif.flags = Notification.FLAG_AUTO_CANCEL;
        notifManager.notify(Notification_ID, notif);

    }

    public void progressUpdate(int progress) {

        notif.setLatestEventInfo(context, titleText, contentText, pIntent);
        // Posting again under the same id replaces the shown notification in place.
        notifManager.notify(Notification_ID, notif);
    }

    public void complete() {

        notifManager.cancel(Notification_ID);
    }
}
