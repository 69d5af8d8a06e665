/*
 * Encodes outgoing values and frames them for the scale: parse turns a Date into five bytes and
 * leaves other types to the superclass, and onPostParse wraps the payload in the 0xAA header,
 * length byte and checksum that the notify parser checks.
 */
package com.netease.intelligent.scales.modules.bluetooth.parser

import com.netease.intelligent.base.bluetooth.parser.DefaultSendDataParser
import java.util.Calendar
import java.util.Date

/**
 * 使用内置java.util.Date传入的日期
 */
class KrellSendDataParser : DefaultSendDataParser() {
    override fun parse(target: Any, length: Int): List<Byte> {
        return if (target is Date) {
            if (length != 5) {
                throw IllegalArgumentException("日期长度必须为5")
            }
            val cal = Calendar.getInstance()
            cal.time = target
            val list = ArrayList<Byte>(5)
            // Year is stored as an offset from 1900 and Calendar's zero-based month is shifted to
            // 1..12; each field is masked to one byte.
            list.add((cal.get(Calendar.YEAR) - 1900 and 0xff).toByte())
            list.add((cal.get(Calendar.MONTH) + 1 and 0xff).toByte())
            list.add((cal.get(Calendar.DAY_OF_MONTH) and 0xff).toByte())
            list.add((cal.get(Calendar.HOUR_OF_DAY) and 0xff).toByte())
            list.add((cal.get(Calendar.MINUTE) and 0xff).toByte())

            list
        } else {
            super.parse(target, length)
        }
    }

    override fun onPostParse(dataList: ArrayList<Byte>): ArrayList<Byte> {
        val packageBytes = ArrayList<Byte>(3 + dataList.size)
        // 添加包头
        packageBytes.add(0xAA.toByte())
        // 添加长度, 长度包括传输类型字节，功能字节和校验码
        packageBytes.add((dataList.size + 1 and 0xff).toByte())
        packageBytes.addAll(dataList)

        // 加入验证码
        var calculateCheckSum = 0
        // Starts at index 2 so header and length byte are excluded; for payload 06 01 the frame
        // becomes AA 03 06 01 07.
        for (index in 2 until packageBytes.size) {
            calculateCheckSum += packageBytes[index].toInt()
        }
        val finalCheckSum = calculateCheckSum and 0xFF

        packageBytes.add(finalCheckSum.toByte())
        return packageBytes
    }
}
