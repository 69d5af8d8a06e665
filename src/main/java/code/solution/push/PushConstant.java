/*
 * Extra keys shared by the handler's broadcasts, the Xiaomi receiver's intents and the Messenger
 * bundle, so senders and receivers agree on names.
 */
package code.solution.push;

public class PushConstant {

    public static final String ID = "id";
    public static final String CMD = "cmd";
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    public static final String PAYLOAD = "payload";
    public static final String ANDROID = "android";
    public static final String DATA = "data";
    public static final String FROM_NOTIFICATION = "fromNotification";
}
