/*
 * Stand-in for the portal: translation (xltrans_url) and the customer-service config (aihelp).
 */
package portal;

final class MiscApi {
    static void install() {
    }
}
