/*
 * A parameterless function marker, kept at runtime so reflection can check whether a function
 * carries it.
 */
package code.solution.bluetooth.base

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class WriteWithoutResponse()
