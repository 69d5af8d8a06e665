/*
 * Checks two byte-level helpers, UnsignedInt with HexUtil and ScanRecord.parseFromBytes, by
 * feeding fixed bytes and comparing the decoded values. No device or radio is involved.
 */
package com.netease.intelligent.base.bluetooth

import android.os.ParcelUuid
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.bluetooth.number.UnsignedInt
import com.netease.intelligent.base.bluetooth.util.HexUtil
import com.netease.intelligent.base.bluetooth.util.ScanRecord
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

/** The byte rules the BLE packets and scan reports rest on. */
@RunWith(AppTestRunner::class)
class BleRulesTest {

    @Test
    fun unsignedIntKeepsAllThirtyTwoBitsAndTheLowBytes() {
        // -1 has all 32 bits set, so read unsigned it is 2^32 - 1 = 4294967295 rather than a
        // negative long.
        assertEquals(4294967295L, UnsignedInt(-1).toLong())
        // 258 is 0x0102. Asked for four bytes it comes out most significant first with two leading
        // zeros; asked for two, it keeps only the low bytes.
        assertArrayEquals(byteArrayOf(0, 0, 1, 2), UnsignedInt(258).toByteArray(4))
        assertArrayEquals(byteArrayOf(1, 2), UnsignedInt(258).toByteArray(2))
        assertEquals("0aff", HexUtil.encodeHexStr(byteArrayOf(0x0A, 0xFF.toByte())))
        assertEquals("0AFF", HexUtil.encodeHexStr(byteArrayOf(0x0A, 0xFF.toByte()), false))
    }

    @Test
    fun scanRecordReadsNameServicesPowerAndMakerData() {
        // Each BLE structure is a length byte, then a type byte, then data, and the length counts
        // the type byte plus the data. The name entry's 5 is the type plus four characters.
        // Sixteen-bit values are little-endian: 0x0D 0x18 is 0x180D and 0x4C 0x00 is 0x004C. A
        // zero length ends the record.
        val record = ScanRecord.parseFromBytes(byteArrayOf(
            2, 0x01, 0x06,                      // flags
            3, 0x03, 0x0D, 0x18,                // 16-bit service 0x180D
            5, 0x09, 'K'.code.toByte(), 'R'.code.toByte(), 'E'.code.toByte(), 'L'.code.toByte(),
            2, 0x0A, -12,                       // tx power
            5, 0x16, 0x0D, 0x18, 0x55, 0x66,    // service data for 0x180D
            5, 0xFF.toByte(), 0x4C, 0x00, 0x01, 0x02, // maker 0x004C
            0, 0, 0                             // padding
        ))
        val heartRate = ParcelUuid.fromString("0000180d-0000-1000-8000-00805f9b34fb")
        assertEquals("KREL", record.deviceName)
        assertEquals(listOf(heartRate), record.serviceUuids)
        assertEquals(-12, record.txPowerLevel)
        assertArrayEquals(byteArrayOf(0x55, 0x66), record.serviceData!![heartRate])
        assertArrayEquals(byteArrayOf(1, 2), record.manufacturerSpecificData!![0x004C])

        // A structure running past the end is dropped, not read out of bounds.
        assertNull(ScanRecord.parseFromBytes(byteArrayOf(9, 0x09, 'A'.code.toByte())).deviceName)
    }
}
