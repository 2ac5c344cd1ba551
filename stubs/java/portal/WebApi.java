/*
 * Stand-in for the portal: first-view pages (fold), redirect pages (redir) and web payment (pay_success, pay_unfinish, pay_check).
 */
package portal;

final class WebApi {
    static void install() {
    }

    static PortalServer.Reply payCheck(PortalServer.Request request) {
        return PortalServer.status("-1", "not served");
    }
}
