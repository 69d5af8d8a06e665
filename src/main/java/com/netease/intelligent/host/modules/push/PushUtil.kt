/*
 * Receives push messages and decides how each one is shown: as an in-app dialog, as a notification
 * while the app is in front, as a system notification when it is in the background, or not at all.
 * It also keeps push tag and uid binding in step with the login state. start registers this object
 * on the EventBus and creates the notification channel, and destroy unregisters it. A Message
 * carrying a JSON string goes to handleNotification, which parses it into a PushedNotification and
 * a PushPayload and routes it by foreground state, opType and viewType. System notifications are
 * built on the single channel, may wait up to three attempts for a large icon, and are posted
 * under the hash of the push id.
 */
package com.netease.intelligent.host.modules.push

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Message
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import code.solution.base.BaseApplication
import code.solution.base.CustomContext
import code.solution.push.ConnectEvent
import code.solution.push.PushManager
import code.solution.widget.dialog.FlyAlertItem
import code.solution.widget.dialog.FlyDialog
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.PermissionUtil
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.host.R
import com.netease.intelligent.kernel.auth.Auth
import com.netease.intelligent.kernel.push.NotificationData
import com.netease.intelligent.kernel.push.PushPayload
import com.yy.httpproxy.service.DefaultNotificationHandler
import com.yy.httpproxy.service.PushedNotification
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

object PushUtil {
    private val TAG = PushUtil::class.java.simpleName

    var id = 0
    /**
     * Used both when creating the channel and in setChannelId on every builder. On Android O and
     * later, a notification is not shown unless its channel already exists, so start must run
     * before any push is posted.
     */
    private const val NOTIFICATION_CHANNEL_ID = "intelligent_default"
    fun start() {
        // EventBus throws if the same subscriber registers twice, so repeated start calls are
        // guarded here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        createNotificationChannel()
    }

    fun destroy() {
        EventBus.getDefault().unregister(this)
    }


    /**
     * Runs on every push connection event. The tag is always rebound. A logged-out user gets the
     * uid unbound. A logged-in user with a nonzero pid is unbound first and then bound to that
     * pid, so only the current account stays attached. A logged-in user whose pid is 0 keeps the
     * existing uid binding.
     */
    @Subscribe
    fun noPushConnectEvent(event: ConnectEvent) {
        if (event.isConnected) {
            TextUtils.isEmpty(event.uid)
            val isLogin = Auth.isLogin(IntelligentApplication.INSTANCE as CustomContext)
            var pid = Auth.getPid()
            PushManager.bindTag()
            if (!isLogin) {
                PushManager.unbindUid()
            } else if (pid != 0L) {
                PushManager.unbindUid()
                PushManager.bindUid(pid)
            }
        }
    }

    /**
     * Reads the "data" string from the Message bundle and does nothing when it is absent.
     * fromLocal is false, so a push arriving in the foreground still depends on canPush.
     */
    fun handleNotification(msg: Message) {
        val data = msg.data
        val str = data.getString("data")
        str?.let {
            handleNotification(str, false)
        }
    }

    // Show push info
    private fun handleNotification(data: String, fromLocal: Boolean) {
        if (TextUtils.isEmpty(data)) {
            return
        }
        // Malformed JSON or a missing envelope field is logged here and the push is dropped
        // without showing anything.
        val notification = try {
            getNotification(data)
        } catch (e: Exception) {
            L.exception(e)
            return
        }
        // getPayload returns null when the payload string is not valid PushPayload JSON. That case
        // falls to the last else branch and is shown as a system notification using only the
        // envelope title and message.
        val payload = getPayload(notification)
        if (payload != null && payload.data != null) {
            val optype: NotificationData? = payload.data
            // Pushes with the EVENT opType are never displayed, whether the app is in the
            // foreground or the background.
            if (isEventOpType(payload)) {
                return
            }
            if (IntelligentApplication.INSTANCE.isAppForeground()) {
                // In the foreground, a push is shown only if the top activity allows pushes or the
                // call is local. It must also come to a logged-out user or carry mcType 0. For
                // example, a logged-in user receiving mcType 1 sees nothing, and nothing is
                // logged.
                if (canPush() || fromLocal) {
                    //我未登录，或者我啥也不是
                    if (!Auth.isLogin(IntelligentApplication.INSTANCE as CustomContext) || optype  != null && optype.mcType == 0) {
                        show(notification, payload)
                    }
                }
            } else {
                // In the background, login state and mcType are not checked and the push goes
                // straight to the system notification path.
                showSystemNotify(notification, payload)
            }
        } else {
            showSystemNotify(notification, payload)
        }
    }

    fun showSystemNotify(pushedNotification: PushedNotification, payload: PushPayload?) {
        // compatible SHOW_SYS_NOTIFICATION field
        val sharedPreferences = SharedPrefsManager.getInstance(IntelligentApplication.INSTANCE
                as CustomContext)
        // A missing SHOW_SYS_NOTIFICATION key counts as allowed. Only a stored false suppresses
        // system notifications.
        val exist = sharedPreferences.contains("SHOW_SYS_NOTIFICATION")
        var sysNotify = false
        if (exist) {
            sysNotify = sharedPreferences.getBooleanFiled("SHOW_SYS_NOTIFICATION")
        }
        if (exist && !sysNotify) {
            return  // forbid system notification
        }
        // When notifications are disabled for the app, the method returns without building
        // anything.
        var enabled = PermissionUtil.isNotificationEnabled()
        if (enabled) {
            var targetId: String? = null
            var optype: NotificationData? = null
            var imgUrl: String? = null
            if (payload != null) {
                optype = payload.data
                optype?.let {
                    val target_type = it.mcType
                    targetId = it.mcId
                }
            }

            // With no payload data, the viewType defaults to NOTI.
            val viewType = optype?.viewType ?: NotificationData.VIEWTYPE.NOTI
            val sound = optype?.media?.sound

            if (viewType != NotificationData.VIEWTYPE.DIALOG && !TextUtils.isEmpty(targetId)) {
            }

            imgUrl = optype?.media?.icon
            // Tapping the notification opens PushProxyActivity with cmd 3, the push id and the
            // payload string. The dialog OK handler sends the same three extras.
            val intent = Intent(IntelligentApplication.INSTANCE, PushProxyActivity::class.java)
            intent.putExtra("cmd", 3)
            intent.putExtra("id", pushedNotification.id)
            intent.putExtra("payload", pushedNotification.payload)
            val activityPendingIntent = getActivityPendingIntent(intent);
            // Each text field falls back on its own. The payload data title and content come
            // first, then the envelope title and message. Lollipop and later use the white small
            // icon.
            val builder = NotificationCompat.Builder(IntelligentApplication.INSTANCE)
                    .setAutoCancel(true)
                    .setContentIntent(activityPendingIntent)
                    .setColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.brand_blue))
                    .setSmallIcon(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) R.drawable.ic_notification_white else R.mipmap.ic_launcher)
                    .setTicker(optype?.title ?: pushedNotification.title)
                    .setContentTitle(optype?.title ?: pushedNotification.title)
                    .setContentText(optype?.content ?: pushedNotification.message)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(optype?.content ?: pushedNotification.message))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setChannelId(NOTIFICATION_CHANNEL_ID);
            if (!TextUtils.isEmpty(sound)) {
                builder.setSound(Uri.parse("android.resource://" + BaseApplication.getContext().getPackageName() + "/raw/" + sound))
            }
            // When there is an icon URL, posting is deferred until the image loads or the retries
            // run out.
            if (!(imgUrl == null || imgUrl.isEmpty())) {
                //loading image
                loadNotificationLargeIcon(0, imgUrl, pushedNotification, builder);
            } else {
                showSystemNotify(pushedNotification, builder)
            }
        }
    }

    /**
     * Attempts run with retryTimes 0, 1 and 2. If all three fail, the call with 3 posts the
     * notification without a large icon. The same builder is passed down the chain, and each chain
     * ends in exactly one post.
     */
    internal fun loadNotificationLargeIcon(retryTimes: Int, icon: String, pushedNotification: PushedNotification,
                                           builder: NotificationCompat.Builder) {
        if (retryTimes >= 3) {
            showSystemNotify(pushedNotification, builder)
            return
        }
        UIUtils.loadImage(IntelligentApplication.INSTANCE, icon, object : CustomTarget<Bitmap>() {
            // Nothing is held here, because the loaded bitmap is handed straight to the builder.
            override fun onLoadCleared(placeholder: Drawable?) {

            }

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                builder.setLargeIcon(resource)
                showSystemNotify(pushedNotification, builder)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                loadNotificationLargeIcon(retryTimes + 1, icon, pushedNotification, builder)
            }
        })
    }

    private fun showSystemNotify(pushedNotification: PushedNotification, builder: NotificationCompat.Builder) {
        val notification = builder.build()
        // Vibration is always added. The default sound is added only when no custom raw sound was
        // set on the builder.
        notification.defaults = notification.defaults or Notification.DEFAULT_VIBRATE
        if (notification.sound == null) {
            notification.defaults = notification.defaults or Notification.DEFAULT_SOUND
        }
        val manager = IntelligentApplication.INSTANCE.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The id's hashCode is the notification key, so a second push with the same id replaces
        // the earlier notification instead of stacking.
        manager.notify(pushedNotification.id.hashCode(), notification);
    }

    private fun createNotificationChannel() {
        // Channels exist only on API 26 and later. On older versions the channel id on the builder
        // is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = BaseApplication.getContext().getString(R.string.host_channel_name)
            val description = BaseApplication.getContext().getString(R.string.host_channel_description)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance)
            channel.description = description
            channel.enableVibration(true);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager = BaseApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }


    private fun getActivityPendingIntent(intent: Intent): PendingIntent {
        // The request code is the current time in milliseconds truncated to Int, so each
        // notification gets its own PendingIntent. Two intents created in the same millisecond
        // share a code, and with FLAG_UPDATE_CURRENT the later extras replace the earlier ones.
        return PendingIntent.getActivity(BaseApplication.getContext(),
                System.currentTimeMillis().toInt(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT)
    }

    fun show(pushedNotification: PushedNotification, payload: PushPayload) {
        // The payload is serialized back into the notification so that tap and OK handlers receive
        // it as a JSON string.
        val payloadJson = GsonUtil.getGson().toJson(payload)
        pushedNotification.payload = payloadJson
        val notiData = payload.data
        val viewType: Int? = notiData?.viewType
        // WIN and BONUS pushes are not shown while the app is in the foreground.
        if (isWinOpType(payload) || isBonusOpType(payload)) {
            return
        }
        // Only DIALOG and NOTI are acted on. A null viewType, or any other value, shows nothing.
        if (viewType != null && viewType == NotificationData.VIEWTYPE.DIALOG) {
            // Both branches open the common dialog. Any image URL reaches it through
            // alertImageUrl.
            if (!TextUtils.isEmpty(notiData!!.imgUrl)) {
                //not use image dialog
                showCommonDialog(pushedNotification, notiData)
            } else {
                //common dialog
                showCommonDialog(pushedNotification, notiData)
            }
        } else if (viewType != null && viewType == NotificationData.VIEWTYPE.NOTI) {
            //give them notification
            showSystemNotify(pushedNotification, payload)
        }
    }

    fun showCommonDialog(pushedNotification: PushedNotification, payloadNotificationData: NotificationData) {
        val item = FlyAlertItem()
        item.alertImageUrl = payloadNotificationData.imgUrl
        item.alertTitle = payloadNotificationData.title
        item.alertContent = payloadNotificationData.content
        item.okText = BaseApplication.getContext().getString(R.string.ok)
        item.cancelText = BaseApplication.getContext().getString(R.string.cancel)
        // OK broadcasts the push to this app's receivers using the action name from
        // DefaultNotificationHandler. Sending it as a broadcast routes through
        // sendImplicitBroadcast so it still arrives on Android O and later.
        item.setOnOkHandler { v ->
            val intentName = DefaultNotificationHandler.getIntentName(IntelligentApplication.INSTANCE)
            val intent = Intent(intentName)
            intent.putExtra("cmd", 3)
            intent.putExtra("id", pushedNotification.id)
            intent.putExtra("payload", pushedNotification.payload)
            sendImplicitBroadcast(IntelligentApplication.INSTANCE, intent)
        }
        val activity = IntelligentApplication.INSTANCE.topActivity()
        // If there is no top activity, the dialog is skipped and the push is lost.
        if (activity != null) {
            FlyDialog.showRealCommonDialog(item, activity)
        }
    }

    /**
     * Returns true only when the payload, its data and opType are all present and opType equals
     * WIN. The BONUS and EVENT checks below follow the same pattern.
     */
    private fun isWinOpType(payload: PushPayload?): Boolean {
        return payload != null &&
                payload.data != null &&
                payload.data!!.opType != null &&
                payload.data!!.opType == NotificationData.OPTYPE.WIN
    }

    private fun isBonusOpType(payload: PushPayload?): Boolean {
        return payload != null && payload.data != null && payload.data!!.opType != null && payload.data!!.opType == NotificationData.OPTYPE.BONUS
    }

    private fun isEventOpType(payload: PushPayload?): Boolean {
        return payload != null && payload.data != null && payload.data!!.opType != null && payload.data!!.opType == NotificationData.OPTYPE.EVENT
    }


    /**
     * A null payload, null data or an empty imgUrl all give false.
     */
    fun withImage(payload: PushPayload?): Boolean {
        return !TextUtils.isEmpty(payload?.data?.imgUrl)
    }


    fun canPush(): Boolean {
        try {
            // The activity list is scanned from newest to oldest, and the first activity that is
            // not finishing decides. A BaseActivity answers through its own canPush, and any other
            // activity allows the push. For example, with [A as a BaseActivity, B finishing], the
            // result is A.canPush().
            val list = BaseApplication.getValidActivityList()
            val size = list.size
            if (size > 0) {
                var activity: Activity? = null
                for (i in size - 1 downTo 0) {
                    val mActivity = list[i]
                    if (!mActivity.isFinishing) {
                        activity = mActivity
                        break
                    }
                }
                if (activity is BaseActivity) {
                    val baseActivity = activity as BaseActivity?
                    return baseActivity!!.canPush()
                } else if (activity != null) {
                    return true
                }
            }
        } catch (t: Throwable) {
            L.exception(t)
        }

        // An empty list, a list where every activity is finishing, or any thrown error gives
        // false.
        return false
    }


    fun getNotification(intent: Intent): PushedNotification {
        // Extras that are absent become null fields. Nothing is validated here, unlike the JSON
        // overload.
        return PushedNotification(intent.getStringExtra("id"),
                intent.getStringExtra("title"),
                intent.getStringExtra("message"),
                intent.getStringExtra("payload"))
    }


    /**
     * Expects a JSON object with string fields id, title, message and payload. Malformed JSON or a
     * missing field throws; handleNotification logs it and drops the push.
     */
    private fun getNotification(data: String): PushedNotification {
        val jsonParser = JsonParser()
        val jsonElement = jsonParser.parse(data)
        val jsonObject = jsonElement.asJsonObject
        return PushedNotification(jsonObject.get("id").asString,
                jsonObject.get("title").asString,
                jsonObject.get("message").asString,
                jsonObject.get("payload").asString)
    }


    fun getPayload(notification: PushedNotification): PushPayload? {
        var payload: PushPayload? = null
        try {
            // Parse errors are logged and give null. A null payload string also gives null,
            // because Gson returns null for null input.
            payload = Gson().fromJson(notification.payload, PushPayload::class.java)
        } catch (e: Exception) {
            L.exception(e)
        }

        return payload
    }


    fun sendImplicitBroadcast(ctxt: Context, i: Intent) {
        // Above N_MR1, manifest receivers no longer receive implicit broadcasts. So each matching
        // receiver in this package gets its own explicit copy, and receivers in other packages are
        // skipped. If nothing matches, nothing is sent.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            val pm = ctxt.getPackageManager()
            val matches = pm.queryBroadcastReceivers(i, 0)
            for (resolveInfo in matches) {
                if (resolveInfo.activityInfo.applicationInfo.packageName != ctxt.packageName) {
                    continue
                }
                val explicit = Intent(i)
                val cn = ComponentName(resolveInfo.activityInfo.applicationInfo.packageName,
                        resolveInfo.activityInfo.name)
                explicit.component = cn
                ctxt.sendBroadcast(explicit)
            }
        } else {
            val own = Intent(i)
            // On older versions, setting the package alone keeps the broadcast inside this app.
            own.setPackage(ctxt.packageName)
            ctxt.sendBroadcast(own)
        }
    }
}
