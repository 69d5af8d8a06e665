package code.solution.base;

/**
 * 网络变化监听接口
 *
 */
public interface NetChangeListener {

    /**
     * 网络发生变化
     */
    void onNetStateChanged(int type);
}
