package code.solution.util.timer;

/**
 * 获取定时任务队列，队列中有多个定时任务
 * 所有需要定时操作的Activity或Fragment可以实现，也可让其他类作为过渡类实现，然后让Activity或Fragment持有
 */
public interface ITimerContext {
}
