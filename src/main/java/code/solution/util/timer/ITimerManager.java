package code.solution.util.timer;

/**
 * 定时器管理
 */
public interface ITimerManager {

    /**
     * 添加定时器
     * @param context           获取定时任务队列
     * @param timerTaskListener 定时器回调
     * @param totalTime         一共倒计时多少
     * @param period            倒计时间隔
     * @param requestParam      传入参数，当onTick回调再原样返回给使用者，使用者根据requestParam处理
     * @throws TimerException
     */
    void addTimerTask(ITimerContext context, ITimerTask timerTaskListener, long totalTime, long period, Object requestParam) throws TimerException;

    /**
     * 删除定时器
     *
     * @param context           获取定时任务队列
     * @param timerTaskListener 定时器回调
     */
    void removeTimerTask(ITimerContext context, ITimerTask timerTaskListener) throws TimerException;

    /**
     * 删除多个定时器
     *
     * @param context 获取定时任务队列
     */
    void removeTimerTasks(ITimerContext context) throws TimerException;

    /**
     * 定时器是否存在
     *
     * @param context           获取定时任务队列
     * @param timerTaskListener 定时器回调
     * @return true:存在  false：不存在
     */
    boolean existTimerTask(ITimerContext context, ITimerTask timerTaskListener);


}
