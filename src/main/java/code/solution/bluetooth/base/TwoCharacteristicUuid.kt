/*
 * Marks a function with two characteristic UUID strings, one input and one output, kept at runtime
 * so reflection can read both.
 */
package code.solution.bluetooth.base

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class TwoCharacteristicUuid(val inputCharacteristicUuid: String,
                                       val outputCharacteristicUuid: String)
