/*
 * Stand-in for the game portal's servers: one HTTP server on 127.0.0.1:18080 for the account API
 * (/api/account_api.php), the SDK init (/sdk/init/{appid}) and the areas whose install() adds
 * handlers. It answers from what it is sent and what it stored.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class PortalServer {
    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    /** The app's id and secret key as the portal knows them (the app's xlogin_appid and xlogin_secretkey). */
    public static final String APPID = "10001";
    public static final String SECRET = "s3cr3t-key";

    /** Every request received, in order (safe to read while the server adds to it). */
    public static final List<Request> requests = new CopyOnWriteArrayList<>();

    private static HttpServer m_Server;
    private static final Map<String, Handler> m_Methods = new HashMap<>();
    private static final Map<String, Handler> m_Paths = new LinkedHashMap<>();

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    public static final class Reply {
        public final int code;
        public final byte[] body;
        public final String type;

        public Reply(int code, byte[] body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }

        public static Reply json(String text) {
            return new Reply(200, text.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        public static Reply text(int code, String text) {
            return new Reply(code, text.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        }
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final Map<String, String> params;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query == null ? "" : query;
            this.body = body;
            this.params = new LinkedHashMap<>();
            parse(this.query, params);
            if (body.contains("=") && !body.trim().startsWith("{") && !body.trim().startsWith("["))
                parse(body, params);
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        /** The form text the hashkey covers: query or body, whichever carries the method. */
        String signedText() {
            return query.contains("method=") ? query : body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : "?" + query) + (body.isEmpty() ? "" : " body=" + body);
        }
    }

    /** Answers the account API method {@code name} ("mobile." + name in the request). */
    public static synchronized void method(String name, Handler handler) {
        m_Methods.put(name, handler);
    }

    /** Answers every request whose path starts with {@code prefix}. */
    public static synchronized void path(String prefix, Handler handler) {
        m_Paths.put(prefix, handler);
    }

    public static synchronized void start() throws IOException {
        if (m_Server != null)
            return;
        path("/api/account_api.php", PortalServer::accountApi);
        path("/sdk/init/", PortalServer::init);
        AccountApi.install();
        SocialApi.install();
        WebApi.install();
        LogApi.install();
        PushApi.install();
        FilesApi.install();
        MiscApi.install();
        // pay_check serves both the web order check and the in-app receipt check (mode=1)
        method("pay_check", r -> "1".equals(r.param("mode")) ? IapApi.payCheck(r) : WebApi.payCheck(r));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", PortalServer::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        m_Server = server;
        System.out.println("[portal] listening on " + BASE);
    }

    /** Forgets what was received and stored, as a new server would. */
    public static void reset() {
        requests.clear();
        AccountStore.clear();
        WebApi.clear();
        PushApi.clear();
        FilesApi.FILES.clear();
        LogApi.refuseOnce.set(null);
        AccountApi.m_WebKeys.clear();
        IapApi.m_Checked.clear();
    }

    /** The requests to the account API for {@code name}, oldest first. */
    public static List<Request> calls(String name) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests)
            if (("mobile." + name).equals(r.params.get("method")))
                list.add(r);
        return list;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestURI().getRawQuery(), new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        requests.add(request);
        Reply reply;
        try {
            Handler handler = null;
            synchronized (PortalServer.class) {
                for (Map.Entry<String, Handler> e : m_Paths.entrySet())
                    if (request.path.startsWith(e.getKey()))
                        handler = e.getValue();
            }
            reply = handler == null ? Reply.text(404, "not found") : handler.handle(request);
        } catch (Exception e) {
            reply = Reply.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** {xlsdk_url}/init/{appid}: where the SDK finds its login and log servers. */
    private static Reply init(Request request) {
        return Reply.json("{\"loginurl\":\"" + BASE + "/api/account_api.php\",\"xlogurl\":\"" + BASE
                + "/log\",\"logintype\":0,\"gwb\":\"" + BASE + "/wallet\"}");
    }

    private static Reply accountApi(Request request) throws Exception {
        String method = request.param("method");
        Handler handler;
        synchronized (PortalServer.class) {
            handler = m_Methods.get(method.startsWith("mobile.") ? method.substring(7) : method);
        }
        if (handler == null)
            return status("-1", "unknown method " + method);
        if (!request.param("hashkey").equals(hashKey(request.signedText())))
            return status("-10001", "bad hashkey");
        return handler.handle(request);
    }

    /** md5 of the signed text's first part (appid, method, rp_data_type) + "&secret=" + key. */
    static String hashKey(String text) {
        int end = text.indexOf("&hashkey=");
        return md5((end < 0 ? text : text.substring(0, end)) + "&secret=" + SECRET);
    }

    public static Reply status(String status, String message) {
        return Reply.json(new JSONObject(Map.of("status", status, "errmsg", message)).toString());
    }

    /** A page: a title, a line of text and links (url, label pairs; each url's parts URL-encoded), e.g. a deep link back to the app. */
    static Reply page(String title, String text, String... links) {
        StringBuilder html = new StringBuilder("<html><body><h3>" + esc(title) + "</h3><p>" + esc(text) + "</p>");
        for (int i = 0; i < links.length; i += 2)
            html.append("<p><a href=\"").append(links[i]).append("\">").append(links[i + 1]).append("</a></p>");
        return Reply.text(200, html.append("</body></html>").toString());
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;");
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void parse(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                into.put(key, value);
            }
        }
    }
}
