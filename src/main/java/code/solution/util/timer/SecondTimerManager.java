/*
 * Second countdown manager: a lazily created shared instance whose shared timer ticks every 1000
 * ms, and whose add methods always pass TIMER_PERIOD as the period.
 */
package code.solution.util.timer;

/**
 * 秒倒计时
 */
public class SecondTimerManager extends BaseTimerManager {

    private volatile static SecondTimerManager sSecondTimerManager;

    public static SecondTimerManager getInstance() {
        if (sSecondTimerManager == null) {
            sSecondTimerManager = new SecondTimerManager();
        }
        return sSecondTimerManager;
    }

    public void addTimerTask(ITimerContext context, ITimerTask timerTask, long totalTime,Object requestParam) throws TimerException {
        addTimerTask(context, timerTask, totalTime, TIMER_PERIOD, requestParam);
    }

    @Override
    public void addTimerTask(ITimerContext context, ITimerTask timerTask, long totalTime, long period,Object requestParam) throws TimerException {
        // The caller's period is ignored and replaced by TIMER_PERIOD.
        super.addTimerTask(context, timerTask, totalTime, TIMER_PERIOD, requestParam);
    }

    /**
     * 秒定时间隔为1000
     */
    public static final int TIMER_PERIOD = 1000;


    @Override
    protected int getTimePeriod() {
        return TIMER_PERIOD;
    }
}
