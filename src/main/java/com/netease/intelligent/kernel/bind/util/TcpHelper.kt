/*
 * Offers blocking TCP calls: tryConnect checks that a port accepts connections, and sendAndReceive
 * writes one payload and reads one reply. Both close their socket in finally, so nothing stays
 * open after a call, and failures surface as exceptions.
 */
package com.netease.intelligent.kernel.bind.util

import com.netease.intelligent.base.bluetooth.util.HexUtil
import com.netease.intelligent.base.util.L

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.ConnectException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException

object TcpHelper {

    private const val TAG = "TcpHelper"

    /**
     * 测试是否可以连接
     */
    @Throws(RuntimeException::class, ConnectException::class, SocketTimeoutException::class, IOException::class)
    fun tryConnect(targetIp: String, targetPort: Int): Boolean? {
        L.debug(TAG, "tryConnect,ip-" + targetIp + ", port:" + targetPort)
        var socket: Socket? = null
        try {
            val endpoint = InetSocketAddress(targetIp, targetPort)
            socket = Socket()
            // Connect waits at most 3000 ms; a refusal or timeout is thrown, so a normal return
            // yields true.
            socket.connect(endpoint, 3000)
            return socket.isConnected
        } finally {
            socket?.close()
        }
    }

    /**
     * 发送数据
     */
    @Throws(RuntimeException::class, ConnectException::class, SocketTimeoutException::class, IOException::class)
    fun sendAndReceive( targetIp: String, targetPort: Int, data: ByteArray) : ByteArray {
        L.debug(TAG, "send Data(String):" + String(data) + "\nsend Data(Hex):" + HexUtil.encodeHexStr(data))
        var socket: Socket? = null
        var outputStream: OutputStream? = null
        var inputStream: InputStream? = null
        try {
            val targetAddress = InetAddress.getByName(targetIp)
            // This constructor connects with no timeout; the 3000 ms set below only bounds the
            // read.
            socket = Socket(targetAddress, targetPort)
            socket.soTimeout = 3000
            outputStream = socket.getOutputStream()
            outputStream.write(data)
            outputStream.flush()
            val resData = ByteArray(2048)
            inputStream = socket.getInputStream()
            // One read fills at most 2048 bytes; the byte count is not kept, so the unfilled tail
            // stays zero and callers must trim it.
            inputStream.read(resData)
            L.debug(TAG, "receive Data(String):" + String(resData) + "\nreceive Data(Hex):" + HexUtil.encodeHexStr(resData))
            return resData
        } finally {
            outputStream?.close()
            inputStream?.close()
            socket?.close()
        }
    }
}
