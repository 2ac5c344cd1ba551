// Stand-in for androidx NotificationCompat: a Builder over android.app.Notification.Builder with
// the setters the SDK calls.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

@SuppressWarnings("deprecation")
public class NotificationCompat {
    public static final int PRIORITY_HIGH = Notification.PRIORITY_HIGH;

    /**
     * Only these setters exist, each passing straight to the platform builder; the androidx
     * Builder has many more, such as setStyle and addAction.
     */
    public static class Builder {
        private final Notification.Builder m_Builder;

        public Builder(Context context, String channelId) {
            m_Builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        }

        public Builder setPriority(int priority) {
            m_Builder.setPriority(priority);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            m_Builder.setLargeIcon(icon);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            m_Builder.setSmallIcon(icon);
            return this;
        }

        public Builder setColor(int argb) {
            m_Builder.setColor(argb);
            return this;
        }

        public Builder setTicker(CharSequence tickerText) {
            m_Builder.setTicker(tickerText);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            m_Builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            m_Builder.setContentText(text);
            return this;
        }

        public Builder setContentInfo(CharSequence info) {
            m_Builder.setContentInfo(info);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            m_Builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setSound(Uri sound) {
            m_Builder.setSound(sound);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            m_Builder.setContentIntent(intent);
            return this;
        }

        public Notification build() {
            return m_Builder.build();
        }
    }
}
