/*
 * Stand-in for the portal: first-view pages (fold; kept per group, as a test adds them), redirect
 * pages (redir) and web payment (pay_success, pay_unfinish, pay_check) of web orders kept per
 * account. It never pays an order: only a test sets Order.paid. Pages end in a deep link to the app.
 */
package portal;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class WebApi {
    /** The app's package (scheme of the urls that end a page), as the portal knows it for APPID. */
    static final String SCHEME = "com.dalrovel.aurakingdom.tw";

    public static final class Order {
        public final String account, key, id, product, payload, receipt;
        public boolean paid, finished;

        Order(String account, String product, String payload) {
            this.account = account;
            this.key = AccountStore.random(32);
            this.id = "WEB" + System.nanoTime();
            this.product = product;
            this.payload = payload;
            this.receipt = AccountStore.random(32);
        }

        /** The pay reply XlWebPayData.getReceiptData reads. */
        public String reply() {
            return new JSONObject(Map.of("status", "1", "data", Map.of("order_key", key, "order_id", id, "product_id", product,
                    "payload", payload, "receipt", receipt))).toString();
        }
    }

    private static final Map<String, List<Map<String, String>>> m_Pages = new LinkedHashMap<>();
    private static final List<Order> m_Orders = new ArrayList<>();

    static void install() {
        PortalServer.method("fold", r -> PortalServer.Reply.json(fold()));
        PortalServer.method("redir", WebApi::redir);
        PortalServer.method("pay_success", r -> {
            Order o = order(r.param("id"), r.param("orderkey"));
            if (o == null || !o.paid)
                return PortalServer.status("-1", "no paid order " + r.param("orderkey"));
            o.finished = true;
            return PortalServer.status("1", "");
        });
        PortalServer.method("pay_unfinish", r -> {
            synchronized (WebApi.class) {
                for (Order o : m_Orders)
                    if (o.account.equals(r.param("aid")) && o.paid && !o.finished)
                        return PortalServer.Reply.json(o.reply());
            }
            return PortalServer.status("0", "no unfinished order");
        });
        PortalServer.path("/web/pay", WebApi::pay);
    }

    /** Stores a first-view page of group (shown in the order added). */
    public static synchronized void addPage(String group, int idx, String url, int close, int skip) {
        m_Pages.computeIfAbsent(group, g -> new ArrayList<>()).add(Map.of("idx", "" + idx, "url", url, "close", "" + close,
                "skip", "" + skip, "nav_pos", "0", "nav_style", "0", "reopen", "0"));
    }

    /** Stores a new, unpaid web order of the account. */
    public static synchronized Order addOrder(String account, String product, String payload) {
        Order o = new Order(account, product, payload);
        m_Orders.add(o);
        return o;
    }

    static synchronized void clear() {
        m_Pages.clear();
        m_Orders.clear();
    }

    /** The web order with this key (of this account unless null). */
    public static synchronized Order order(String account, String key) {
        for (Order o : m_Orders)
            if (o.key.equals(key) && (account == null || o.account.equals(account)))
                return o;
        return null;
    }

    /** Every group's pages: {"<group>":[{"idx","url","close","skip","nav_pos","nav_style","reopen"},..],..}. */
    static synchronized String fold() {
        return new JSONObject(m_Pages).toString();
    }

    /** The page of target for the account, server and character the request carries. */
    static PortalServer.Reply redir(PortalServer.Request r) throws Exception {
        String target = r.param("target"), text = "account " + r.param("aid") + ", server " + r.param("sid")
                + ", character " + r.param("cid") + ", token " + r.param("token");
        if (target.equals("login_twitter") || target.equals("login_apple_1")) {
            // the platform's sign-in: the same device gets the same platform uid
            String platform = target.equals("login_twitter") ? "twitter" : "apple";
            String uid = platform + "-" + PortalServer.md5(platform + r.param("deviceid")).substring(0, 12);
            return PortalServer.page(target, text, SCHEME + "://web?mode=sociallogin&platform=" + platform + "&uid=" + uid
                    + "&token=" + AccountStore.random(32) + "&secret=" + AccountStore.random(32), "Sign in");
        }
        if (target.equals("payment")) {
            Order o = addOrder(r.param("aid"), r.param("productid"), r.param("payload"));
            return PortalServer.page(target, text + "; " + r.param("productname") + " (" + o.product + ")",
                    PortalServer.BASE + "/web/pay?order_key=" + o.key, "Pay", result(false, PortalServer.status("-1", "cancelled")), "Cancel");
        }
        return PortalServer.page(target, text);
    }

    /** The payment step: the order is paid only when a test set it; the page goes back to the app. */
    static PortalServer.Reply pay(PortalServer.Request r) throws Exception {
        Order o = order(null, r.param("order_key"));
        boolean paid = o != null && o.paid;
        return PortalServer.page(paid ? "Paid" : "Not paid", "", result(paid, paid ? PortalServer.Reply.json(o.reply())
                : PortalServer.status("-1", "unpaid")), "Back to the game");
    }

    /** pay_check without mode=1: the account's paid web order with this key and receipt. */
    static PortalServer.Reply payCheck(PortalServer.Request r) {
        Order o = order(r.param("id"), r.param("order_key"));
        if (o == null || !o.paid || !o.receipt.equals(r.param("receipt-data")))
            return PortalServer.status("-1", "order not verified");
        return PortalServer.Reply.json(o.reply());
    }

    static String result(boolean success, PortalServer.Reply reply) throws Exception {
        return SCHEME + "://webpay?mode=webpay&result=" + (success ? "success" : "fail") + "&data="
                + URLEncoder.encode(new String(reply.body, StandardCharsets.UTF_8), "UTF-8");
    }
}
