/*
 * Callbacks for each activity lifecycle stage; HookManager forwards each one to every registered
 * ActivityHook.
 */
package code.solution.hook;

import android.content.Context;

public interface ActivityHook extends Hook {

    void activityOnCreate(Context context);

    void activityOnStart(Context context);

    void activityOnResume(Context context);

    void activityOnPause(Context context);

    void activityOnRestart(Context context);

    void activityOnStop(Context context);

    void activityOnDestroy(Context context);
}
