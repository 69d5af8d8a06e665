/*
 * Relays the push client's connect and disconnect callbacks onto the default EventBus as
 * ConnectEvent posts, so subscribers learn the connection state without holding the client.
 */
package code.solution.push;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import org.greenrobot.eventbus.EventBus;

public class ConnectCallback implements com.yy.httpproxy.subscribe.ConnectCallback {
    private static final String TAG = ConnectCallback.class.getSimpleName();

    @Override
    public void onConnect(String token) {
        Log.d(TAG, "onConnect, uid : " + token + " tags : " + JSON.toJSONString(""));
        // On connect the token is passed as the event's uid and tags stay null. On disconnect both
        // uid and tags are null.
        EventBus.getDefault().post(new ConnectEvent(true, token, null));
    }

    @Override
    public void onDisconnect() {
        Log.d(TAG, "onDisconnect");
        EventBus.getDefault().post(new ConnectEvent(false, null, null));
    }
}
