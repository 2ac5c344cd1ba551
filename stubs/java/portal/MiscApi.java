/*
 * Stand-in for the portal: translation (xltrans_url, /translate: the text tagged with the target
 * language, e.g. "[ja] hello"), the customer-service config (account API method aihelp), the wallet
 * page (init's gwb, /wallet) and the reCAPTCHA page (xlrecaptcha_url, /recaptcha). The pages link
 * back to the app by a deep link (the app's package as scheme), which the player taps.
 */
package portal;

import java.net.URLEncoder;

import org.json.JSONObject;

final class MiscApi {
    static void install() {
        PortalServer.path("/translate", MiscApi::translate);
        PortalServer.path("/wallet", MiscApi::wallet);
        PortalServer.path("/recaptcha", r -> page("I'm not a robot", "recaptcha", AccountStore.random(32)));
        PortalServer.method("aihelp", r -> {
            AccountStore.Account a = AccountStore.byId(r.param("xluserid"));
            if (a == null)
                return PortalServer.status("-1", "no account " + r.param("xluserid"));
            JSONObject config = new JSONObject().put("userId", a.id).put("userName", a.name.isEmpty() ? "guest" + a.id : a.name);
            return PortalServer.Reply.json(new JSONObject().put("status", 1).put("aihelp-config", config).toString());
        });
    }

    static PortalServer.Reply translate(PortalServer.Request r) throws Exception {
        if (!PortalServer.APPID.equals(r.param("appid")))
            return PortalServer.status("-1", "unknown appid");
        String content = "[" + r.param("lang") + "] " + r.param("content");
        return PortalServer.Reply.json(new JSONObject().put("status", 1).put("content", content).toString());
    }

    /** mode=connect (type, data): answers the wallet's address; mode=transfer: a transaction id over the transfer's values. */
    static PortalServer.Reply wallet(PortalServer.Request r) throws Exception {
        JSONObject answer = new JSONObject().put("type", r.param("type"));
        if ("transfer".equals(r.param("mode"))) {
            for (String k : new String[]{"from", "to", "amount", "gasprice", "memo", "chainid"})
                answer.put(k, r.param(k));
            answer.put("txid", "0x" + PortalServer.md5(r.query));
            return page("Send " + r.param("amount"), "walletransfer", answer.toString());
        }
        String key = r.param("type") + "\n" + r.param("data");
        answer.put("address", "0x" + (PortalServer.md5(key) + PortalServer.md5(key + "\n")).substring(0, 40));
        return page("Connect " + r.param("type"), "walletconnect", answer.toString());
    }

    /** A page whose one link goes back to the app with mode and data. */
    static PortalServer.Reply page(String title, String mode, String data) throws Exception {
        return PortalServer.page(title, "", WebApi.SCHEME + "://web?mode=" + mode + "&data="
                + URLEncoder.encode(data, "UTF-8").replace("+", "%20"), "OK");
    }
}
