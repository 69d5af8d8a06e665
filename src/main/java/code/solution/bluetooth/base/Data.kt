/*
 * Tags a value parameter with an integer length, kept at runtime so reflection can read it.
 */
package code.solution.bluetooth.base

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class Data(val length: Int)
