/*
 * Checked exception the timer managers throw for rejected calls.
 */
package code.solution.util.timer;

/**
 * 定时器异常
 */
public class TimerException extends Exception {

    public TimerException(String message) {
        super(message);
    }
}
