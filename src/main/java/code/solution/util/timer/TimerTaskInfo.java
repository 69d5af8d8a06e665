/*
 * Holds one listener's countdown state: callback, pass-through parameter, remaining time and
 * period.
 */
package code.solution.util.timer;

/**
 * 定时器明细
 */
public class TimerTaskInfo {

    ITimerTask mITimerTask;
    /**
     * Time of the last tick that processed this task, starting at construction; each tick
     * subtracts the gap since it.
     */
    long mPreRunTime;
    Object mParams;
    /**
     * Remaining milliseconds, reduced every tick and clamped at zero.
     */
    long mTotalTime;
    long mPeriod;

    public TimerTaskInfo() {
        mPreRunTime = System.currentTimeMillis();
    }

    public ITimerTask getmITimerTask() {
        return mITimerTask;
    }

    public void setmITimerTask(ITimerTask mITimerTask) {
        this.mITimerTask = mITimerTask;
    }

    public Object getmParams() {
        return mParams;
    }

    public void setmParams(Object mParams) {
        this.mParams = mParams;
    }

    public long getmTotalTime() {
        return mTotalTime;
    }

    public void setmTotalTime(long mTotalTime) {
        this.mTotalTime = mTotalTime;
    }

    public long getmPeriod() {
        return mPeriod;
    }

    public void setmPeriod(long mPeriod) {
        this.mPeriod = mPeriod;
    }
}
