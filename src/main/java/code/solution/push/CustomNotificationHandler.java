/*
 * Forwards each pushed notification to a service in the same app over a Messenger, and broadcasts
 * an arrival intent. showNotification stores the notification in mData and binds to the service
 * class named by the manifest meta-data SERVICE_FOR_BIND_AND_RECEIVE_PUSH. Once connected, sendMsg
 * serializes mData to JSON and sends it as a CMD_SHOW_NOTIFICATION message. The mBound and
 * mBinding flags are shared with the connection callbacks and decide whether to bind again or send
 * at once. Only one pending notification is held, so a second arrival before the connection
 * completes replaces the first.
 */
package code.solution.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.yy.httpproxy.service.DefaultNotificationHandler;
import com.yy.httpproxy.service.PushedNotification;

public class CustomNotificationHandler extends DefaultNotificationHandler {
    private static final String TAG = CustomNotificationHandler.class.getSimpleName();
    /**
     * Value of Message.what that the bound service receives for a notification to display.
     */
    public  static final int CMD_SHOW_NOTIFICATION = 0x01;

    private Messenger mMessenger;
    private boolean mBound = false;
    private boolean mBinding = false;
    /**
     * Pending notification. It is cleared only after a send succeeds.
     */
    private PushedNotification mData;

    @Override
    public void handlerNotification(Context context, boolean backgrounded, PushedNotification notification) {
        // Showing may only start an asynchronous bind, so the arrival broadcast can go out before
        // the service gets the message.
        showNotification(context, notification);
        sendArrived(context, notification);
    }

    @Override
    protected void sendArrived(Context context, PushedNotification notification) {
        String name = getIntentName(context);
        Intent intent = new Intent(name);
        // Command 5 marks an arrival. The Xiaomi receiver uses the same value for arrivals and 3
        // for clicks, on the same action from getIntentName.
        intent.putExtra(PushConstant.CMD, 5);
        intent.putExtra(PushConstant.ID, notification.id);
        intent.putExtra(PushConstant.TITLE, notification.title);
        intent.putExtra(PushConstant.MESSAGE, notification.message);
        intent.putExtra(PushConstant.PAYLOAD, notification.payload);
        context.sendBroadcast(intent);
    }

    @Override
    protected void showNotification(Context context, PushedNotification notification) {
        mData = notification;
        bindService(context);
    }

    private void bindService(Context context){
        // mBound becomes true only in onServiceConnected; while a bind is in progress the
        // notification is held and sent once the connection completes.
        if(!mBound && !mBinding){
            ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    // Wraps the service's binder so messages reach its handler, then sends
                    // whatever notification was stored while binding.
                    mMessenger = new Messenger(iBinder);
                    mBound = true;
                    mBinding = false;
                    sendMsg();
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    mMessenger = null;
                    mBound = false;
                    // The binding stays in place and reconnects when the service restarts.
                    mBinding = true;
                }
            };
            Intent intent = new Intent();
            final String SERVICE_FOR_BIND_AND_RECEIVE_PUSH = CustomNotificationHandler.getMetaDataValue(context, "SERVICE_FOR_BIND_AND_RECEIVE_PUSH");
            intent.setClassName(context, SERVICE_FOR_BIND_AND_RECEIVE_PUSH);
            // A false return leaves mBinding false, so the next notification tries to bind again;
            // mData stays pending until then.
            mBinding = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }else{
            // When already bound this sends now. While a bind is still pending sendMsg does
            // nothing, and onServiceConnected sends mData later.
            sendMsg();
        }
    }

    private void sendMsg(){
        try {
            // If the send throws, mData is kept, so the next successful sendMsg delivers it unless
            // a newer notification replaced it.
            if(mBound && mData != null){
                Message message = new Message();
                message.what = CMD_SHOW_NOTIFICATION;
                Bundle bundle = new Bundle();
                bundle.putString(PushConstant.DATA, JSON.toJSONString(mData));
                message.setData(bundle);
                mMessenger.send(message);
                mData = null;
            }
        } catch (Exception e) {
            Log.d(TAG, "sendMsg error" + "WithFormat!");
        }
    }

    /**
     * Reads a string from the application's manifest meta-data. It returns null when the package
     * lookup fails or the key is absent.
     */
    private static String getMetaDataValue(Context context, String metaDataName) {
        String metaDataValue = null;
        Log.d(TAG, "getMetaDataValue! metaDataName：" + metaDataName);
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaDataValue = applicationInfo.metaData.getString(metaDataName);
        } catch (PackageManager.NameNotFoundException e) {
            com.yy.httpproxy.util.Log.e(TAG, "getMetaDataValue error " , e);
        }
        Log.d(TAG, "getMetaDataValue! metaDataValue：" + metaDataValue);
        return metaDataValue;
    }
}
