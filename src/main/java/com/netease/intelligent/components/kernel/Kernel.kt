/*
 * Component descriptor returning the name Kernel and a KernelLife class path as its life string.
 */
package com.netease.intelligent.components.kernel

import com.netease.intelligent.components.Component

class Kernel : Component() {

    override fun life(): String {
        return "com.netease.intelligent.kernel.api.KernelLife"
    }

    override fun name(): String {
        return "Kernel"
    }

}
