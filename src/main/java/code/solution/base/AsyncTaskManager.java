/*
 * Tracks background tasks per context so that all of a context's tasks can be cancelled together
 * when that context is destroyed. Contexts and tasks are held only through weak references, so the
 * registry keeps neither alive. A context registers tasks with bindAsyncTask, and onContextDestroy
 * cancels them and drops the context's entry.
 */
package code.solution.base;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AsyncTaskManager {
    /**
     * Keys are WeakReference objects, which compare by identity, so entries are always found by
     * scanning and comparing referents, never by a direct map lookup.
     */
    private static final ConcurrentHashMap<WeakReference<CustomContext>, List<WeakReference<BaseAsyncTask>>>
            sContextTaskMap = new ConcurrentHashMap<>();

    /**
     * Null context or task is ignored; the first task for a context creates its entry.
     */
    protected static void bindAsyncTask(CustomContext ctx, BaseAsyncTask task) {
        if (ctx != null && task != null) {
            List list = getList(sContextTaskMap, ctx);
            if (list == null) {
                list = new ArrayList();
                list.add(new WeakReference(task));
                // A new WeakReference is built here, which is why later lookups must go through
                // getList rather than map.get.
                sContextTaskMap.put(new WeakReference(ctx), list);
            } else {
                list.add(new WeakReference(task));
            }
        }

    }

    protected static void onContextDestroy(CustomContext ctx) {
        if (ctx != null) {
            List list = getList(sContextTaskMap, ctx);
            if (list != null) {
                Iterator taskIterator = list.iterator();

                while (taskIterator.hasNext()) {
                    WeakReference taskRef = (WeakReference) taskIterator.next();
                    // Tasks already collected are skipped; each remaining one gets cancel(true).
                    if (taskRef.get() != null) {
                        ((BaseAsyncTask) taskRef.get()).cancel(true);
                    }
                }
            }

            // The entry is removed even when the context had no list.
            remove(sContextTaskMap, ctx);
        }

    }

    private static void remove(Map<WeakReference<CustomContext>, List<WeakReference<BaseAsyncTask>>> map,
                               CustomContext context) {
        Iterator<Map.Entry<WeakReference<CustomContext>, List<WeakReference<BaseAsyncTask>>>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<WeakReference<CustomContext>, List<WeakReference<BaseAsyncTask>>> entry = iter.next();
            WeakReference<CustomContext> key = entry.getKey();
            CustomContext tempCtx = key.get();
            // Stops at the first entry whose context is either collected or equal to the given
            // one, so one call removes at most one entry.
            if (tempCtx == null || tempCtx.equals(context)) {
                map.remove(key);
                return;
            }
        }
    }

    private static List<WeakReference<BaseAsyncTask>> getList(Map<WeakReference<CustomContext>, List<WeakReference<BaseAsyncTask>>> map,
                                                              CustomContext context) {
        Iterator<Map.Entry<WeakReference<CustomContext>, List<WeakReference<BaseAsyncTask>>>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<WeakReference<CustomContext>, List<WeakReference<BaseAsyncTask>>> entry = iter.next();
            WeakReference<CustomContext> key = entry.getKey();
            CustomContext tempCtx = key.get();
            // Entries whose context was collected are passed over; null means no entry for this
            // context.
            if (tempCtx != null && tempCtx.equals(context)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
