/*
 * Stand-in for the portal account API: social_login and social_mapping. A social sign-in is
 * known by its platform (provider) and the player's user id there (fbid, or socialid when
 * linking); a Twitter token sent in its place carries it before the '-'. Sign-in finds the account or
 * makes one (isfirst 1 that time only); mapping ties the platform to the account id + pwd. An
 * account that a social sign-in makes, or a fast account it links, is named "<provider>_<uid>".
 */
package portal;

final class SocialApi {
    static void install() {
        PortalServer.method("social_login", SocialApi::login);
        PortalServer.method("social_mapping", SocialApi::mapping);
    }

    static String userId(String provider, String id) {
        return "twitter".equals(provider) && id.matches("\\d+-.+") ? id.substring(0, id.indexOf('-')) : id;
    }

    static PortalServer.Reply login(PortalServer.Request r) {
        String provider = r.param("provider"), uid = userId(provider, r.param("fbid"));
        if (provider.isEmpty() || uid.isEmpty() || r.param("accesstoken").isEmpty())
            return PortalServer.status("-11024", "social sign-in not verified");
        synchronized (AccountStore.class) {
            AccountStore.Account a = AccountStore.bySocial(provider, uid);
            if (a != null)
                return PortalServer.Reply.json(AccountStore.loginReply(a, false));
            a = AccountStore.create(provider + "_" + uid, null);
            a.social.put(provider, uid);
            return PortalServer.Reply.json(AccountStore.loginReply(a, true));
        }
    }

    static PortalServer.Reply mapping(PortalServer.Request r) {
        String provider = r.param("provider"), uid = userId(provider, r.param("socialid"));
        if (provider.isEmpty() || uid.isEmpty() || r.param("accesstoken").isEmpty())
            return PortalServer.status("-11024", "social sign-in not verified");
        synchronized (AccountStore.class) {
            AccountStore.Account a = AccountStore.byId(r.param("id"));
            PortalServer.Reply refused = AccountApi.refuse(a, r.param("pwd"));
            if (refused != null)
                return refused;
            AccountStore.Account owner = AccountStore.bySocial(provider, uid);
            if (owner == a)
                return PortalServer.Reply.json(AccountStore.loginReply(a, false));
            if (owner != null)
                return PortalServer.status("-11022", "social account linked to another player");
            if (a.social.containsKey(provider))
                return PortalServer.status("-11021", "already linked");
            a.social.put(provider, uid);
            if (a.name.isEmpty())
                a.name = provider + "_" + uid;
            return PortalServer.Reply.json(AccountStore.loginReply(a, true));
        }
    }
}
