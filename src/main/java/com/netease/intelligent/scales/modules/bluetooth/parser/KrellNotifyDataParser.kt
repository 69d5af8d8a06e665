/*
 * Splits a raw notification byte stream into typed packets. parse scans a copy of the input for
 * 0xAA-framed packets, checks length and checksum, and hands each frame to packData, which picks a
 * KrellTransportNotifyPackage subclass by the type byte at offset 2 and fills it via
 * fromByteArray. Invalid or unknown frames are skipped.
 */
package com.netease.intelligent.scales.modules.bluetooth.parser

import com.netease.intelligent.base.bluetooth.packages.TransportNotifyPackage
import com.netease.intelligent.base.bluetooth.parser.NotifyDataParser
import com.netease.intelligent.scales.modules.bluetooth.packages.AckResponse
import com.netease.intelligent.scales.modules.bluetooth.packages.BIAMeasurementResponseOne
import com.netease.intelligent.scales.modules.bluetooth.packages.BIAMeasurementResponseThree
import com.netease.intelligent.scales.modules.bluetooth.packages.BIAMeasurementResponseTwo
import com.netease.intelligent.scales.modules.bluetooth.packages.HistoryAskPackageOne
import com.netease.intelligent.scales.modules.bluetooth.packages.HistoryAskPackageThree
import com.netease.intelligent.scales.modules.bluetooth.packages.HistoryAskPackageTwo
import com.netease.intelligent.scales.modules.bluetooth.packages.KrellTransportNotifyPackage
import com.netease.intelligent.scales.modules.bluetooth.packages.NackResponse
import com.netease.intelligent.scales.modules.bluetooth.packages.NokResponse
import com.netease.intelligent.scales.modules.bluetooth.packages.UserAskPackage
import com.netease.intelligent.scales.modules.bluetooth.packages.UserNearResponse
import com.netease.intelligent.scales.modules.bluetooth.packages.WithShoesResponse

class KrellNotifyDataParser : NotifyDataParser() {
    override fun parse(data: List<Byte>): List<TransportNotifyPackage> {
        // A copy, since accepted frames are cut out of it while scanning.
        val unParsedData = ArrayList(data)
        val packages = ArrayList<TransportNotifyPackage>()

        var index = 0
        while (index < unParsedData.size) {
            if (unParsedData[index] == 0xAA.toByte()) {
                // 验证至少包含包头，长度和校验和
                if (index + 1 >= unParsedData.size) {
                    index += 1
                    continue
                }
                // Size is the length byte plus the header and length bytes: AA 03 06 01 07 gives 3
                // + 2 = 5. The byte is signed, so 0x80 and above yield a size of 1 or less.
                val len = unParsedData[index + 1] + 2
                if (len <= 0 || index + len - 1 >= unParsedData.size) {
                    // 长度需要传入1个字节表示, 这里验证长度是否合法
                    index += 1
                    continue
                }
                // A view into the buffer; it is read by packData before the removal below changes
                // the list.
                val pkg = unParsedData.subList(index, index + len)

                // 验证校验和
                val checkSum = pkg.last()
                var calcCheckSum = 0
                // Sums type and payload bytes, excluding header, length and checksum: 0x06 + 0x01
                // = 0x07 in the example. Only the low eight bits are compared, so negative bytes
                // do not skew the result.
                for (i in 2 until pkg.size - 1) {
                    calcCheckSum += pkg[i].toInt()
                }
                if (checkSum != (calcCheckSum and 0xFF).toByte()) {
                    index += 1
                    continue
                }

                val transportPackage = packData(pkg)
                if (transportPackage != null) {
                    packages.add(transportPackage)
                    // index stays put, so the next pass starts at the byte just after the removed
                    // frame.
                    repeat(len) {
                        unParsedData.removeAt(index)
                    }
                } else {
                    // Unknown type: step one byte so a later 0xAA in this span can still be tried
                    // as a header.
                    index += 1
                }
            } else {
                index += 1
            }
        }

        return packages
    }

    /**
     * Returns null if the frame has fewer than three bytes or an unlisted type byte; only a
     * matched instance is filled.
     */
    private fun packData(data: List<Byte>): KrellTransportNotifyPackage? {
        var packageInstance: KrellTransportNotifyPackage? = null
        when (data.getOrNull(2)) {
            0x06.toByte() -> {
                packageInstance = AckResponse()
            }

            0x10.toByte() -> {
                packageInstance = NokResponse()
            }

            0x15.toByte() -> {
                packageInstance = NackResponse()
            }

            0x43.toByte() -> {
                packageInstance = HistoryAskPackageOne()
            }

            0x44.toByte() -> {
                packageInstance = HistoryAskPackageTwo()
            }

            0x50.toByte() -> {
                packageInstance = HistoryAskPackageThree()
            }

            0x47.toByte() -> {
                packageInstance = UserAskPackage()
            }

            0x45.toByte() -> {
                packageInstance = BIAMeasurementResponseOne()
            }

            0x46.toByte() -> {
                packageInstance = BIAMeasurementResponseTwo()
            }

            0x51.toByte() -> {
                packageInstance = BIAMeasurementResponseThree()
            }

            0x48.toByte() -> {
                packageInstance = UserNearResponse()
            }

            0x49.toByte() -> {
                packageInstance = WithShoesResponse()
            }
        }

        // 赋值package内容
        packageInstance?.fromByteArray(data.toByteArray())
        return packageInstance
    }
}
