// Stands in for the support library's NotificationCompat (v4): the notification builder and its big-picture style.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public class NotificationCompat {
    /** Notification builder. */
    public static class Builder {
        private static final String CHANNEL_ID = "default";
        private final Context context;
        private int smallIcon;
        private CharSequence title;
        private CharSequence text;
        private Bitmap largeIcon;
        private PendingIntent contentIntent;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSmallIcon(int icon) {
            smallIcon = icon;
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            largeIcon = icon;
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            contentIntent = intent;
            return this;
        }

        /** Builds the notification. */
        public Notification build() {
            return build(null);
        }

        /** Builds the notification with the style, or plain with null. */
        Notification build(Notification.Style style) {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Unlike the support library's builder, which never creates channels, this stub on
                // API 26 and up creates a default-importance channel when it is missing and always
                // builds on it.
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
                    .setLargeIcon(largeIcon)
                    .setContentIntent(contentIntent)
                    .setStyle(style)
                    .build();
        }
    }

    /** Big-picture style over a notification builder. */
    public static class BigPictureStyle {
        private final Builder builder;
        private Bitmap picture;
        private Bitmap bigLargeIcon;
        private CharSequence bigContentTitle;

        public BigPictureStyle(Builder builder) {
            this.builder = builder;
        }

        /** The big picture. */
        public BigPictureStyle bigPicture(Bitmap picture) {
            this.picture = picture;
            return this;
        }

        /** The large icon of the expanded notification. */
        public BigPictureStyle bigLargeIcon(Bitmap icon) {
            bigLargeIcon = icon;
            return this;
        }

        /** The title of the expanded notification. */
        public BigPictureStyle setBigContentTitle(CharSequence title) {
            bigContentTitle = title;
            return this;
        }

        /** Builds the builder's notification with this style. */
        public Notification build() {
            Notification.BigPictureStyle style = new Notification.BigPictureStyle()
                    .bigPicture(picture)
                    .bigLargeIcon(bigLargeIcon)
                    .setBigContentTitle(bigContentTitle);
            return builder.build(style);
        }
    }
}
