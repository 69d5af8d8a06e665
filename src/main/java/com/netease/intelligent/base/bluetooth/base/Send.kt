/*
 * Marks functions with an annotation that stays visible to reflection at runtime.
 */
package com.netease.intelligent.base.bluetooth.base

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Send
