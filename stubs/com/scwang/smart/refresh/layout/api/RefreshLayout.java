// Small working replacement for SmartRefreshLayout 2.x (com.scwang.smart): not the library's code. The served
// builds (io.github.scwang90 refresh-layout-kernel 2.0.5-2.1.0) are linked against the old support
// library, which is not on this build's class path.
package com.scwang.smart.refresh.layout.api;

import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    /** Starts a refresh as a pull does; false when refresh is off or one runs. */
    boolean autoRefresh();

    /** Ends the refresh after delayed ms. */
    RefreshLayout finishRefresh(int delayed, boolean success, Boolean noMoreData);

    boolean isRefreshing();

    RefreshState getState();
}
