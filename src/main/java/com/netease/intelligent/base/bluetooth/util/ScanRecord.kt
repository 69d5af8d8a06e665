/*
 * Parses raw advertisement bytes in one pass into service ids, service data, manufacturer data,
 * power level and name. parseFromBytes walks the structures by index and branches on each type
 * byte, and addUuids and uuidOf turn little-endian id bytes into UUIDs. Each collection stays null
 * until a structure of its kind appears, and types it does not know are skipped.
 */
package com.netease.intelligent.base.bluetooth.util

import android.os.ParcelUuid
import android.util.SparseArray
import java.util.UUID

/**
 * The fields of a BLE advertisement, read from its raw bytes: a run of structures, each
 * [length][type][length - 1 bytes of data], ending at a zero length or the end of the bytes.
 */
class ScanRecord private constructor(
    val serviceUuids: List<ParcelUuid>?,
    val manufacturerSpecificData: SparseArray<ByteArray>?,
    val serviceData: Map<ParcelUuid, ByteArray>?,
    /** Int.MIN_VALUE when the record carries no power level. */
    val txPowerLevel: Int,
    val deviceName: String?
) {
    companion object {
        private const val UUIDS_16_PARTIAL = 0x02
        private const val UUIDS_16_COMPLETE = 0x03
        private const val UUIDS_32_PARTIAL = 0x04
        private const val UUIDS_32_COMPLETE = 0x05
        private const val UUIDS_128_PARTIAL = 0x06
        private const val UUIDS_128_COMPLETE = 0x07
        private const val NAME_SHORT = 0x08
        private const val NAME_COMPLETE = 0x09
        private const val TX_POWER = 0x0A
        private const val SERVICE_DATA_16 = 0x16
        private const val SERVICE_DATA_32 = 0x20
        private const val SERVICE_DATA_128 = 0x21
        private const val MANUFACTURER = 0xFF

        // The Bluetooth base UUID; 16- and 32-bit ids stand in its top 32 bits.
        private const val BASE_LSB = -0x7fffff7fa064cb05L
        private const val BASE_MSB_LOW = 0x1000L

        @JvmStatic
        fun parseFromBytes(bytes: ByteArray?): ScanRecord {
            var uuids: MutableList<ParcelUuid>? = null
            var manufacturer: SparseArray<ByteArray>? = null
            var serviceData: MutableMap<ParcelUuid, ByteArray>? = null
            var tx = Int.MIN_VALUE
            var name: String? = null
            val data = bytes ?: ByteArray(0)
            var i = 0
            while (i < data.size) {
                val length = data[i].toInt() and 0xFF
                // A structure whose last byte would fall past the end stops the parse and keeps
                // what was read so far. For example, with [02, 0A, F4], length 2 gives i + 2 = 2 <
                // 3, so the structure is read.
                if (length == 0 || i + length >= data.size) break
                val type = data[i + 1].toInt() and 0xFF
                // The body is the length - 1 bytes after the type byte, so a length of 1 gives an
                // empty body.
                val body = data.copyOfRange(i + 2, i + 1 + length)
                when (type) {
                    // Ids from several structures, of any width, go into one list in order.
                    UUIDS_16_PARTIAL, UUIDS_16_COMPLETE -> uuids = (uuids ?: ArrayList()).also { addUuids(it, body, 2) }
                    UUIDS_32_PARTIAL, UUIDS_32_COMPLETE -> uuids = (uuids ?: ArrayList()).also { addUuids(it, body, 4) }
                    UUIDS_128_PARTIAL, UUIDS_128_COMPLETE -> uuids = (uuids ?: ArrayList()).also { addUuids(it, body, 16) }
                    // A later name structure replaces an earlier one.
                    NAME_SHORT, NAME_COMPLETE -> name = String(body)
                    // The level is read as a signed byte, so 0xF4 gives -12.
                    TX_POWER -> if (body.isNotEmpty()) tx = body[0].toInt()
                    SERVICE_DATA_16, SERVICE_DATA_32, SERVICE_DATA_128 -> {
                        // Service data starts with its id in 2, 4 or 16 bytes, and the rest is the
                        // payload. If the same id appears twice, the later payload is kept.
                        val size = when (type) { SERVICE_DATA_16 -> 2; SERVICE_DATA_32 -> 4; else -> 16 }
                        if (body.size >= size) {
                            serviceData = (serviceData ?: LinkedHashMap()).also {
                                it[uuidOf(body, 0, size)] = body.copyOfRange(size, body.size)
                            }
                        }
                    }
                    MANUFACTURER -> if (body.size >= 2) {
                        // The company id is little-endian: bytes [0x34, 0x12] give 0x1234.
                        val company = (body[0].toInt() and 0xFF) or ((body[1].toInt() and 0xFF) shl 8)
                        manufacturer = (manufacturer ?: SparseArray()).also { it.put(company, body.copyOfRange(2, body.size)) }
                    }
                }
                // Steps over the length byte and the length bytes that follow it.
                i += length + 1
            }
            return ScanRecord(uuids, manufacturer, serviceData, tx, name)
        }

        private fun addUuids(list: MutableList<ParcelUuid>, body: ByteArray, size: Int) {
            var offset = 0
            // Trailing bytes too short for a whole id are dropped, so a 5-byte body with size 2
            // gives two ids.
            while (offset + size <= body.size) {
                list.add(uuidOf(body, offset, size))
                offset += size
            }
        }

        /** Little-endian id bytes to a UUID; 2- and 4-byte ids are placed in the base UUID. */
        private fun uuidOf(body: ByteArray, offset: Int, size: Int): ParcelUuid {
            if (size == 16) {
                var lsb = 0L
                var msb = 0L
                // The first 8 bytes make the low half and the next 8 the high half, each read
                // little-endian.
                for (k in 0 until 8) lsb = lsb or ((body[offset + k].toLong() and 0xFF) shl (8 * k))
                for (k in 0 until 8) msb = msb or ((body[offset + 8 + k].toLong() and 0xFF) shl (8 * k))
                return ParcelUuid(UUID(msb, lsb))
            }
            var id = 0L
            for (k in 0 until size) id = id or ((body[offset + k].toLong() and 0xFF) shl (8 * k))
            // The id goes into the top 32 bits of the high half. For example, 16-bit bytes [0x34,
            // 0x12] give a high half of 0x0000123400001000.
            return ParcelUuid(UUID((id shl 32) or BASE_MSB_LOW, BASE_LSB))
        }
    }
}
