/*
 * Stand-in for the portal: in-app purchase receipt check (pay_check with mode=1).
 */
package portal;

final class IapApi {
    static void install() {
    }

    static PortalServer.Reply payCheck(PortalServer.Request request) {
        return PortalServer.status("-1", "not served");
    }
}
