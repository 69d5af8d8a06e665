/*
 * Millisecond countdown manager: a lazily created shared instance whose shared timer ticks every
 * 10 ms, and whose add methods always pass TIMER_INTERVAL as the period.
 */
package code.solution.util.timer;

/**
 * 毫秒倒计时
 */
public class MilliSecondTimerManager extends BaseTimerManager {

    private volatile static MilliSecondTimerManager sMilliSecondTimerManager;

    public static MilliSecondTimerManager getInstance() {
        if (sMilliSecondTimerManager == null) {
            sMilliSecondTimerManager = new MilliSecondTimerManager();
        }
        return sMilliSecondTimerManager;
    }

    public void addTimerTask(ITimerContext context, ITimerTask timerTask, long totalTime,Object requestParam) throws TimerException {
        addTimerTask(context, timerTask, totalTime, TIMER_INTERVAL, requestParam);
    }

    @Override
    public void addTimerTask(ITimerContext context, ITimerTask timerTask, long totalTime, long period,Object requestParam) throws TimerException {
        // The caller's period is ignored and replaced by TIMER_INTERVAL, so every task here uses
        // 10 ms.
        super.addTimerTask(context, timerTask, totalTime, TIMER_INTERVAL, requestParam);
    }

    /**
     * 毫秒定时间隔为10
     */
    public static final int TIMER_INTERVAL = 10;

    @Override
    protected int getTimePeriod() {
        return TIMER_INTERVAL;
    }
}
