// Small working replacement for SmartRefreshLayout 2.x (com.scwang.smart): not the library's code. The served
// builds (io.github.scwang90 refresh-layout-kernel 2.0.5-2.1.0) are linked against the old support
// library, which is not on this build's class path. The states of a refresh layout.
package com.scwang.smart.refresh.layout.constant;

public enum RefreshState {
    None, PullDownToRefresh, ReleaseToRefresh, Refreshing, RefreshFinish
}
