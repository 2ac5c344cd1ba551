/*
 * Stand-in for the portal account API: social_login and social_mapping.
 */
package portal;

final class SocialApi {
    static void install() {
    }
}
