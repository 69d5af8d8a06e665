/*
 * Marks a function whose returned Flowable receives notification packages of the listed classes;
 * the list must not be empty.
 */
package com.netease.intelligent.base.bluetooth.base

import com.netease.intelligent.base.bluetooth.packages.TransportNotifyPackage

import kotlin.reflect.KClass

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Notify(val classes: Array<KClass<out TransportNotifyPackage>>)
