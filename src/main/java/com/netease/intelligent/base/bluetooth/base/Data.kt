/*
 * Runtime-visible parameter marker giving the byte length for the send parser; a length of zero or
 * less skips the parameter.
 */
package com.netease.intelligent.base.bluetooth.base

@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Data(val length: Int)
