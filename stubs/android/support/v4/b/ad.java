// Stands in for the support library's NotificationCompat (v4, shrunk to v4.b.ad).
package android.support.v4.b;

import android.app.Notification;
import android.graphics.Bitmap;
import android.support.v7.app.p;

public class ad {
    /** Big-picture style over a notification builder. */
    public static class b {
        private final p.b builder;
        /** The big picture. */
        public Bitmap a;
        private Bitmap bigLargeIcon;
        private CharSequence bigContentTitle;

        public b(p.b builder) {
            this.builder = builder;
        }

        /** The large icon of the expanded notification. */
        public b a(Bitmap icon) {
            bigLargeIcon = icon;
            return this;
        }

        /** The title of the expanded notification. */
        public b a(CharSequence title) {
            bigContentTitle = title;
            return this;
        }

        /** Builds the builder's notification with this style. */
        public Notification a() {
            Notification.BigPictureStyle style = new Notification.BigPictureStyle()
                    .bigPicture(a)
                    .bigLargeIcon(bigLargeIcon)
                    .setBigContentTitle(bigContentTitle);
            return builder.build(style);
        }
    }
}
