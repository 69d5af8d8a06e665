/*
 * Keeps a TimerTaskQueue per ITimerContext and drives them all from one shared CountDownTimer
 * whose tick length comes from the subclass's getTimePeriod. Add and remove calls change the map
 * and then call onTimerQueueChange, which starts the shared timer when the first context appears
 * and cancels it when none remain. Each tick asks every queue to advance its tasks and drops
 * queues that report empty. Calls that change the map must run on the main thread, or
 * TimerException is thrown.
 */
package code.solution.util.timer;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 可多个定时器，Key：ITimerContext，Value：TimerTaskQueue定时器列表
 */
public abstract class BaseTimerManager implements ITimerManager {

    /**
     * Shared by the public methods and the timer's onTick; an entry is dropped once its queue
     * empties, and the map's size is what starts or stops the shared timer.
     */
    protected ConcurrentMap<ITimerContext, TimerTaskQueue> mTimerTaskMap = new ConcurrentHashMap<>();
    /**
     * Null while no context is registered; there is only one at a time, however many tasks exist.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * Tick length in milliseconds; every task's remaining time is recomputed once per tick.
     */
    abstract protected int getTimePeriod();

    /**
     * 添加定时器
     *
     * @param context      获取定时任务队列
     * @param timerTask    定时器回调
     * @param totalTime    一共倒计时多少
     * @param period       倒计时间隔
     * @param requestParam 传入参数，当onTick回调再原样返回给使用者，使用者根据requestParam处理
     * @throws TimerException 异常
     */
    @Override
    public void addTimerTask(ITimerContext context, ITimerTask timerTask, long totalTime, long period, Object requestParam) throws TimerException {
        validateContext(context);
        validateThread("添加定时器");
        TimerTaskQueue queue;
        // Adding again for the same context reuses its queue, where a listener already present is
        // updated rather than duplicated.
        if (mTimerTaskMap.containsKey(context)) {
            // 获取定时任务队列
            queue = mTimerTaskMap.get(context);
        } else {
            queue = new TimerTaskQueue();
            mTimerTaskMap.put(context, queue);
        }

        queue.addTimerTask(timerTask, requestParam, totalTime, period);

        //定时器个数变化
        onTimerQueueChange(mTimerTaskMap.size());
    }

    /**
     * 删除定时器
     *
     * @param context           获取定时任务队列
     * @param timerTaskListener 定时器回调
     */
    @Override
    public void removeTimerTask(ITimerContext context, ITimerTask timerTaskListener) throws TimerException {
        validateThread("删除定时器");
        if (!mTimerTaskMap.containsKey(context)) {
            return;
        }
        TimerTaskQueue queue = mTimerTaskMap.get(context);
        if (queue == null) {
            return;
        }
        queue.removeTimerTask(timerTaskListener);
        // Other pending listeners keep the context registered; only an emptied queue removes the
        // entry.
        if (queue.existTimerTask()) {
            return;
        }
        mTimerTaskMap.remove(context);
        onTimerQueueChange(mTimerTaskMap.size());
    }

    /**
     * 删除多个定时器
     *
     * @param context 获取定时任务队列
     */
    @Override
    public void removeTimerTasks(ITimerContext context) throws TimerException {
        validateThread("删除定时器");
        if (!mTimerTaskMap.containsKey(context)) {
            return;
        }
        TimerTaskQueue queue = mTimerTaskMap.get(context);
        mTimerTaskMap.remove(context);
        onTimerQueueChange(mTimerTaskMap.size());
        if (queue == null) {
            return;
        }
        queue.clearTimerTask();
    }

    /**
     * 定时器是否存在
     *
     * @param context           获取定时任务队列
     * @param timerTaskListener 定时器回调
     * @return true:存在  false：不存在
     */
    @Override
    public boolean existTimerTask(ITimerContext context, ITimerTask timerTaskListener) {
        if (!mTimerTaskMap.containsKey(context)) {
            return false;
        }
        TimerTaskQueue queue = mTimerTaskMap.get(context);
        return queue != null && queue.existTimerTask(timerTaskListener) != null;
    }


    /**
     * 创建定时器，模拟多个定时器
     *
     * @param timerQueueSize 定时器个数
     */
    protected void onTimerQueueChange(int timerQueueSize) {
        // Receives the map size after each change: zero cancels and forgets the timer, a positive
        // size with a timer already running does nothing, otherwise a new timer starts. Adding
        // tasks for two contexts starts a timer on the first add only.
        if (timerQueueSize <= 0) {
            if (mCountDownTimer != null) {
                //关闭定时器
                mCountDownTimer.cancel();
            }
            mCountDownTimer = null;
            return;
        }
        if (mCountDownTimer != null) {
            // 已经存在
            return;
        }
        //创建定时器
        mCountDownTimer = new CountDownTimer(Long.MAX_VALUE, getTimePeriod()) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A true result from riseTimerTasks means the queue is now empty, so its entry is
                // removed through the iterator.
                Iterator<Map.Entry<ITimerContext, TimerTaskQueue>> iterator = mTimerTaskMap.entrySet().iterator();
                Map.Entry<ITimerContext, TimerTaskQueue> entry;
                while (iterator.hasNext()) {
                    entry = iterator.next();
                    if (entry == null) {
                        continue;
                    }
                    // 队列中仍有定时任务则继续
                    if (!entry.getValue().riseTimerTasks()) {
                        continue;
                    }
                    // 则删除
                    iterator.remove();
                }
                // Re-checks the size so the timer cancels itself once the last queue empties on
                // this tick.
                onTimerQueueChange(mTimerTaskMap.size());
            }

            // The timer's own finish does nothing; it is stopped through cancel in
            // onTimerQueueChange.
            @Override
            public void onFinish() {

            }
        };
        mCountDownTimer.start();
    }


    /**
     * 验证参数
     *
     * @param context
     * @throws TimerException
     */
    private void validateContext(ITimerContext context) throws TimerException {
        if (context == null && !(context instanceof Activity) && !(context instanceof Fragment)) {
            throw new TimerException("Context必须是Activity或者是Fragment");
        }
    }


    /**
     * 主线程校验
     *
     * @param msg
     * @return true:可以运行  false：不能运行
     * @throws TimerException
     */
    private boolean validateThread(String msg) throws TimerException {
        if (!isMainThread()) {
            throw new TimerException("必须在主线程进行{0}" + msg + "操作");
        }
        return true;
    }

    /**
     * 是否为主线程
     *
     * @return
     */
    public boolean isMainThread() {
        // A thread with no Looper gets null here and fails the check.
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
