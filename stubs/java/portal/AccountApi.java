/*
 * Stand-in for the portal account API: fast create, register, login, account link, voided orders, promotion and the web-login data url.
 */
package portal;

final class AccountApi {
    static void install() {
    }
}
