/*
 * Stand-in for the portal: push_token, the FCM token kept per account.
 */
package portal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PushApi {
    private static final Map<String, String> m_Tokens = new ConcurrentHashMap<>();

    static void install() {
        // aid and token are kArgKeys[9] and kArgKeys[8]; an empty token is what DisablePush sends
        PortalServer.method("push_token", r -> {
            m_Tokens.put(r.param("aid"), r.param("token"));
            return PortalServer.Reply.json("{\"status\":\"1\"}");
        });
    }

    /** The token last sent for the account id, or null. */
    public static String token(String aid) {
        return m_Tokens.get(aid);
    }

    static void clear() {
        m_Tokens.clear();
    }
}
