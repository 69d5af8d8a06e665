/*
 * Holds one context's countdown tasks, at most one entry per listener as judged by equals, and
 * advances them when the manager's timer calls riseTimerTasks. Each pass subtracts the real
 * elapsed time, reports the remainder through onTick, and for tasks that reached zero calls
 * onFinish and queues them for removal, which runs only after the loop. Adding the same listener
 * again overwrites its parameter, total and period. The manager uses the boolean results to decide
 * when to drop the whole queue.
 */
package code.solution.util.timer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 定时任务队列 所有定时任务统一管理，相同的定时任务只能有1个
 */
public class TimerTaskQueue {

    /**
     * Kept in insertion order, which is the order riseTimerTasks calls the listeners.
     */
    private List<TimerTaskInfo> mTimerTasks = new ArrayList<>();

    /**
     * 待删除定时器
     */
    private List<ITimerTask> mWaitingDeleteTimers = new ArrayList<>();

    public TimerTaskQueue() {
    }


    /**
     * 删除多个定时任务
     *
     * @param timerTaskListeners 定时任务
     */
    public void removeTimerTasks(List<ITimerTask> timerTaskListeners) {
        // 如果为空  或者没有，则跳过
        if (timerTaskListeners.size() <= 0 || mTimerTasks.size() <= 0) {
            return;
        }

        for (ITimerTask timerTaskListener : timerTaskListeners) {
            removeTimerTask(timerTaskListener);
        }
    }

    /**
     * 根据具体某个定时任务删除
     *
     * @param timerTaskListener 定时任务
     */
    public void removeTimerTask(ITimerTask timerTaskListener) {
        // 如果为空  或者没有，则跳过
        if (timerTaskListener == null || mTimerTasks.size() <= 0) {
            return;
        }
        Iterator<TimerTaskInfo> iterator = mTimerTasks.iterator();
        TimerTaskInfo timerTaskInfo;
        // 匹配全等，即一样的listener
        while (iterator.hasNext()) {
            timerTaskInfo = iterator.next();
            if (timerTaskInfo == null) {
                continue;
            }
            // Every entry equal to the listener is removed, not only the first.
            if (timerTaskListener.equals(timerTaskInfo.getmITimerTask())) {
                iterator.remove();
            }
        }
    }

    /**
     * 添加定时任务
     *
     * @param timerTaskListener 定时任务
     * @param requestParam      请求参数
     * @param totalTime         一共间隔多久
     * @param period            每隔多久
     */
    public void addTimerTask(ITimerTask timerTaskListener, Object requestParam, long totalTime, long period) {
        // A reused entry keeps its mPreRunTime, so the next tick subtracts the time since the last
        // tick. Example: last tick at 0, re-add with 5000 at 400, tick at 1000 reports 4000.
        TimerTaskInfo timerTaskInfo = existTimerTask(timerTaskListener);
        if (timerTaskInfo == null) {
            timerTaskInfo = new TimerTaskInfo();
            mTimerTasks.add(timerTaskInfo);
        }

        // 修改添加
        timerTaskInfo.setmITimerTask(timerTaskListener);
        timerTaskInfo.setmParams(requestParam);
        timerTaskInfo.setmTotalTime(totalTime);
        timerTaskInfo.setmPeriod(period);
    }

    /**
     * 定时器唤醒
     *
     * @return true:队列已无定时任务
     */
    public boolean riseTimerTasks() {
        if (mTimerTasks.size() <= 0) {
            return true;
        }
        // One timestamp per pass. Example: total 3000 created at 0, ticks at 1000 and 2000 report
        // 2000 and 1000; a tick at 3100 yields -100, clamped to 0, so onTick(0) comes before
        // onFinish.
        long nowTime = System.currentTimeMillis();
        for (TimerTaskInfo timerTaskInfo : mTimerTasks) {
            // 扣除距上次运行经过的时间
            timerTaskInfo.mTotalTime = timerTaskInfo.mTotalTime - (nowTime - timerTaskInfo.mPreRunTime);
            // 剩余时间小于0则算作0
            timerTaskInfo.mTotalTime = timerTaskInfo.mTotalTime < 0 ? 0 : timerTaskInfo.mTotalTime;
            timerTaskInfo.mITimerTask.onTick(timerTaskInfo.mTotalTime, timerTaskInfo.mParams);
            timerTaskInfo.mPreRunTime = nowTime;
            // 剩余时间小于等于0，则进行移除
            if (timerTaskInfo.mTotalTime <= 0) {
                // 回调
                timerTaskInfo.mITimerTask.onFinish(timerTaskInfo.mParams);
                // 删除
                mWaitingDeleteTimers.add(timerTaskInfo.mITimerTask);
            }
        }

        // 执行删除操作
        doDeleteTimers();

        return mTimerTasks.size() <= 0;
    }

    /**
     * Removal is deferred to here because removing from mTimerTasks inside the for-each in
     * riseTimerTasks would throw ConcurrentModificationException.
     */
    private void doDeleteTimers() {
        if (mWaitingDeleteTimers.size() <= 0) {
            return;
        }
        for (ITimerTask timerTask : mWaitingDeleteTimers) {
            // 待删除
            for (TimerTaskInfo info : mTimerTasks) {
                // 注意equals的实现，如果timerTask存在，则移除
                if (timerTask.equals(info.getmITimerTask()) && info.mTotalTime <= 0) {
                    // The break ends iteration over the changed list; the zero check limits
                    // removal to entries that ran out.
                    mTimerTasks.remove(info);
                    break;
                }
            }
        }
        // Cleared so the next pass starts with no pending removals.
        mWaitingDeleteTimers.clear();
    }

    /**
     * 是否存在某个定时任务
     *
     * @param timerTaskListener 定时任务
     * @return null:不存在
     */
    public TimerTaskInfo existTimerTask(ITimerTask timerTaskListener) {
        if (timerTaskListener == null) {
            return null;
        }
        // 匹配是否相同
        for (TimerTaskInfo info : mTimerTasks) {
            // Returns the first match; addTimerTask relies on this to keep one entry per listener.
            if (timerTaskListener.equals(info.getmITimerTask())) {
                return info;
            }
        }
        return null;
    }

    /**
     * 是否存在定时任务
     *
     * @return true:存在  false：不存在
     */
    public boolean existTimerTask() {
        return mTimerTasks.size() > 0;
    }

    /**
     * 清除定时器
     */
    public void clearTimerTask() {
        // Both lists are emptied, so no queued removal carries over.
        mTimerTasks.clear();
        mWaitingDeleteTimers.clear();
    }
}
