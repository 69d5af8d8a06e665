/*
 * Base service that is started by explicit intent, refuses binding, and hands itself to
 * AsyncTaskManager on destroy.
 */
package code.solution.base;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class BaseService extends Service implements CustomContext {

    private static final String TAG = "BaseService";

    public static void start(Context context, Class<?> service) {
        Intent intent = new Intent(context, service);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.v(TAG, "onBind");
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onCreate() {
        Log.v(TAG, "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy");
        AsyncTaskManager.onContextDestroy(this);

    }

    @Override
    public Context getAppContext() {
        // A service is itself a Context, so it is returned directly.
        return this;
    }

}
