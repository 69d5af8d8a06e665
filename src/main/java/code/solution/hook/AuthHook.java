/*
 * Login and logout callbacks, login carrying the user id; HookManager forwards both.
 */
package code.solution.hook;

import android.content.Context;

public interface AuthHook extends Hook {

    void authOnLogin(Context context, long userId);

    void authOnLogout(Context context);
}
