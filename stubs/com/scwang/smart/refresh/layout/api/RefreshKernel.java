// Small working replacement for SmartRefreshLayout 2.x (com.scwang.smart): not the library's code. The served
// builds (io.github.scwang90 refresh-layout-kernel 2.0.5-2.1.0) are linked against the old support
// library, which is not on this build's class path. What a header may ask of its layout.
package com.scwang.smart.refresh.layout.api;

public interface RefreshKernel {
    RefreshLayout getRefreshLayout();
}
