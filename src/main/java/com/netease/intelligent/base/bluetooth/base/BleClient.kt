/*
 * Turns annotated interface methods into Bluetooth LE writes and streams of notification packages,
 * using a dynamic proxy. Each proxied call is checked by verifyMethod, then dispatched by
 * invokeMethod, which queues writes. sendNext and sendImpl send one queued task at a time. A task
 * that expects a reply holds the channel until notifyFinish runs after its returned Flowable
 * terminates. onValueChange buffers incoming bytes and parses them into packages, sending each to
 * a waiting reply task first and otherwise to continuous listeners. onDisconnect fails or
 * completes every pending stream, and the queue and lists are guarded by the instance lock.
 */
package com.netease.intelligent.base.bluetooth.base

import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log

import com.netease.intelligent.base.bluetooth.exception.BleException
import com.netease.intelligent.base.bluetooth.exception.DisconnectException
import com.netease.intelligent.base.bluetooth.exception.NoResponseException
import com.netease.intelligent.base.bluetooth.exception.WriteFailException
import com.netease.intelligent.base.bluetooth.packages.TransportNotifyPackage
import com.netease.intelligent.base.bluetooth.packages.TransportWritePackage
import com.netease.intelligent.base.bluetooth.parser.DefaultNotifyDataParser
import com.netease.intelligent.base.bluetooth.parser.DefaultSendDataParser
import com.netease.intelligent.base.bluetooth.parser.NotifyDataParser
import com.netease.intelligent.base.bluetooth.parser.SendDataParser
import com.netease.intelligent.base.bluetooth.service.BleService

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.ReplayProcessor

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.LinkedList
import java.util.concurrent.TimeUnit

import kotlin.reflect.KClass

class BleClient private constructor(
    val connection: BluetoothLowEnergyConnection,
    val timeout: Long,
    private val sendDataParser: SendDataParser,
    private val notifyDataParser: NotifyDataParser
) : BluetoothLowEnergyConnection.CharacteristicValueListener, BluetoothLowEnergyConnection.ConnectListener {

    companion object {
        private const val TAG = "BleClient"
    }

    /**
     * notifyTask being non-null means the channel stays held after the write, until the reply
     * stream ends.
     */
    private class SendTask(val data: ArrayList<Byte>, val notifyTask: NotifyTask?, val methodName: String)

    /**
     * processor carries matched packages to the caller; sendProcessor emits once when the write
     * has happened or failed, and serves as the subscription trigger.
     */
    private class NotifyTask(
        val notifyClassList: List<KClass<out TransportNotifyPackage>>,
        val processor: FlowableProcessor<TransportNotifyPackage>,
        val sendProcessor: FlowableProcessor<Any>,
        val methodName: String
    )

    /**
     * The task currently holding the channel; null lets sendNext take the next queued task.
     */
    private var mSendingTask: SendTask? = null
    private val mSendTaskList = LinkedList<SendTask>()
    /**
     * Listeners from Notify-only methods, kept until their stream terminates.
     */
    private val mContinuousNotifyTaskList = LinkedList<NotifyTask>()
    /**
     * Reply listeners, added only after a successful write and removed in notifyFinish.
     */
    private val mTemporaryNotifyTaskList = LinkedList<NotifyTask>()
    /**
     * Bytes carried across onValueChange calls until the parser yields at least one package.
     */
    private val mNotifyDataHeap = ArrayList<Byte>()

    /**
     * Registering in init means disconnects and incoming values reach this instance from
     * construction onward.
     */
    init {
        connection.addConnectListener(this)
        connection.setCharacteristicValueChangeListener(this)
    }

    fun <T : BleService> create(service: KClass<T>): T {
        return Proxy.newProxyInstance(service.java.classLoader, arrayOf(service.java), object : InvocationHandler {
            override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
                // Object methods are answered locally, so equals, hashCode and toString skip the
                // annotation checks; equality is identity.
                if (method.declaringClass == Any::class.java) return when (method.name) {
                    "equals" -> proxy === args?.get(0)
                    "hashCode" -> System.identityHashCode(proxy)
                    else -> "${service.java.name}@${Integer.toHexString(System.identityHashCode(proxy))}"
                }
                // verifyMethod either returns true or throws, so a badly annotated method fails at
                // call time with an exception.
                return if (verifyMethod(proxy, method, args)) {
                    Log.d(TAG, "invoke ${method.name}")
                    invokeMethod(proxy, method, args)
                } else {
                    null
                }
            }
        }) as T
    }

    private fun verifyMethod(proxy: Any, method: Method, args: Array<out Any?>?): Boolean {
        run {
            val sendAnnotation = method.annotations.find {
                it is Send
            } ?: return@run

            if (sendAnnotation is Send) {
                // 方式1：直接传入TransportWritePackage
                val packageCase = args != null && args.size == 1 && args[0] is TransportWritePackage
                // 方式2：传入多个有Data注解的参数
                val paramsCase = method.parameterAnnotations.let { annotations ->
                    args != null
                            && annotations.size == args.size
                            && annotations.all { it.find { ann -> ann is Data } != null }
                }
                if (!packageCase && !paramsCase) {
                    throw BleException("Send方法需要一个TransportWritePackage类型的参数或者多个带Data注解的参数")
                }
            }
        }
        run {
            // 方式3：使用@Notify标注方法接收指定返回值的广播
            val notifyAnnotation = method.annotations.find {
                it is Notify
            } ?: return@run

            if (notifyAnnotation is Notify) {
                if (notifyAnnotation.classes.isEmpty()) {
                    throw BleException("Notify注解需要指定监听的Class")
                }
                // The declared return type must be exactly Flowable.
                if (method.returnType.kotlin != Flowable::class) {
                    throw RuntimeException("Notify只能返回Flowable")
                }
            }
        }

        return true
    }

    private fun invokeMethod(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        val sendAnnotation = method.annotations.find {
            it is Send
        } as Send?

        val notifyAnnotation = method.annotations.find {
            it is Notify
        } as Notify?

        return if (sendAnnotation != null && notifyAnnotation != null) {
            // 该方式发送的数据将会加入到发送队列中，数据发出后会向sendProcessor推送数据代表数据发送完毕，
            // 返回的Flowable在此之后才开始订阅，通过该Flowable接收蓝牙返回的数据
            val notifyTask = buildNotifyTask(notifyAnnotation, method, args)
            // The notify task is built first so the send task can carry a reference to it.
            val sendTask = buildSendTask(sendAnnotation, method, args, notifyTask)
            // The queue is shared with sendNext and onDisconnect, which run under the same
            // instance lock.
            synchronized(this@BleClient) { mSendTaskList.add(sendTask) }
            // If the channel is idle, this writes immediately on the calling thread.
            sendNext()
            // The timeout falls back to an empty stream, so the result completes once no package
            // arrives for `timeout` ms after the last one. Only when nothing arrived at all does
            // switchIfEmpty turn this into NoResponseException. delaySubscription starts the clock
            // once the write is done or has failed.
            notifyTask.processor.timeout(timeout, TimeUnit.MILLISECONDS, Flowable.empty())
                .switchIfEmpty(Flowable.error(NoResponseException(method.name)))
                .delaySubscription(notifyTask.sendProcessor)
                .doFinally {
                    // Releases the channel on completion, error or cancel; without it the queue
                    // would stay blocked behind this task.
                    notifyFinish(notifyTask)
                }
                .observeOn(AndroidSchedulers.mainThread())
        } else if (sendAnnotation != null) {
            // 该方式发送的数据将会加入到发送队列中，发出后无回调
            val sendTask = buildSendTask(sendAnnotation, method, args, null)
            synchronized(this@BleClient) { mSendTaskList.add(sendTask) }
            sendNext()
            // Send-only calls return null whatever the declared return type.
            null
        } else if (notifyAnnotation != null) {
            // 该方式将监听到的接收数据暴露给使用者
            val notifyTask = buildNotifyTask(notifyAnnotation, method, args)
            // Registered at once and removed in doFinally when the stream completes or is
            // cancelled.
            synchronized(this@BleClient) { mContinuousNotifyTaskList.add(notifyTask) }
            notifyTask.processor.doFinally {
                synchronized(this@BleClient) { mContinuousNotifyTaskList.remove(notifyTask) }
            }.observeOn(AndroidSchedulers.mainThread())
        } else {
            null
        }
    }

    private fun buildSendTask(
        sendAnnotation: Send,
        method: Method,
        params: Array<out Any?>?,
        notifyTask: NotifyTask?
    ): SendTask {
        // var because onPostParse may return a different list.
        var dataList = ArrayList<Byte>()

        if (params != null) {
            // Only the first argument decides the path. Example: with (x @Data(2), y @Data(0)), x
            // is parsed with length 2 and y adds nothing; a null value with positive length throws
            // at value!!.
            if (params[0] is TransportWritePackage) {
                val transportWritePackage = params[0] as TransportWritePackage
                // 方式1：直接传入TransportWritePackage
                dataList.addAll(transportWritePackage.toByteArray().toList())
            } else {
                // 方式2：传入多个有Data注解的参数
                method.parameterAnnotations.forEachIndexed { index, annotations ->
                    val value = params[index]
                    val data = annotations.first { annotation ->
                        annotation is Data
                    } as Data
                    if (data.length > 0) {
                        dataList.addAll(sendDataParser.parse(value!!, data.length))
                    }
                }
                // The post-parse step runs only on the parameter path, never for a
                // TransportWritePackage.
                dataList = sendDataParser.onPostParse(dataList)
            }
        }


        return SendTask(dataList, notifyTask, method.name)
    }

    /**
     * Replay processors keep a write error or start signal emitted before delaySubscription
     * subscribes. The package processor is serialized so emissions from onValueChange and the
     * error paths are delivered one at a time.
     */
    private fun buildNotifyTask(notifyAnnotation: Notify, method: Method, params: Array<out Any?>?): NotifyTask {
        return NotifyTask(
            notifyAnnotation.classes.toList(),
            ReplayProcessor.create<TransportNotifyPackage>().toSerialized(),
            ReplayProcessor.create(),
            method.name
        )
    }

    @Synchronized
    private fun sendNext() {
        // 当task中的处理器状态为complete或者error时，证明该请求已经完成
        // 下面的代码主要是做了是否完成请求的判断和阻塞已经发送的请求
        val currentTask = mSendingTask
        val currentTaskNotifyTask = currentTask?.notifyTask
        // A reply that ended by timeout leaves its processor neither complete nor errored; in that
        // case only notifyFinish releases the channel.
        val isNotifyTaskFinished = currentTaskNotifyTask == null
                || currentTaskNotifyTask.processor.hasComplete()
                || currentTaskNotifyTask.processor.hasThrowable()
        Log.d(TAG, "send next -> $isNotifyTaskFinished, task count is ${mSendTaskList.size}")
        if (isNotifyTaskFinished) {
            if (mSendTaskList.isNotEmpty()) {
                val sendTask = mSendTaskList.removeFirst()
                mSendingTask = sendTask
                sendImpl(sendTask)
            }
        }
    }

    private fun sendImpl(sendTask: SendTask) {
        val notifyTask = sendTask.notifyTask
        // Nothing is written while disconnected, and a send-only task is then dropped silently.
        // For a reply task, the error is pushed before the start signal, so the delayed subscriber
        // sees it replayed.
        if (!connection.isConnected) {
            // Nothing is written while disconnected, and a send-only task is then dropped with no
            // signal. The start signal lets the caller's delayed subscription hear the error.
            notifyTask?.processor?.onError(DisconnectException())
            notifyTask?.sendProcessor?.onNext(0)
        } else {
            val success = connection.write(sendTask.data.toByteArray())
            if (notifyTask != null) {
                if (success) {
                    Log.d(TAG, "send success -> $notifyTask ${notifyTask.sendProcessor}")
                    // Added while holding the lock that onValueChange also takes, so no package
                    // can be routed before this task is listening.
                    mTemporaryNotifyTaskList.add(notifyTask)
                    notifyTask.sendProcessor.onNext(0)
                } else {
                    notifyTask.processor.onError(WriteFailException(notifyTask.methodName))
                    notifyTask.sendProcessor.onNext(0)
                }
            }
        }
        // Runs on every branch, including the disconnected one.
        sendFinish(sendTask)
    }

    private fun sendFinish(sendTask: SendTask) {
        // Only send-only tasks release the channel here; reply tasks wait for notifyFinish. A
        // reply task that already errored still lets sendNext proceed, because its processor has a
        // throwable. A run of N send-only tasks is drained in one sendImpl→sendFinish→sendNext
        // chain.
        if (mSendingTask == sendTask && sendTask.notifyTask == null) {
            // 没有要接收数据的task不会经过notifyFinish来处理后续mSendTaskList的任务，所以当该task执行完成后应该立即
            // 处理，不进行阻塞等待
            mSendingTask = null
        }

        // 当task中的处理器状态为complete或者error时，证明该请求已经完成
        sendNext()
    }

    @Synchronized
    override fun onValueChange(characteristic: BluetoothGattCharacteristic, data: ByteArray) {
        // 将收到的字节先累积到缓存中，能解析出数据包后再清空缓存
        mNotifyDataHeap.addAll(data.toList())
        // The buffer is cleared as a whole once parse returns any package; an empty result keeps
        // every byte for the next call.
        val transportPackageList = notifyDataParser.parse(mNotifyDataHeap)
        if (transportPackageList.isNotEmpty()) {
            mNotifyDataHeap.clear()
        }
        transportPackageList.forEach { tnp ->
            // 根据接收到的TransportNotifyPackage信息，在临时通知列表（发送指令后进行数据接收的任务列表）中寻找匹配的任务
            val temporaryMatchedTask = mTemporaryNotifyTaskList.find {
                // Matching uses the exact runtime class. The first matching temporary task takes
                // the package, and continuous listeners do not see it.
                it.notifyClassList.contains(tnp::class)
            }
            if (temporaryMatchedTask != null) {
                temporaryMatchedTask.let {
                    Log.d(TAG, "notify $it ${it.processor}")
                    it.processor.onNext(tnp)
                }
                return@forEach
            }

            // 该方式将接收到的数据发出
            mContinuousNotifyTaskList.filter {
                it.notifyClassList.contains(tnp::class)
            }.forEach {
                it.processor.onNext(tnp)
            }
        }
    }

    /**
     * Reached from doFinally of a reply stream; sendNext is called only if this task still holds
     * the channel.
     */
    @Synchronized
    private fun notifyFinish(notifyTask: NotifyTask) {
        mTemporaryNotifyTaskList.remove(notifyTask)
        if (mSendingTask?.notifyTask == notifyTask) {
            mSendingTask = null
            sendNext()
        }
    }

    /**
     * Queued tasks get DisconnectException plus a start signal. In-flight reply tasks and
     * continuous listeners complete normally instead. A reply that had received nothing then
     * becomes NoResponseException via switchIfEmpty. mSendingTask is left for notifyFinish to
     * clear.
     */
    @Synchronized
    override fun onDisconnect() {
        val iterator = mSendTaskList.iterator()
        while (iterator.hasNext()) {
            val task = iterator.next()
            iterator.remove()
            task.notifyTask?.processor?.onError(DisconnectException())
            task.notifyTask?.sendProcessor?.onNext(0)
        }

        val iterator2 = mTemporaryNotifyTaskList.iterator()
        while (iterator2.hasNext()) {
            val task = iterator2.next()
            iterator2.remove()
            task.processor.onComplete()
        }

        val iterator3 = mContinuousNotifyTaskList.iterator()
        while (iterator3.hasNext()) {
            val task = iterator3.next()
            iterator3.remove()
            task.processor.onComplete()
        }

        mNotifyDataHeap.clear()
    }

    /**
     * Defaults are a 200 ms reply timeout and the default parsers; each setter returns the builder
     * for chaining.
     */
    class Builder(private val connection: BluetoothLowEnergyConnection) {
        private var timeout: Long = 200L
        private var sendDataParser: SendDataParser = DefaultSendDataParser()
        private var notifyDataParser: NotifyDataParser = DefaultNotifyDataParser()

        fun timeout(timeout: Long): Builder {
            this.timeout = timeout
            return this
        }

        fun setSendDataParser(sendDataParser: SendDataParser): Builder {
            this.sendDataParser = sendDataParser
            return this
        }

        fun setNotifyDataParser(notifyDataParser: NotifyDataParser): Builder {
            this.notifyDataParser = notifyDataParser
            return this
        }

        /**
         * Each built client registers itself as a listener on the connection in init.
         */
        fun build(): BleClient {
            return BleClient(
                connection,
                timeout,
                sendDataParser,
                notifyDataParser
            )
        }
    }
}
