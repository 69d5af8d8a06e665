/*
 * Marks a function with an array of TransportResponsePackage subclasses, retained at runtime so
 * reflection can read the listed classes.
 */
package code.solution.bluetooth.base

import code.solution.bluetooth.packages.TransportResponsePackage
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target
import kotlin.reflect.KClass

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Read(val classes: Array<KClass<out TransportResponsePackage>>)
