/*
 * Callback contract for taps that the activity's gesture detector forwards.
 */
package code.solution.base;

public interface ActionBarListener {

    void onSingleTap();

    void onDoubleTap();
}
