// Stands in for the support library's NotificationCompat (v7, shrunk to v7.app.p).
package android.support.v7.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public class p {
    /** Notification builder. */
    public static class b {
        private static final String CHANNEL_ID = "default";
        private final Context context;
        private int smallIcon;
        private CharSequence title;
        private CharSequence text;
        /** The large icon. */
        public Bitmap g;
        /** The content intent. */
        public PendingIntent d;

        public b(Context context) {
            this.context = context;
        }

        /** The small icon. */
        public b a(int icon) {
            smallIcon = icon;
            return this;
        }

        /** The title. */
        public b a(CharSequence title) {
            this.title = title;
            return this;
        }

        /** The text. */
        public b b(CharSequence text) {
            this.text = text;
            return this;
        }

        /** Builds the notification. */
        public Notification a() {
            return build(null);
        }

        /** Builds the notification with the style, or plain with null. */
        public Notification build(Notification.Style style) {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                            NotificationManager.IMPORTANCE_DEFAULT));
                }
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            return builder.setSmallIcon(smallIcon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setLargeIcon(g)
                    .setContentIntent(d)
                    .setStyle(style)
                    .build();
        }
    }
}
