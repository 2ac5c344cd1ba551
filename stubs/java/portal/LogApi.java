/*
 * Stand-in for the portal event log (xllog_url): records each JSON body it receives (in
 * PortalServer.requests) and answers 200.
 */
package portal;

final class LogApi {
    static void install() {
        PortalServer.path("/log", request -> PortalServer.Reply.json("{\"status\":\"1\"}"));
    }
}
