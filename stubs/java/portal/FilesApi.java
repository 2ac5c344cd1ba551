/*
 * Stand-in for a download server: serves each file in FILES (name -> bytes, put there by a run)
 * at /files/<name>; 404 for any other name.
 */
package portal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FilesApi {
    public static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    static void install() {
        PortalServer.path("/files/", request -> {
            byte[] bytes = FILES.get(request.path.substring("/files/".length()));
            return bytes == null ? PortalServer.Reply.text(404, "not found")
                    : new PortalServer.Reply(200, bytes, "application/octet-stream");
        });
    }
}
