package com.netease.intelligent.host.modules.demo

import com.netease.intelligent.base.util.L
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to L::exception
internal class DemoActivityOnCreate55Exception(receiver: L) : FunctionReferenceImpl(1, receiver, L::class.java, "exception", "exception(Ljava/lang/Throwable;)V", 0), Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        (receiver as L).exception(throwable)
    }
}
