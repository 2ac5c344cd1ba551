/*
 * Stand-in for a download server: files served under /files/.
 */
package portal;

final class FilesApi {
    static void install() {
    }
}
