/*
 * Stand-in for the portal's account database: the accounts it made, kept in memory.
 */
package portal;

import java.util.ArrayList;
import java.util.List;

final class AccountStore {
    static final class Account {
        String id;
        String name = "";
        String password;
        String token;
    }

    private static final List<Account> m_Accounts = new ArrayList<>();

    static synchronized void clear() {
        m_Accounts.clear();
    }
}
