/*
 * Marks a function or class with a characteristic UUID string, kept at runtime so reflection can
 * read it.
 */
package code.solution.bluetooth.base

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS)
annotation class CharacteristicUuid(val characteristicUuid: String)
