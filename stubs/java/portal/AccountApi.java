/*
 * Stand-in for the portal account API: fast create, register, login, account link, voided orders,
 * promotion, and the web login (the page at {xlsdk_url}/login/{appid}, ending in the deep link
 * <scheme>://?mode=logincallback&data=<data url>, and that data url), over AccountStore's accounts.
 */
package portal;

import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class AccountApi {
    /** web login keys handed out in data urls: key -> account id, each usable once */
    static final Map<String, String> m_WebKeys = new ConcurrentHashMap<>();

    static void install() {
        PortalServer.method("create_account_quickly", r -> PortalServer.Reply.json(AccountStore.loginReply(AccountStore.create("", null), true)));
        PortalServer.method("create_account", AccountApi::createAccount);
        PortalServer.method("account_login", AccountApi::login);
        PortalServer.method("create_account_mapping", AccountApi::mapping);
        PortalServer.method("order_void_list", AccountApi::voidList);
        PortalServer.method("promotion", AccountApi::promotion);
        PortalServer.path("/sdk/login/", AccountApi::webLogin);
        PortalServer.path("/weblogin/data", AccountApi::webLoginData);
    }

    /** Names and passwords are 6 to 15 letters or digits, as the SDK's forms check (else -11002); a name is used once (else -11001). */
    static PortalServer.Reply refuseName(String name, String pwd) {
        if (!name.matches("[A-Za-z0-9]{6,15}") || !pwd.matches("[A-Za-z0-9]{6,15}"))
            return PortalServer.status("-11002", "account or password not valid");
        return AccountStore.byName(name) == null ? null : PortalServer.status("-11001", "account name taken");
    }

    static PortalServer.Reply createAccount(PortalServer.Request r) {
        String name = r.param("mid"), pwd = r.param("pwd");
        synchronized (AccountStore.class) {
            PortalServer.Reply refused = refuseName(name, pwd);
            return refused != null ? refused : PortalServer.Reply.json(AccountStore.loginReply(AccountStore.create(name, pwd), true));
        }
    }

    /** The answer to a missing account (-11011) or a wrong password (-11012); null when pwd is the account's. */
    static PortalServer.Reply refuse(AccountStore.Account a, String pwd) {
        if (a == null)
            return PortalServer.status("-11011", "no such account");
        return a.password.equals(pwd) ? null : PortalServer.status("-11012", "wrong password");
    }

    /** By id (fast account) or by mid (account name), with pwd. */
    static PortalServer.Reply login(PortalServer.Request r) throws Exception {
        AccountStore.Account a = r.param("mid").isEmpty() ? AccountStore.byId(r.param("id")) : AccountStore.byName(r.param("mid"));
        PortalServer.Reply refused = refuse(a, r.param("pwd"));
        if (refused != null)
            return refused;
        if (!a.voided.isEmpty()) {
            JSONObject data = new JSONObject().put("id", a.id).put("iap_list", new JSONArray(AccountStore.IAP_LIST));
            return PortalServer.Reply.json(new JSONObject().put("status", "-11036").put("errmsg", "voided orders")
                    .put("data", data.toString()).toString());
        }
        return PortalServer.Reply.json(AccountStore.loginReply(a, false));
    }

    /** Links fast account id (with its pwd) to the name mid and the password new_pwd. */
    static PortalServer.Reply mapping(PortalServer.Request r) {
        String name = r.param("mid"), pwd = r.param("new_pwd");
        synchronized (AccountStore.class) {
            AccountStore.Account a = AccountStore.byId(r.param("id"));
            PortalServer.Reply refused = refuse(a, r.param("pwd"));
            if (refused != null)
                return refused;
            if (!a.name.isEmpty())
                return PortalServer.status("-11021", "already linked");
            refused = refuseName(name, pwd);
            if (refused != null)
                return refused;
            a.name = name;
            a.password = pwd;
            return PortalServer.Reply.json(AccountStore.loginReply(a, false));
        }
    }

    static PortalServer.Reply voidList(PortalServer.Request r) throws Exception {
        AccountStore.Account a = AccountStore.byId(r.param("id"));
        if (a == null)
            return PortalServer.status("-11011", "no such account");
        JSONArray list = new JSONArray();
        synchronized (AccountStore.class) {
            for (Map.Entry<String, String> e : a.voided.entrySet())
                list.put(new JSONObject().put("order_id", e.getKey()).put("product_id", e.getValue()));
        }
        return PortalServer.Reply.json(new JSONObject().put("status", "1").put("data", list).toString());
    }

    /** A promotion event claimed by the logged-in account (aid + token), once per event. */
    static PortalServer.Reply promotion(PortalServer.Request r) {
        AccountStore.Account a = AccountStore.byId(r.param("aid"));
        if (a == null || !a.token.equals(r.param("token")))
            return PortalServer.status("-11033", "login data invalid");
        synchronized (AccountStore.class) {
            if (a.promotions.contains(r.param("eventid")))
                return PortalServer.status("-11079", "promotion already used");
            a.promotions.add(r.param("eventid"));
        }
        return PortalServer.Reply.json("{\"status\":\"1\"}");
    }

    /** GET: the login form; POST account + password: a page that ends in the app's deep link. */
    static PortalServer.Reply webLogin(PortalServer.Request r) throws Exception {
        String scheme = r.param("scheme").replaceAll("[^A-Za-z0-9._-]", "");
        String error = "";
        if ("POST".equals(r.method)) {
            AccountStore.Account a = AccountStore.byName(r.param("account"));
            if (refuse(a, r.param("password")) == null) {
                String key = AccountStore.random(24);
                m_WebKeys.put(key, a.id);
                return PortalServer.page("Logged in", a.name, scheme + "://?mode=logincallback&data="
                        + URLEncoder.encode(PortalServer.BASE + "/weblogin/data?key=" + key, "UTF-8"), "Continue");
            }
            error = "<p>Wrong account or password.</p>";
        }
        return PortalServer.Reply.text(200, "<html><body>" + error + "<form method=\"post\" action=\"" + r.path + "\">"
                + "<input name=\"account\"><input name=\"password\" type=\"password\">"
                + "<input type=\"hidden\" name=\"scheme\" value=\"" + scheme + "\"><button>Log in</button></form></body></html>");
    }

    /** The data url of a web login: the login answer for the key's account, once. */
    static PortalServer.Reply webLoginData(PortalServer.Request r) {
        String id = m_WebKeys.remove(r.param("key"));
        AccountStore.Account a = id == null ? null : AccountStore.byId(id);
        if (a == null)
            return PortalServer.status("-11033", "login data invalid");
        return PortalServer.Reply.json(AccountStore.loginReply(a, false));
    }
}
