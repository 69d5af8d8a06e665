/*
 * Event callbacks in three forms: tag with count, plus an amount, or plus string attributes.
 * HookManager forwards each form to every EventHook.
 */
package code.solution.hook;

import android.content.Context;

import java.util.Map;

public interface EventHook extends Hook {

    void recordEvent(Context context, String eventTag, int count);

    void recordEvent(Context context, String eventTag, int count, double amount);

    void recordEvent(Context context, String eventTag, Map<String, String> attributeKeyValue, int count);

}
