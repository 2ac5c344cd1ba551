/*
 * Stand-in for the portal's account database: the accounts it made, kept in memory. Each account
 * has an id and a token from the portal; a fast account has no name and a password the portal
 * made; social sign-ins are found by platform + user id; refunded (voided) orders block login.
 */
package portal;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AccountStore {
    /** The products the app may sell, sent as iap_list on login. */
    static final String[] IAP_LIST = {"com.dalrovel.aurakingdom.tw.gem60", "com.dalrovel.aurakingdom.tw.gem300"};

    public static final class Account {
        public final String id;
        /** "" for a fast (quick-start) account */
        public String name = "";
        public String password;
        public final String token;
        /** social platform -> the player's user id there */
        public final Map<String, String> social = new LinkedHashMap<>();
        /** refunded orders: order id -> product id */
        public final Map<String, String> voided = new LinkedHashMap<>();
        final List<String> promotions = new ArrayList<>();

        Account(String id, String token) {
            this.id = id;
            this.token = token;
        }
    }

    private static final List<Account> m_Accounts = new ArrayList<>();
    private static int m_nNextId = 100001;
    private static final SecureRandom m_Random = new SecureRandom();

    public static synchronized void clear() {
        m_Accounts.clear();
    }

    /** A new account with a new id and token; name "" and password null make a fast account. */
    public static synchronized Account create(String name, String password) {
        Account a = new Account(String.valueOf(m_nNextId++), random(32));
        a.name = name == null ? "" : name;
        a.password = password == null ? random(12) : password;
        m_Accounts.add(a);
        return a;
    }

    public static synchronized Account byId(String id) {
        for (Account a : m_Accounts)
            if (a.id.equals(id))
                return a;
        return null;
    }

    /** The account named {@code name} (names are unique, compared without case); null if none. */
    public static synchronized Account byName(String name) {
        for (Account a : m_Accounts)
            if (!a.name.isEmpty() && a.name.equalsIgnoreCase(name))
                return a;
        return null;
    }

    public static synchronized Account bySocial(String platform, String userId) {
        for (Account a : m_Accounts)
            if (userId != null && userId.equals(a.social.get(platform)))
                return a;
        return null;
    }

    /** A refund: the order no longer counts, and the account's logins answer -11036 until it is settled. */
    public static synchronized void voidOrder(String accountId, String orderId, String productId) {
        Account a = byId(accountId);
        if (a != null)
            a.voided.put(orderId, productId);
    }

    /** The login answer: {"status":"1","data":{id, account_name, password, token, age_list, ...}}. */
    public static synchronized String loginReply(Account a, boolean first) {
        try {
            JSONObject data = new JSONObject();
            data.put("id", a.id);
            data.put("account_name", a.name);
            data.put("password", a.password);
            data.put("token", a.token);
            data.put("age_list", "0");
            data.put("default_server", "1");
            data.put("retvar", new JSONObject().put("vip", 0).toString());
            data.put("iap_list", new JSONArray(IAP_LIST));
            data.put("isfirst", first ? 1 : 0);
            return new JSONObject().put("status", "1").put("data", data).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String random(int length) {
        final String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++)
            sb.append(chars.charAt(m_Random.nextInt(chars.length())));
        return sb.toString();
    }
}
