/*
 * Stand-in for the portal: push_token, the FCM token kept per account.
 */
package portal;

final class PushApi {
    static void install() {
    }
}
