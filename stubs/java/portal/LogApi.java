/*
 * Stand-in for the portal event log (xllog_url): records each JSON body it receives (in
 * PortalServer.requests) and answers 200. A test can make it refuse (500) the next body that
 * holds a given text, once, by setting refuseOnce.
 */
package portal;

import java.util.concurrent.atomic.AtomicReference;

public final class LogApi {
    public static final AtomicReference<String> refuseOnce = new AtomicReference<>();

    static void install() {
        PortalServer.path("/log", request -> {
            String text = refuseOnce.get();
            if (text != null && request.body.contains(text) && refuseOnce.compareAndSet(text, null))
                return PortalServer.Reply.text(500, "refused");
            return PortalServer.Reply.json("{\"status\":\"1\"}");
        });
    }
}
