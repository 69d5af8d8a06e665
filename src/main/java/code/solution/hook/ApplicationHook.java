/*
 * Application create and terminate callbacks, which HookManager forwards to registered hooks.
 */
package code.solution.hook;

import android.content.Context;

public interface ApplicationHook extends Hook {

    void applicationOnCreate(Context context);

    void applicationOnTerminate(Context context);
}
