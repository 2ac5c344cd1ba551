// Stand-in for Firebase Cloud Messaging's RemoteMessage: a received message with its notification
// payload (title and body).
package com.google.firebase.messaging;

public final class RemoteMessage {
    public static final class Notification {
        private final String m_Title;
        private final String m_Body;

        Notification(String title, String body) {
            m_Title = title;
            m_Body = body;
        }

        public String getTitle() {
            return m_Title;
        }

        public String getBody() {
            return m_Body;
        }
    }

    private final Notification m_Notification;

    public RemoteMessage(String title, String body) {
        m_Notification = new Notification(title, body);
    }

    public Notification getNotification() {
        return m_Notification;
    }
}
