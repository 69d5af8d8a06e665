/*
 * Sends one datagram to ip:port, then blocks for a single reply. If none comes within 3 seconds,
 * receive throws SocketTimeoutException, an IOException, and the socket is closed by use.
 */
package com.netease.intelligent.kernel.bind.util

import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/**
 * 设备软AP的UDP收发：发一个数据报，等一个应答
 */
class UdpHelper {

    @Throws(IOException::class)
    fun sendAndReceive(ip: String, port: Int, data: ByteArray): DatagramPacket {
        DatagramSocket().use { socket ->
            socket.soTimeout = 3000
            socket.send(DatagramPacket(data, data.size, InetAddress.getByName(ip), port))
            // Any reply bytes beyond 2048 are dropped.
            val reply = DatagramPacket(ByteArray(2048), 2048)
            socket.receive(reply)
            return reply
        }
    }
}
