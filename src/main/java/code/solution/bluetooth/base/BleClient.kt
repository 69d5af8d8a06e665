/*
 * Turns annotated service interfaces into dynamic proxies whose calls become Bluetooth Low Energy
 * tasks, run in order over one shared connection. create builds the proxy. Each call passes
 * through verifyMethod, which resolves the service and characteristic UUIDs from class and method
 * annotations, and then invokeMethod, which builds a task, queues it in mPendingTaskList and
 * returns a Flowable bound to the task's processors. doNextTask and doTaskImpl send queued tasks,
 * and mExecutingTask lets only one non-Notify request be outstanding at a time; notifyFinish
 * removes a task and starts the next once its Flowable ends. Incoming values reach onValueChange,
 * which parses buffered bytes and routes packages to matching tasks, and onDisconnect fails every
 * queued task.
 */
package code.solution.bluetooth.base

import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log
import com.netease.intelligent.base.bluetooth.base.BluetoothLowEnergyConnection
import code.solution.bluetooth.exception.BleException
import code.solution.bluetooth.exception.DisconnectException
import code.solution.bluetooth.exception.NoResponseException
import code.solution.bluetooth.exception.NotifyFailException
import code.solution.bluetooth.exception.ReadFailException
import code.solution.bluetooth.exception.WriteFailException
import code.solution.bluetooth.packages.TransportRequestPackage
import code.solution.bluetooth.packages.TransportResponsePackage
import code.solution.bluetooth.parser.DefaultRequestParser
import code.solution.bluetooth.parser.DefaultResponseParser
import code.solution.bluetooth.parser.RequestParser
import code.solution.bluetooth.parser.ResponseParser
import code.solution.bluetooth.service.BleService
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.processors.ReplayProcessor
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass

/**
 * Implements both connection listener interfaces so it receives characteristic values and
 * disconnects; the constructor is private, so instances come only from Builder.
 */
class BleClient private constructor(val connection: BluetoothLowEnergyConnection,
                                    val timeout: Long,
                                    val requestParser: RequestParser,
                                    val responseParser: ResponseParser)
    : BluetoothLowEnergyConnection.CharacteristicValueListener, BluetoothLowEnergyConnection.ConnectListener {

    val TAG = "BleClient"
    /**
     * Holds every task from enqueue until notifyFinish or onDisconnect removes it, including the
     * running task and started Notify tasks; sent tasks differ from waiting ones only in that
     * their handleProcessor already holds a value.
     */
    private val mPendingTaskList = LinkedList<BaseTask<*>>()
    /**
     * The task last started by doNextTask; while it is a non-Notify task that has neither
     * completed nor failed, no further task starts.
     */
    private var mExecutingTask: BaseTask<*>? = null
    /**
     * Notification bytes not yet turned into a package; kept across onValueChange calls and
     * cleared after a successful parse or on disconnect.
     */
    private val mNotifyDataHeap = ArrayList<Byte>()

    init {
        // Registers for connect events and assigns this as the value listener rather than adding
        // it, so values reach onValueChange.
        connection.addConnectListener(this)
        connection.characteristicValueChangeListener = this
    }
    class Builder(private val connection: BluetoothLowEnergyConnection) {
        /**
         * Response timeout in milliseconds, applied by invokeMethod; 200 by default.
         */
        private var timeout: Long = 200
        private var requestParser: RequestParser = DefaultRequestParser()
        private var responseParser: ResponseParser = DefaultResponseParser()
        fun timeout(timeout: Long): Builder {
            this.timeout = timeout
            return this
        }

        /**
         * Parser that buildTask uses to turn Data-annotated arguments into bytes.
         */
        fun setSendDataParser(requestParser: RequestParser): Builder {
            this.requestParser = requestParser
            return this
        }

        /**
         * Parser that onValueChange uses to turn buffered notification bytes into response
         * packages.
         */
        fun setNotifyDataParser(responseParser: ResponseParser): Builder {
            this.responseParser = responseParser
            return this
        }

        /**
         * Each call creates a new client that registers itself on the connection in init.
         */
        fun build() = BleClient(connection, timeout, requestParser, responseParser)
    }

    /**
     * Returns a proxy of the given interface; each call on it is checked by verifyMethod and then
     * turned into a queued task by invokeMethod, whose Flowable or null becomes the call's result.
     */
    fun <T : BleService> create(service: KClass<T>): T {
        val jClass = service.java
        @Suppress("UNCHECKED_CAST")
        return Proxy.newProxyInstance(
                jClass.classLoader,
                arrayOf<Class<*>>(jClass),
                object : InvocationHandler {
                    override fun invoke(proxy: Any, method: Method, args: Array<Any>?): Any? {
                        // equals, hashCode and toString are answered from the proxy's identity, so
                        // they never reach the Bluetooth code.
                        if (method.declaringClass == Any::class.java) return when (method.name) {
                            "equals" -> proxy === args?.get(0)
                            "hashCode" -> System.identityHashCode(proxy)
                            else -> "${jClass.name}@${Integer.toHexString(System.identityHashCode(proxy))}"
                        }
                        // verifyMethod either throws or runs the callback, so the value returned
                        // is always the result of invokeMethod.
                        var callTrue: Any? = null
                        verifyMethod(jClass, proxy, method, args) { uuidIdList ->
                            Log.d(TAG, "invoke ${method.name}")
                            callTrue = invokeMethod(uuidIdList, proxy, method, args)
                        }
                        return callTrue
                    }
                }
        ) as T
    }

    /**
     * 验证方法，并获取到对应的ServiceUuid,CharacteristicUuid等
     * @return 是否验证成功
     */
    internal fun <T> verifyMethod(jClass: Class<T>, proxy: Any, method: Method, args: Array<Any>?,
                                         valueCallback: (ArrayList<String>) -> Unit): Boolean {
        // Filled in a fixed layout that invokeMethod decodes by size: two entries are service and
        // characteristic; three are service, input and output characteristic for WriteWithNotify;
        // it stays empty when the method has no request annotation.
        val uuidIdList = ArrayList<String>()
        var serviceUuid: String? = null //ServiceUuid
        var characteristicUuid: String? = null //CharacteristicUuid
        // Class-level annotations supply defaults, and the method-level ones read below override
        // them.
        val jClassAnnotations = jClass.annotations
        val jClassServiceAnn = jClassAnnotations.find { it is ServiceUuid }
        if (jClassServiceAnn != null) {
            serviceUuid = (jClassServiceAnn as ServiceUuid).serviceUuid
        }
        val jClassCharacteristicAnn = jClassAnnotations.find { it is CharacteristicUuid }
        if (jClassCharacteristicAnn != null) {
            characteristicUuid = (jClassCharacteristicAnn as CharacteristicUuid).characteristicUuid
        }
        //验证方法是否包含正确注解
        val methodAnnotations = method.annotations
        val typeAnnotation = methodAnnotations.find {
            (it is Write || it is WriteWithNotify || it is WriteWithoutResponse || it is Read || it is Notify)
        }

        var methodServiceUuid: String? = null
        var methodCharacteristicUuid: String? = null
        // Set only from TwoCharacteristicUuid, which splits a WriteWithNotify call into a
        // characteristic to write and one to listen on.
        var twoMethodInputUuid: String? = null
        var twoMethodOutputUuid: String? = null
        val methodServiceAnn = methodAnnotations.find { it is ServiceUuid }
        if (methodServiceAnn != null) {
            methodServiceUuid = (methodServiceAnn as ServiceUuid).serviceUuid
        }
        val methodCharacteristicAnn = methodAnnotations.find { it is CharacteristicUuid }
        if (methodCharacteristicAnn != null) {
            methodCharacteristicUuid = (methodCharacteristicAnn as CharacteristicUuid).characteristicUuid
        }
        if (methodServiceUuid != null) {
            serviceUuid = methodServiceUuid
        }
        if (methodCharacteristicUuid != null) {
            characteristicUuid = methodCharacteristicUuid
        }
        val methodTwoCharacteristicUuid = methodAnnotations.find { it is TwoCharacteristicUuid }
        if (methodTwoCharacteristicUuid != null) {
            methodTwoCharacteristicUuid as TwoCharacteristicUuid
            twoMethodInputUuid = methodTwoCharacteristicUuid.inputCharacteristicUuid
            twoMethodOutputUuid = methodTwoCharacteristicUuid.outputCharacteristicUuid
        }
        if (typeAnnotation != null) {
            if (serviceUuid == null) throw BleException("ServiceUUid 在类的注解和方法的注解上至少要设置一个")
            uuidIdList.add(serviceUuid) //0位置的数据代表ServiceUuid
            val isWriteWithNotify = typeAnnotation is WriteWithNotify //是否是WriteWithNotify（有写也需要读的）
            if (!isWriteWithNotify) { //非WriteWithNotify的蓝牙请求 CharacteristicUuid在类的注解和方法的注解上至少要设置一个
                if (characteristicUuid == null)
                    throw BleException("非WriteWithNotify的蓝牙请求 CharacteristicUuid 在类的注解和方法的注解上至少要设置一个")
                uuidIdList.add(characteristicUuid) //1位置的数据代表CharacteristicUuid
            }else {
                // There are three outcomes. If both TwoCharacteristicUuid values are set, they
                // become input and output. If neither is set but a default characteristic exists,
                // that characteristic serves as both. Otherwise, including when only one of the
                // two is set, the call throws. For example, class characteristic "c" with no
                // TwoCharacteristicUuid gives [service, "c", "c"].
                if (twoMethodInputUuid != null && twoMethodOutputUuid != null) {
                    characteristicUuid = twoMethodInputUuid
                }else if (characteristicUuid == null) {
                    throw BleException("WriteWithNotify的蓝牙请求 一定要设置TwoCharacteristicUuid的两个值或Service上设置默认值")
                }else if (twoMethodInputUuid != null || twoMethodOutputUuid != null) {
                    throw BleException("WriteWithNotify的蓝牙请求 一定要设置TwoCharacteristicUuid的两个值或Service上设置默认值")
                }else {
                    twoMethodOutputUuid = characteristicUuid
                }
                uuidIdList.add(characteristicUuid) //1位置的数据代表CharacteristicUuid
                uuidIdList.add(twoMethodOutputUuid) //代表输出的CharacteristicUuid
            }
            // Two forms are accepted: exactly one TransportRequestPackage argument, or as many
            // arguments as parameters with every parameter carrying Data. A method with no
            // parameters fails both, because a proxy then receives null args, and null never
            // equals 0.
            if (isWriteWithNotify || typeAnnotation is Write || typeAnnotation is WriteWithoutResponse) {
                //WriteWithNotify|Write|WriteWithoutResponse 方法需要一个TransportWritePackage类型的参数或者多个带Data注解的参数
                val isTransportWritePkgParam = args != null && args.size == 1 && args[0] is TransportRequestPackage
                val parameterAnnotations: Array<Array<Annotation>> = method.parameterAnnotations
                val isAllDataWritePkgParam = args?.size == parameterAnnotations.size && parameterAnnotations.all { annotations ->
                    annotations.any { it is Data }
                }
                if (!isTransportWritePkgParam && !isAllDataWritePkgParam) {
                    throw BleException("WriteWithNotify|Write|WriteWithoutResponse 方法需要一个" +
                            "TransportWritePackage类型的参数或者多个带Data注解的参数")
                }
            }
            // WriteWithoutResponse is the only request type allowed without response classes; its
            // processor emits Boolean acknowledgments rather than packages.
            if (isWriteWithNotify || typeAnnotation is Read || typeAnnotation is Notify || typeAnnotation is Write) {
                if (isWriteWithNotify && (typeAnnotation as WriteWithNotify).classes.isEmpty()
                    || typeAnnotation is Read && (typeAnnotation as Read).classes.isEmpty()
                    || typeAnnotation is Notify && (typeAnnotation as Notify).classes.isEmpty()
                    || typeAnnotation is Write && (typeAnnotation as Write).classes.isEmpty()) {
                    throw BleException("WriteWithNotify|Notify|Read|Write 注解需要指定监听的Class")
                }
            }
            // The check compares the exact class, so a declared subtype of Flowable is refused.
            val returnType = method.returnType //返回值必须是Flowable
            if (returnType.kotlin != Flowable::class) {
                throw RuntimeException("Write|WriteWithoutResponse|WriteWithNotify|Notify|Read 只能返回Flowable")
            }
        }
        // Reached both for methods with a request annotation and for those without; without one
        // the list is empty.
        valueCallback(uuidIdList)
        return true
    }

    internal fun invokeMethod(uuidIdList: ArrayList<String>, proxy: Any, method: Method, args: Array<out Any>?): Any? {
        // Decodes the layout from verifyMethod by size: size 2 yields a characteristic, size 3
        // yields input and output, and any list shorter than 2 leaves serviceUuid null.
        val serviceUuid = if (uuidIdList.size >= 2) uuidIdList[0] else null //ServiceUuid
        val characteristicUuid = if (uuidIdList.size == 2) uuidIdList[1] else null //CharacteristicUuid
        val twoInputCharacteristicUuid = if (uuidIdList.size == 3) uuidIdList[1] else null //CharacteristicUuid
        val twoOutputCharacteristicUuid = if (uuidIdList.size == 3) uuidIdList[2] else null //CharacteristicUuid
        val typeAnnotation = method.annotations.find { (it is Write || it is WriteWithNotify || it is WriteWithoutResponse || it is Read || it is Notify) }
        // A local: mExecutingTask names the task being sent, which doNextTask picks from the queue.
        val task = buildTask(serviceUuid!!,characteristicUuid, twoInputCharacteristicUuid, twoOutputCharacteristicUuid, typeAnnotation!!, method, args)
        return when (task) {
            is WriteWithoutResponseTask, is WriteTask, is WriteWithNotifyTask, is ReadTask -> {
                // The queue is changed under the client's lock, because doNextTask, notifyFinish
                // and onValueChange also synchronize on this.
                synchronized(this) { mPendingTaskList.add(task) } //添加到队列中
                // Starts this task at once only if nothing blocks the queue; otherwise it waits
                // for notifyFinish of the running task.
                doNextTask() //执行
                // delaySubscription holds the subscription until doTaskImpl signals
                // handleProcessor, so the timeout counts from sending rather than queueing, and
                // replay keeps earlier packages. timeout falls back to an empty stream. With the
                // default 200 ms, no package within 200 ms becomes NoResponseException, while a
                // gap over 200 ms after at least one package simply completes the stream.
                // doFinally frees the queue on completion, error or cancel.
                task.processor!!.timeout(timeout, TimeUnit.MILLISECONDS,
                        Flowable.empty()).switchIfEmpty(Flowable.error(NoResponseException(method.name)))
                        .delaySubscription(task.handleProcessor)
                        .doFinally(Action { notifyFinish(task) }).observeOn(AndroidSchedulers.mainThread())
            }
            is NotifyTask -> {
                synchronized(this) { mPendingTaskList.add(task) } //添加到队列中
                doNextTask() //执行
                // Notify streams have no timeout or delay; they leave the queue through
                // notifyFinish only when cancelled or failed.
                task.processor!!.doFinally(Action { notifyFinish(task) }).observeOn(AndroidSchedulers.mainThread())
            }
            else -> null
        }
    }

    /**
     * 构建一个任务
     */
    private fun buildTask(serviceUuid: String, characteristicUuid: String?,
                                 twoInputCharacteristicUuid: String?, twoOutputCharacteristicUuid: String?,
                                 typeAnnotation: Annotation?,
                                 method: Method, args: Array<out Any>?): BaseTask<*> {
        //构建需要发送的数据
        var reqData = ArrayList<Byte>()
        val isWriteWithNotify = typeAnnotation is WriteWithNotify
        if (isWriteWithNotify || typeAnnotation is Write || typeAnnotation is WriteWithoutResponse) {
            if (args != null) {
                // Only the first argument is tested, since verifyMethod required it to be the sole
                // argument in this form.
                if (args[0] is TransportRequestPackage) {
                    reqData.addAll((args[0] as TransportRequestPackage).toByteArray().toList())
                }else {
                    val parameterAnnotations = method.parameterAnnotations
                    for ((index, any) in args.withIndex()) {
                        // Indexes line up with parameters because verifyMethod required equal
                        // counts and Data on every parameter, so first finds a match here.
                        val annotations = parameterAnnotations[index]
                        val dataAnnotation = annotations.first { it is Data } as Data
                        val dataLength = dataAnnotation.length
                        // An argument whose length is zero or less is left out of the payload.
                        if (dataLength > 0) {
                            reqData.addAll(requestParser.parse(any, dataLength))
                        }
                    }
                    // onPostParse runs only for the Data form; the bytes of a
                    // TransportRequestPackage are sent exactly as toByteArray returns them.
                    reqData = requestParser.onPostParse(reqData)
                }
            }
        }
        var resClass: List<KClass<out TransportResponsePackage>>? = null
        if (isWriteWithNotify || typeAnnotation is Read || typeAnnotation is Notify || typeAnnotation is Write) {
            resClass = if (isWriteWithNotify) {
                (typeAnnotation as WriteWithNotify).classes.toList()
            }else if (typeAnnotation is Read) {
                (typeAnnotation as Read).classes.toList()
            }else if (typeAnnotation is Notify) {
                (typeAnnotation as Notify).classes.toList()
            }else if (typeAnnotation is Write) {
                (typeAnnotation as Write).classes.toList()
            }else null
        }
        // This one processor becomes the task's handleProcessor. doTaskImpl emits into it once the
        // task is handled, which both releases the delayed subscription and tells doNextTask the
        // task has started.
        val processor = ReplayProcessor.create<Any>()
        val task = when(typeAnnotation) {
            is WriteWithoutResponse -> WriteWithoutResponseTask().apply {
                data = reqData
                //接收返回的数据
                this.processor = ReplayProcessor.create<Boolean>().toSerialized()
                this.handleProcessor = processor
                methodName = method.name
                this.serviceUuid = serviceUuid
                this.characteristicUuid = characteristicUuid
            }
            is Write -> WriteTask().apply {
                data = reqData
                responseClassList = resClass!!
                //接收返回的数据
                this.processor = ReplayProcessor.create<TransportResponsePackage>().toSerialized()
                this.handleProcessor = processor
                methodName = method.name
                this.serviceUuid = serviceUuid
                this.characteristicUuid = characteristicUuid
            }
            is WriteWithNotify -> WriteWithNotifyTask(twoInputCharacteristicUuid!!, twoOutputCharacteristicUuid!!).apply {
                data = reqData
                responseClassList = resClass!!
                //接收返回的数据
                this.processor = ReplayProcessor.create<TransportResponsePackage>().toSerialized()
                this.handleProcessor = processor
                methodName = method.name
                this.serviceUuid = serviceUuid
            }
            is Read -> ReadTask().apply {
                responseClassList = resClass!!
                //接收返回的数据
                this.processor = ReplayProcessor.create<TransportResponsePackage>().toSerialized()
                this.handleProcessor = processor
                methodName = method.name
                this.serviceUuid = serviceUuid
                this.characteristicUuid = characteristicUuid
            }
            is Notify -> NotifyTask().apply {
                responseClassList = resClass!!
                //接收返回的数据
                this.processor = ReplayProcessor.create<TransportResponsePackage>().toSerialized()
                this.handleProcessor = processor
                methodName = method.name
                this.serviceUuid = serviceUuid
                this.characteristicUuid = characteristicUuid
            }
            else -> null
        }
        return task!!
    }

    /**
     * 发送下一条任务
     */
    @Synchronized
    private fun doNextTask() {
        // A new task may start only when there is no current task, the current one is a started
        // Notify task, or the current one has completed or failed.
        val flag = mExecutingTask == null || mExecutingTask is NotifyTask || mExecutingTask!!.processor!!.hasComplete() || mExecutingTask!!.processor!!.hasThrowable()
        // The first queued task whose handleProcessor holds no value, that is, one not yet sent;
        // the running task and started Notify tasks are skipped.
        val next = mPendingTaskList.firstOrNull { (it.handleProcessor as? ReplayProcessor<*>)?.hasValue() != true }
        Log.d(TAG, "send next -> $flag, task count is ${mPendingTaskList.size}")
        // Also reached again from doTaskImpl; the lock is reentrant, so a run of Notify tasks can
        // start one after another within a single call.
        if (flag && next != null) {
            mExecutingTask = next
            doTaskImpl(next)
        }
    }

    /**
     * Sends one task and then signals its handleProcessor, whether the attempt succeeded or not.
     * Failures reach the task's processor as errors, except when services are missing, in which
     * case it throws instead.
     */
    private fun doTaskImpl(baseTask: BaseTask<*>) {
        if (connection.isAnyDeviceConnected) {
            val services = connection.services
            // When services are null, an exception is thrown to the caller instead of failing the
            // task through its processor.
            if (services != null) {
                // Compares against UUID.toString, which gives lower-case hex, so annotation UUIDs
                // must be written in that form to match.
                val service = services.firstOrNull { it.uuid.toString() == baseTask.serviceUuid }
                if (service != null) {
                    val characteristicUuid = if (baseTask !is WriteWithNotifyTask) baseTask.characteristicUuid else (baseTask as WriteWithNotifyTask).inputCharacteristicUuid
                    val characteristic = service.characteristics.firstOrNull { it.uuid.toString() == characteristicUuid }
                    if (characteristic != null) {
                        if (baseTask is WriteTask || baseTask is WriteWithNotifyTask || baseTask is WriteWithoutResponseTask) {
                            // 写入类型：0 为 Write，1 为 WriteWithoutResponse，2 为 WriteWithNotify
                            val isSendSuccess = if (baseTask is WriteWithoutResponseTask) {
                                connection.write(1, characteristic, baseTask.data!!.toByteArray(), null)
                            }else if (baseTask is WriteTask) {
                                connection.write(0, characteristic, baseTask.data!!.toByteArray(), null)
                            }else if (baseTask is WriteWithNotifyTask) {
                                connection.write(2, characteristic, baseTask.data!!.toByteArray(), null)
                            }else false
                            // A rejected write fails the task at once; otherwise any reply arrives
                            // later through onValueChange.
                            if (!isSendSuccess) {
                                baseTask.processor!!.onError(WriteFailException(baseTask.methodName))
                            }
                            // Signalled even after a failure so that the caller's delayed
                            // subscription starts and receives the error.
                            baseTask.handleProcessor!!.onNext(0)
                        }else if (baseTask is ReadTask) {
                            // A refused read fails the task; an accepted one is answered through
                            // onValueChange.
                            if (!connection.read(characteristic)) {
                                baseTask.processor!!.onError(ReadFailException(baseTask.methodName))
                            }
                            baseTask.handleProcessor!!.onNext(0)
                        }else if (baseTask is NotifyTask) {
                            // Notify tasks signal handleProcessor only to mark them as started;
                            // their Flowable is not delayed on it.
                            if (!connection.notify(characteristic, true)) {
                                baseTask.processor!!.onError(NotifyFailException(baseTask.methodName))
                            }
                            baseTask.handleProcessor!!.onNext(0)
                        }
                    }else {
                        baseTask.processor!!.onError(BleException("未找到对应的CharacteristicUuid 请确认配置的CharacteristicUuid是正确的"))
                        baseTask.handleProcessor!!.onNext(0)
                    }
                }else {
                    baseTask.processor!!.onError(BleException("未找到对应的ServiceUuid 请确认配置的ServiceUuid是正确的"))
                    baseTask.handleProcessor!!.onNext(0)
                }
            }else
                throw BleException("Discover Services 未成功")
        }else {
            baseTask.processor!!.onError(DisconnectException())
            baseTask.handleProcessor!!.onNext(0)
        }
        // A failed task leaves the queue at once; its error is replayed to the caller.
        if (baseTask.processor!!.hasThrowable()) notifyFinish(baseTask) else doNextTask()
    }

    /**
     * Called from doFinally and after a failed send; removing a task already gone has no effect,
     * and mExecutingTask is cleared only when it is this task, so a Notify stream ending does not
     * release a different running request.
     */
    @Synchronized
    private fun notifyFinish(task: BaseTask<*>) {
        mPendingTaskList.remove(task)
        if (mExecutingTask == task) mExecutingTask = null
        doNextTask()
    }

    /**
     * 接收到数据通知
     */
    @Synchronized
    override fun onValueChange(characteristic: BluetoothGattCharacteristic, data: ByteArray) {
        // The test is exact equality, so a characteristic with flags beyond
        // PROPERTY_WRITE_NO_RESPONSE takes the notification branch; on a match, each queued
        // WriteWithoutResponse task on that characteristic receives true.
        if (characteristic.properties == BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) {
            mPendingTaskList.forEach { taskImpl ->
                if (taskImpl.characteristicUuid!! == characteristic.uuid.toString() && taskImpl is WriteWithoutResponseTask) {
                    taskImpl.processor!!.onNext(true)
                }
            }
        }else {
            // Bytes build up across notifications, so a package split over several callbacks can
            // still be parsed; once a package is parsed the buffer is cleared.
            mNotifyDataHeap.addAll(data.toList()) //将数据存入缓存中
            val trpList = responseParser.parse(mNotifyDataHeap) //解析数据
            // Bytes left over after a successful parse are dropped as well, because the whole
            // buffer is cleared.
            if (trpList.isNotEmpty()) mNotifyDataHeap.clear()
            // Records whether any request task took a package; if one did, Notify tasks get
            // nothing from this callback.
            var completion = false
            // For example, a package of class A on characteristic X, with a queued WriteTask on X
            // listing A and a NotifyTask on X listing A, reaches only the WriteTask.
            mPendingTaskList.forEach { taskImpl ->
                var realUuid: String? = taskImpl.characteristicUuid!!
                if (taskImpl is WriteWithNotifyTask || taskImpl is ReadTask || taskImpl is WriteTask) {
                    if (taskImpl is WriteWithNotifyTask) {
                        // WriteWithNotify tasks listen on their output characteristic, not on the
                        // one they wrote to.
                        realUuid = (taskImpl as WriteWithNotifyTask).outputCharacteristicUuid
                    }
                    if (realUuid == characteristic.uuid.toString()) {
                        trpList.forEach { trp ->
                            if (taskImpl.responseClassList.contains(trp::class)) {
                                Log.d(TAG, "notify $taskImpl ${taskImpl.processor}")
                                if (taskImpl is WriteWithNotifyTask) {
                                    taskImpl.processor!!.onNext(trp)
                                }else if (taskImpl is ReadTask) {
                                    taskImpl.processor!!.onNext(trp)
                                }else if (taskImpl is WriteTask) {
                                    taskImpl.processor!!.onNext(trp)
                                }
                                completion = true
                            }
                        }
                    }
                }
            }
            // Each matching Notify task receives every package of a listed class from this
            // callback, possibly several.
            if (!completion) {
                mPendingTaskList.forEach { taskImpl ->
                    val realUuid = taskImpl.characteristicUuid!!
                    if (taskImpl is NotifyTask && realUuid == characteristic.uuid.toString()) {
                        trpList.forEach { trp ->
                            if (taskImpl.responseClassList.contains(trp::class)) {
                                Log.d(TAG, "notify $taskImpl ${taskImpl.processor}")
                                taskImpl.processor!!.onNext(trp)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 连接断开时，移除所有任务并以断开异常结束
     */
    override fun onDisconnect() {
        // Works on a copy and clears the queue first, so notifyFinish calls from doFinally during
        // the loop find nothing left to start.
        val tasks = ArrayList(mPendingTaskList)
        mPendingTaskList.clear()
        tasks.iterator().let {
            while (it.hasNext()) {
                val task = it.next()
                it.remove()
                // Each task fails with DisconnectException, and its handleProcessor is signalled
                // so that a subscription still delayed on it starts and sees the error.
                task.processor?.onError(DisconnectException())
                task.handleProcessor?.onNext(0)
            }
        }
        // Partial bytes from the lost link are dropped so they cannot prefix data from the next
        // connection.
        mNotifyDataHeap.clear() //清空缓存
        mExecutingTask = null
    }
}
