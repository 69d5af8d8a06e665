/*
 * Loads integration classes named in the app's manifest meta-data and acts as one facade that
 * forwards application, activity, event and auth callbacks to them. The first getInstance call
 * scans each meta-data key that starts with HOOK_KEY, creates the class its value names, and adds
 * that single instance to each static list whose interface the class implements. Each callback
 * then walks the matching list on the caller's thread, printing and then ignoring any Exception a
 * hook throws. Callbacks made before getInstance do nothing.
 */
package code.solution.hook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * 第三方SDK 的 接入
 * <application
 * <meta-data
 * android:name="code.solution.hook.1"
 * android:value="class_name_1" />
 * <p>
 * <meta-data
 * android:name="code.solution.hook.2"
 * android:value="class_name_2" />
 * ...
 * <application/>
 */
public class HookManager implements ApplicationHook, ActivityHook, EventHook, AuthHook {

    /**
     * Matched with startsWith, so any key with this prefix counts, such as code.solution.hook.1 or
     * code.solution.hook.2. The suffix only keeps the keys distinct and is never parsed.
     */
    public static final String HOOK_KEY = "code.solution.hook";

    /**
     * Assigned at the end of the first getInstance call; later calls return it without rereading
     * meta-data, so their Context argument goes unused.
     */
    private static HookManager sHookManager;

    /**
     * Static, so every reference shares these lists. They stay null until getInstance first runs,
     * and one hook object may sit in several of them.
     */
    private static ArrayList<ApplicationHook> mApplicationHooks;
    private static ArrayList<ActivityHook> mActivityHooks;
    private static ArrayList<EventHook> mEventHooks;
    private static ArrayList<AuthHook> mAuthHooks;

    public static HookManager getInstance(Context context) {
        if (sHookManager == null) {
            try {
                // Created before the package lookup, so if that lookup fails the lists end up
                // empty rather than null.
                mApplicationHooks = new ArrayList<>();
                mActivityHooks = new ArrayList<>();
                mEventHooks = new ArrayList<>();
                mAuthHooks = new ArrayList<>();

                // GET_META_DATA is needed for metaData to be filled in; if the app declares no
                // meta-data the bundle is null and no hooks load.
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = appInfo.metaData;
                if (bundle != null) {
                    Set<String> set = bundle.keySet();
                    for (String key : set) {
                        try {
                            if (key.startsWith(HOOK_KEY)) {
                                // The value must name a class that implements Hook and has a
                                // no-arg constructor that newInstance can call.
                                Class<? extends Hook> cls =
                                        Class.forName(bundle.getString(key)).asSubclass(Hook.class);
                                Hook hook = cls.newInstance();

                                // These are four separate ifs rather than else-if. A class that
                                // implements both ApplicationHook and EventHook, for example,
                                // lands in both lists as the same object and gets both kinds of
                                // callback.
                                if (ApplicationHook.class.isAssignableFrom(cls)) {
                                    mApplicationHooks.add((ApplicationHook) hook);
                                }

                                if (ActivityHook.class.isAssignableFrom(cls)) {
                                    mActivityHooks.add((ActivityHook) hook);
                                }

                                if (EventHook.class.isAssignableFrom(cls)) {
                                    mEventHooks.add((EventHook) hook);
                                }

                                if (AuthHook.class.isAssignableFrom(cls)) {
                                    mAuthHooks.add((AuthHook) hook);
                                }
                            }
                        } catch (ClassNotFoundException e) {
                            // These failures skip only the current key; the loop goes on with the
                            // remaining keys.
                            e.printStackTrace();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, no hooks load, but the singleton is still created
                // below.
                e.printStackTrace();
            }
            sHookManager = new HookManager();
        }
        return sHookManager;
    }

    /**
     * The null check covers calls made before getInstance. Catching Exception keeps a hook's
     * RuntimeException from reaching the caller or skipping later hooks, but an Error still ends
     * the loop and propagates.
     */
    @Override
    public void applicationOnCreate(Context context) {
        if (mApplicationHooks != null && mApplicationHooks.size() > 0) {
            for (ApplicationHook hook : mApplicationHooks) {
                try {
                    hook.applicationOnCreate(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void applicationOnTerminate(Context context) {
        if (mApplicationHooks != null && mApplicationHooks.size() > 0) {
            for (ApplicationHook hook : mApplicationHooks) {
                try {
                    hook.applicationOnTerminate(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Every ActivityHook gets the same Context object, one hook after another, before this method
     * returns.
     */
    @Override
    public void activityOnCreate(Context context) {
        if (mActivityHooks != null && mActivityHooks.size() > 0) {
            for (ActivityHook hook : mActivityHooks) {
                try {
                    hook.activityOnCreate(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Hooks run in the order they were added, which follows the iteration order of the meta-data
     * Bundle's key set.
     */
    @Override
    public void activityOnStart(Context context) {
        if (mActivityHooks != null && mActivityHooks.size() > 0) {
            for (ActivityHook hook : mActivityHooks) {
                try {
                    hook.activityOnStart(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A hook that throws here is still called on the next lifecycle event, because a failure never
     * removes it from the list.
     */
    @Override
    public void activityOnResume(Context context) {
        if (mActivityHooks != null && mActivityHooks.size() > 0) {
            for (ActivityHook hook : mActivityHooks) {
                try {
                    hook.activityOnResume(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void activityOnPause(Context context) {
        if (mActivityHooks != null && mActivityHooks.size() > 0) {
            for (ActivityHook hook : mActivityHooks) {
                try {
                    hook.activityOnPause(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void activityOnRestart(Context context) {
        if (mActivityHooks != null && mActivityHooks.size() > 0) {
            for (ActivityHook hook : mActivityHooks) {
                try {
                    hook.activityOnRestart(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void activityOnStop(Context context) {
        if (mActivityHooks != null && mActivityHooks.size() > 0) {
            for (ActivityHook hook : mActivityHooks) {
                try {
                    hook.activityOnStop(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Nothing here clears the lists, so hooks stay registered after activityOnDestroy.
     */
    @Override
    public void activityOnDestroy(Context context) {
        if (mActivityHooks != null && mActivityHooks.size() > 0) {
            for (ActivityHook hook : mActivityHooks) {
                try {
                    hook.activityOnDestroy(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * eventTag and count reach each hook unchanged; nothing here checks for null or range, so each
     * hook handles such values itself.
     */
    @Override
    public void recordEvent(Context context, String eventTag, int count) {
        if (mEventHooks != null && mEventHooks.size() > 0) {
            for (EventHook hook : mEventHooks) {
                try {
                    hook.recordEvent(context, eventTag, count);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void recordEvent(Context context, String eventTag, int count, double amount) {
        if (mEventHooks != null && mEventHooks.size() > 0) {
            for (EventHook hook : mEventHooks) {
                try {
                    hook.recordEvent(context, eventTag, count, amount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The same Map instance is passed to every hook, so a hook that changes it alters what later
     * hooks receive.
     */
    @Override
    public void recordEvent(Context context, String eventTag, Map<String, String> attributeKeyValue, int count) {
        if (mEventHooks != null && mEventHooks.size() > 0) {
            for (EventHook hook : mEventHooks) {
                try {
                    hook.recordEvent(context, eventTag, attributeKeyValue, count);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * userId is passed as given to each AuthHook in turn.
     */
    @Override
    public void authOnLogin(Context context, long userId) {
        if (mAuthHooks != null && mAuthHooks.size() > 0) {
            for (AuthHook hook : mAuthHooks) {
                try {
                    hook.authOnLogin(context, userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void authOnLogout(Context context) {
        if (mAuthHooks != null && mAuthHooks.size() > 0) {
            for (AuthHook hook : mAuthHooks) {
                try {
                    hook.authOnLogout(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
