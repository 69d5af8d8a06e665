package code.solution.util.timer;

/**
 * 定时器回调
 */
public interface ITimerTask {

    /**
     * 每次间隔时间回调
     * @param millisecond 剩余时间
     * @param requestParam 传入参数，当onTick回调再原样返回给使用者，使用者根据requestParam处理
     */
    void onTick(long millisecond, Object requestParam);

    /**
     * 定时器倒计时结束回调
     * @param requestParam 传入参数，当onTick回调再原样返回给使用者，使用者根据requestParam处理
     */
    void onFinish(Object requestParam);
}
