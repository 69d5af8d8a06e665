/*
 * Extends the Xiaomi push receiver so clicked and arrived Xiaomi notifications are rebroadcast in
 * the same intent format the app's own handler uses. Each message's content is parsed as JSON with
 * an "id" string and an "android" object and turned into a PushedNotification. Its fields are then
 * copied into an intent on the action from DefaultNotificationHandler.getIntentName. Clicks use
 * command 3 plus the fromNotification flag, and arrivals use command 5 after the superclass has
 * handled them. The remaining overrides call the superclass and log the message.
 */
package code.solution.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.yy.httpproxy.service.DefaultNotificationHandler;
import com.yy.httpproxy.service.PushedNotification;
import com.yy.httpproxy.thirdparty.XiaomiReceiver;

import org.json.JSONObject;

public class CustomXiaomiReceiver extends XiaomiReceiver {
    private static final String TAG = CustomXiaomiReceiver.class.getSimpleName();

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.d(TAG, "onNotificationMessageClicked " + JSON.toJSONString(message));
        // This local variable shadows the class TAG, so the later logs in this method use this
        // tag.
        String TAG = "XiaomiReceiver";
        Log.d(TAG, "onNotificationMessageClicked is called. " + message.toString());
        String content = message.getContent();
        try {
            JSONObject obj = new JSONObject(content);
            // getString and getJSONObject throw when a key is missing or has the wrong type, so
            // malformed content ends in the catch and no broadcast is sent.
            PushedNotification notification = new PushedNotification(obj.getString("id"), obj.getJSONObject("android"));
            Intent intent = new Intent(DefaultNotificationHandler.getIntentName(context));
            intent.putExtra(PushConstant.CMD, 3);
            intent.putExtra(PushConstant.ID, notification.id);
            intent.putExtra(PushConstant.TITLE, notification.title);
            intent.putExtra(PushConstant.MESSAGE, notification.message);
            intent.putExtra(PushConstant.PAYLOAD, notification.payload);
            // This extra lets the receiver tell a tapped notification apart from other command 3
            // broadcasts.
            intent.putExtra(PushConstant.FROM_NOTIFICATION, true);
            context.sendBroadcast(intent);
            Log.d(TAG, content);
        } catch (Exception e) {
            Log.e(TAG, "onNotificationMessageClicked Could not parse malformed JSON: \"" + content + "\"", e);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // The superclass runs first, then the arrival is rebroadcast with the same extras as the
        // handler's own sendArrived.
        super.onNotificationMessageArrived(context, message);
        Log.d(TAG, "onNotificationMessageArrived " + JSON.toJSONString(message));
        String content = message.getContent();
        try {
            JSONObject obj = new JSONObject(content);
            PushedNotification notification = new PushedNotification(obj.getString("id"), obj.getJSONObject("android"));
            Intent intent = new Intent(DefaultNotificationHandler.getIntentName(context));
            intent.putExtra(PushConstant.CMD, 5);
            intent.putExtra(PushConstant.ID, notification.id);
            intent.putExtra(PushConstant.TITLE, notification.title);
            intent.putExtra(PushConstant.MESSAGE, notification.message);
            intent.putExtra(PushConstant.PAYLOAD, notification.payload);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Log.e(TAG, "onNotificationMessageClicked Could not parse malformed JSON: \"" + content + "\"", e);
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        // The remaining callbacks add only logging on top of the superclass behaviour.
        super.onCommandResult(context, message);
        Log.d(TAG, "onCommandResult " + JSON.toJSONString(message));
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);
        Log.d(TAG, "onReceiveRegisterResult " + JSON.toJSONString(message));
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        Log.d(TAG, "onReceivePassThroughMessage " + JSON.toJSONString(message));
    }
}
