/*
 * Bundles one request's settings into mutable constructor properties, all defaulted, so subclasses
 * call the no-argument constructor and assign fields afterwards.
 */
package code.solution.bluetooth.base

import code.solution.bluetooth.packages.TransportResponsePackage
import io.reactivex.processors.FlowableProcessor
import kotlin.reflect.KClass

/**
 * T sets what processor carries, while handleProcessor always carries Any.
 */
abstract class BaseTask<T>(var data: ArrayList<Byte>? = null,
                           var responseClassList: List<KClass<out TransportResponsePackage>> = ArrayList(),
                           var processor: FlowableProcessor<T>? = null,
                           var handleProcessor: FlowableProcessor<Any>? = null
                           , var methodName: String = ""
                           , var serviceUuid: String? = null
                           , var characteristicUuid: String? = null)
