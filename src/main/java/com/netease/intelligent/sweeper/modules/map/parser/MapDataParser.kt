/*
 * Downloads a zlib-compressed binary robot map, inflates it, decodes its little-endian sections
 * into a MapPackage and turns that into a RenderingMapPackage for drawing. parse builds one
 * Flowable chain that runs download, unzip, analyze and pack in that order, each step taking the
 * previous step's output. The only state shared across steps is mTimer, stamped at the start and
 * read by every timing log, plus the optional download listener. analyze walks one byte cursor
 * through the sections flagged in a two-byte header. pack reshapes the grid, computes the visible
 * cell range, drops sentinel positions, chooses the robot pose and finds the charger's room.
 */
package com.netease.intelligent.sweeper.modules.map.parser

import android.util.Base64
import android.util.Log

import com.netease.intelligent.sweeper.modules.map.model.MapArea
import com.netease.intelligent.sweeper.modules.map.model.MapAreaItem
import com.netease.intelligent.sweeper.modules.map.model.MapChangeInfo
import com.netease.intelligent.sweeper.modules.map.model.MapCharge
import com.netease.intelligent.sweeper.modules.map.model.MapData
import com.netease.intelligent.sweeper.modules.map.model.MapHeader
import com.netease.intelligent.sweeper.modules.map.model.MapHistory
import com.netease.intelligent.sweeper.modules.map.model.MapHistoryItem
import com.netease.intelligent.sweeper.modules.map.model.MapInfo
import com.netease.intelligent.sweeper.modules.map.model.MapInfoItem
import com.netease.intelligent.sweeper.modules.map.model.MapPackage
import com.netease.intelligent.sweeper.modules.map.model.MapPlan
import com.netease.intelligent.sweeper.modules.map.model.MapPlanItem
import com.netease.intelligent.sweeper.modules.map.model.MapPoint
import com.netease.intelligent.sweeper.modules.map.model.MapRobot
import com.netease.intelligent.sweeper.modules.map.model.MapRoom
import com.netease.intelligent.sweeper.modules.map.model.MapRoomChain
import com.netease.intelligent.sweeper.modules.map.model.MapRoomChainItem
import com.netease.intelligent.sweeper.modules.map.model.MapRoomChainPoint
import com.netease.intelligent.sweeper.modules.map.model.MapRoomItem
import com.netease.intelligent.sweeper.modules.map.model.MapRoomMatrix
import com.netease.intelligent.sweeper.modules.map.model.MapRoomType
import com.netease.intelligent.sweeper.modules.map.model.MapRoomTypeItem
import com.netease.intelligent.sweeper.modules.map.model.MapSelectedRoom
import com.netease.intelligent.sweeper.modules.map.model.MapSpot
import com.netease.intelligent.sweeper.modules.map.model.MapStatus
import com.netease.intelligent.sweeper.modules.map.model.RenderingMapPackage
import com.netease.intelligent.sweeper.modules.util.SweeperStatusUtil
import com.netease.intelligent.sweeper.util.MapUtil

import io.reactivex.Flowable

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import java.nio.charset.Charset
import java.util.zip.InflaterInputStream

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

class MapDataParser {

    /**
     * Together with MAP_DEFAULE_HEIGHT, this is the default visible size in map units. The later
     * comment calls it 3 m. pack divides it by the grid resolution to get a cell count, e.g. 3 /
     * 0.05 = 60 cells.
     */
    private val MAP_DEFAULE_WIDTH = 3f
    private val MAP_DEFAULE_HEIGHT = 3f
    /**
     * Coordinate sentinel. pack drops a spot, charger or robot whose x or y equals this value
     * exactly. It also writes this value into the placeholder robot built for an invalid map, so
     * that robot is dropped as well.
     */
    private val IGNORE_POINT_VALUE = 1100f

    private val TAG = "MAP_DATA_PARSER"
    /**
     * Stamped in parse's first doOnNext. Every timing log in the chain reports elapsed
     * milliseconds since the most recent stamp.
     */
    private var mTimer = 0L
    /**
     * Optional hook that receives each URLConnection before its stream is opened; null means no
     * hook.
     */
    private var mDownloadListener: ((URLConnection) -> Unit)? = null

    /**
     * Nothing runs until subscription, and each subscriber runs the whole chain once for the given
     * URL. An exception in any step (network, inflating, or an out-of-range index while decoding)
     * ends the stream with onError instead of emitting a package. lastPackage is used only by
     * pack, to keep a newer robot pose.
     */
    fun parse(mapUrl: String, lastPackage: RenderingMapPackage?): Flowable<RenderingMapPackage> {
        return Flowable.just(mapUrl)
            .doOnNext {
                Log.d(TAG, "start data parse ===========")
                // Stamped per emission, so the later logged times cover everything from download
                // through pack.
                mTimer = System.currentTimeMillis()
            }
            // data download
            .map { u -> download(u) }
            // unzip
            .map { i -> unzip(i) }
            // analyze
            .map { b -> analyze(b) }
            // pack
            .map { p -> pack(p, lastPackage) }
            .doOnNext {
                Log.d(TAG, "end parse, current time is ${System.currentTimeMillis() - mTimer} ms")
            }
    }

    /**
     * Replaces any earlier listener; null removes it. download reads the field on every call, so
     * only downloads started after this call see the new value.
     */
    fun setDownloadListener(listener: ((URLConnection) -> Unit)?) {
        mDownloadListener = listener
    }

    /**
     * The listener runs between openConnection and getInputStream. URLConnection settings such as
     * request properties and timeouts only take effect before the connection is made, and
     * getInputStream makes it. The returned stream is closed by unzip.
     */
    private fun download(dataUrl: String): InputStream {
        val mapCon = URL(dataUrl).openConnection()
        mDownloadListener?.invoke(mapCon)
        return mapCon.getInputStream()
    }

    private fun decode(dataString: String): InputStream {
        val bytes = Base64.decode(dataString, Base64.DEFAULT)
        return ByteArrayInputStream(bytes)
    }

    /**
     * Inflates the whole stream into memory in 1024-byte chunks. A plain InflaterInputStream
     * expects zlib-wrapped deflate data. Both streams are closed in finally even when reading
     * throws, and the exception then reaches the Flowable as an error.
     */
    private fun unzip(inputStream: InputStream): ByteArray {
        val iis = InflaterInputStream(inputStream)
        val baos = ByteArrayOutputStream()

        val buffer = ByteArray(1024)
        try {
            // read returns -1 only at the end of the inflated data, which ends the loop.
            var i = iis.read(buffer, 0, 1024)
            while (i != -1) {
                baos.write(buffer, 0, i)
                i = iis.read(buffer, 0, 1024)
            }
        } finally {
            iis.close()
            inputStream.close()
        }

        val bytes = baos.toByteArray()
        baos.close()

        // No separate download timing is logged, because the network stream is only consumed by
        // the inflate loop above. This figure therefore covers downloading and inflating together.
        Log.d(TAG, "end download/decode, current time is ${System.currentTimeMillis() - mTimer} ms")
        return bytes
    }

    /**
     * Decodes the inflated buffer section by section. Bytes 0 and 1 hold presence flags. From
     * offset 4, each present section is read in a fixed order and advances byteIndex by its exact
     * length, so one wrong size misreads every later section. Absent sections stay null in the
     * returned MapPackage. A read past the end throws IndexOutOfBoundsException from the array
     * access.
     */
    private fun analyze(byteData: ByteArray): MapPackage {
        // def head info in mapping
        val byteHead = byteData.copyOfRange(0, 2)

        // pick bool flag from MapHeader
        val withStatus = (byteHead[0].toInt() and 0x01) > 0
        // Bits 0 to 7 of byte 0 map to the eight sections in the order read below. For example, a
        // first byte of 0x0B (binary 1011) enables status, map data and charge.
        val withMapData = ((byteHead[0].toInt() shr 1) and 0x01) > 0
        val withHistory = ((byteHead[0].toInt() shr 2) and 0x01) > 0
        val withCharge = ((byteHead[0].toInt() shr 3) and 0x01) > 0
        val withWall = ((byteHead[0].toInt() shr 4) and 0x01) > 0
        val withArea = ((byteHead[0].toInt() shr 5) and 0x01) > 0
        val withSpot = ((byteHead[0].toInt() shr 6) and 0x01) > 0
        val withRobot = ((byteHead[0].toInt() shr 7) and 0x01) > 0

        // Byte 1 uses bit 0 for the plan block and bits 3, 4 and 5 for the room matrix, selected
        // room and room chain. Bits 1 and 2 are not read here.
        val withPlan = (byteHead[1].toInt() and 0x01) > 0
        val withRoom = ((byteHead[1].toInt() shr 3) and 0x01) > 0
        val withSelectedRoom = ((byteHead[1].toInt() shr 4) and 0x01) > 0
        val withRoomChain = ((byteHead[1].toInt() shr 5) and 0x01) > 0
        val resevered = ((byteHead[1].toInt() shr 6) and 0x01) > 0

        // The map file carries no area-memory flag.
        val header = MapHeader(
            withStatus, withMapData, withHistory, withCharge, withWall,
            withArea, withSpot, withRobot, withAreaMemory = false, withPlan = withPlan, withRoom = withRoom,
            withSelectedRoom = withSelectedRoom, withRoomChain = withRoomChain
        )

        var mapStatus: MapStatus? = null
        var mapData: MapData? = null
        var mapHistory: MapHistory? = null
        var mapCharge: MapCharge? = null
        var mapWall: MapArea? = null
        var mapArea: MapArea? = null
        var mapSpot: MapSpot? = null
        var mapRobot: MapRobot? = null
        var mapInfo: MapInfo? = null
        var mapRoom: MapRoom? = null
        var mapPlan: MapPlan? = null
        var mapRoomMatrix: MapRoomMatrix? = null
        var mapSelectedRoom: MapSelectedRoom? = null
        var mapRoomChain: MapRoomChain? = null

        // Skips the two flag bytes and the two bytes after them, which this parser does not read.
        var byteIndex = 4

        // The status block is eleven little-endian ints, 44 bytes in all.
        if (header.withStatus) {
            val ips = byteData.toLittleEndianInt(byteIndex)
            val previnftelr = byteData.toLittleEndianInt(byteIndex + 4)
            val inftelr = byteData.toLittleEndianInt(byteIndex + 8)
            val posteinftelr = byteData.toLittleEndianInt(byteIndex + 12)
            val wind = byteData.toLittleEndianInt(byteIndex + 16)
            val humi = byteData.toLittleEndianInt(byteIndex + 20)
            val temp = byteData.toLittleEndianInt(byteIndex + 24)
            val battery = byteData.toLittleEndianInt(byteIndex + 28)
            val waterbox = byteData.toLittleEndianInt(byteIndex + 32)
            val int10 = byteData.toLittleEndianInt(byteIndex + 36)
            val error = byteData.toLittleEndianInt(byteIndex + 40)
            mapStatus = MapStatus(
                ips,
                previnftelr,
                inftelr,
                posteinftelr,
                wind,
                humi,
                temp,
                battery,
                waterbox,
                int10,
                error
            )

            byteIndex += 44
        }

        if (header.withMapData) {
            val id = byteData.toLittleEndianInt(byteIndex)
            val rid = byteData.toLittleEndianInt(byteIndex + 4)
            val eid = byteData.toLittleEndianInt(byteIndex + 8)
            val mapWidth = byteData.toLittleEndianInt(byteIndex + 12)
            val mapHeight = byteData.toLittleEndianInt(byteIndex + 16)
            val originX = byteData.toLittleEndianFloat(byteIndex + 20)
            val originY = byteData.toLittleEndianFloat(byteIndex + 24)
            val originPhi = byteData.toLittleEndianFloat(byteIndex + 28)
            val resolution = byteData.toLittleEndianFloat(byteIndex + 32)
            val quality = byteData.toLittleEndianFloat(byteIndex + 36)
            // Rejects a grid that claims more cells than remain after its 40-byte header, and
            // rejects negative sizes. The product is computed in Long so a large width times
            // height cannot overflow Int and slip past the check. For example, 400 x 300 needs
            // 120000 bytes beyond byteIndex + 40.
            if (mapWidth < 0 || mapHeight < 0 ||
                mapWidth.toLong() * mapHeight > byteData.size - byteIndex - 40L
            ) {
                throw IndexOutOfBoundsException(
                    "map size $mapWidth x $mapHeight exceeds data length ${byteData.size}"
                )
            }
            // One byte per cell, stored row after row of width mapWidth. pack later reads cell (x,
            // y) as buf[y * mapWidth + x].
            val buf = byteData.copyOfRange(byteIndex + 40, byteIndex + 40 + mapWidth * mapHeight)
            mapData = MapData(
                id,
                rid,
                eid,
                mapWidth,
                mapHeight,
                originX,
                originY,
                originPhi,
                resolution,
                quality,
                buf
            )

            // Advances by the 40-byte header (1 + 39) plus one byte per cell; for example, 100 x
            // 80 advances 8040.
            byteIndex += mapWidth * mapHeight + 1 + 39
        }

        // Twelve-byte header of three ints (id, rid, count), then count points.
        if (header.withHistory) {
            val id = byteData.toLittleEndianInt(byteIndex)
            val rid = byteData.toLittleEndianInt(byteIndex + 4)
            val count = byteData.toLittleEndianInt(byteIndex + 8)
            val historyItems = mutableListOf<MapHistoryItem>()
            for (i in 0 until count) {
                // each item: 1 byte index, then x and y floats
                val itemIndex = byteIndex + 12 + i * 9
                val x = byteData.toLittleEndianFloat(itemIndex + 1)
                val y = byteData.toLittleEndianFloat(itemIndex + 5)
                val index = byteData[itemIndex]
                val historyItem = MapHistoryItem(id, rid, index, x, y, 0f)
                historyItems.add(historyItem)
            }
            mapHistory = MapHistory(id, rid, count, historyItems)

            // With 3 points, this advances 12 + 27 = 39 bytes; with a count of 0, the list stays
            // empty and only the 12 header bytes are skipped.
            byteIndex += 12 + count * (4 * 2 + 1)
        }

        // The charge block is 16 bytes: an int type followed by x, y and phi floats.
        if (header.withCharge) {
            val type = byteData.toLittleEndianInt(byteIndex)
            val poseX = byteData.toLittleEndianFloat(byteIndex + 4)
            val poseY = byteData.toLittleEndianFloat(byteIndex + 8)
            val posePhi = byteData.toLittleEndianFloat(byteIndex + 12)
            mapCharge = MapCharge(type, poseX, poseY, posePhi)

            byteIndex += 16
        }

        // After a 12-byte header, each wall item occupies a fixed 92 bytes: three ints, then ten
        // x/y float pairs, whatever its plen says. pack later trims the point list to plen. For
        // example, 2 items advance 12 + 184 = 196 bytes.
        if (header.withWall) {
            val id = byteData.toLittleEndianInt(byteIndex)
            val rid = byteData.toLittleEndianInt(byteIndex + 4)
            val count = byteData.toLittleEndianInt(byteIndex + 8)
            val wallItems = mutableListOf<MapAreaItem>()
            byteIndex += 12
            for (i in 0 until count) {
                val itemId = byteData.toLittleEndianInt(byteIndex)
                val itemType = byteData.toLittleEndianInt(byteIndex + 4)
                val plen = byteData.toLittleEndianInt(byteIndex + 8)
                val pitems = mutableListOf<MapPoint>()
                byteIndex += 12
                for (j in 0 until 10) {
                    val px = byteData.toLittleEndianFloat(byteIndex)
                    val py = byteData.toLittleEndianFloat(byteIndex + 4)
                    val point = MapPoint(px, py)
                    pitems.add(point)
                    byteIndex += 8
                }
                val mapItem = MapAreaItem(itemId, itemType, plen, pitems)
                wallItems.add(mapItem)
            }
            mapWall = MapArea(id, rid, count, wallItems)
        }

        // Same layout and fixed 92-byte items as the wall block, stored separately as the area
        // layer.
        if (header.withArea) {
            val id = byteData.toLittleEndianInt(byteIndex)
            val rid = byteData.toLittleEndianInt(byteIndex + 4)
            val count = byteData.toLittleEndianInt(byteIndex + 8)
            val areaItems = mutableListOf<MapAreaItem>()
            byteIndex += 12
            for (i in 0 until count) {
                val itemId = byteData.toLittleEndianInt(byteIndex)
                val itemType = byteData.toLittleEndianInt(byteIndex + 4)
                val plen = byteData.toLittleEndianInt(byteIndex + 8)
                val pitems = mutableListOf<MapPoint>()
                byteIndex += 12
                for (j in 0 until 10) {
                    val px = byteData.toLittleEndianFloat(byteIndex)
                    val py = byteData.toLittleEndianFloat(byteIndex + 4)
                    val point = MapPoint(px, py)
                    pitems.add(point)
                    byteIndex += 8
                }
                val mapItem = MapAreaItem(itemId, itemType, plen, pitems)
                areaItems.add(mapItem)
            }
            mapArea = MapArea(id, rid, count, areaItems)
        }

        // The spot block is 20 bytes: two ints and three floats.
        if (header.withSpot) {
            val id = byteData.toLittleEndianInt(byteIndex)
            val rid = byteData.toLittleEndianInt(byteIndex + 4)
            val poseX = byteData.toLittleEndianFloat(byteIndex + 8)
            val poseY = byteData.toLittleEndianFloat(byteIndex + 12)
            val posePhi = byteData.toLittleEndianFloat(byteIndex + 16)
            mapSpot = MapSpot(id, rid, poseX, poseY, posePhi)

            byteIndex += 20
        }

        // The robot block is 21 bytes: two ints, one state byte at +8, then three floats starting
        // at +9.
        if (header.withRobot) {
            val id = byteData.toLittleEndianInt(byteIndex)
            val rid = byteData.toLittleEndianInt(byteIndex + 4)
            val stateCode = byteData[byteIndex + 8]
            val poseX = byteData.toLittleEndianFloat(byteIndex + 9)
            val poseY = byteData.toLittleEndianFloat(byteIndex + 13)
            val posePhi = byteData.toLittleEndianFloat(byteIndex + 17)
            mapRobot = MapRobot(id, rid, stateCode, poseX, poseY, posePhi)

            byteIndex += 21
        }

        // The info, room-list, plan and room sections are decoded only when both the protocol
        // check and the plan bit are true. Otherwise they stay null even if their own bits are
        // set, and the remaining bytes are not read.
        if (SweeperStatusUtil.isProtocolVersion2() && header.withPlan) {
            val firstRoomId = byteData.toLittleEndianInt(byteIndex)
            val mapVersion = byteData.toLittleEndianShort(byteIndex + 4)
            val systemFlag = byteData[byteIndex + 6]
            // infoCount is read as a signed byte and used directly as the loop bound. The header
            // is 8 bytes: an int, a short and two single bytes.
            val infoCount = byteData[byteIndex + 7]
            val infoList = mutableListOf<MapInfoItem>()
            byteIndex += 8
            for (i in 0 until infoCount) {
                // Each info entry is a 4-byte id, a 1-byte name length, then that many UTF-8
                // bytes; a 6-byte name takes 11 bytes in all.
                val len = byteData[byteIndex + 4]
                val id = byteData.toLittleEndianInt(byteIndex)
                val name =
                    String(byteData.copyOfRange(byteIndex + 5, byteIndex + 5 + len), Charset.forName("UTF-8"))
                val mapInfoItem = MapInfoItem(id, len, name)
                infoList.add(mapInfoItem)
                byteIndex += 5 + len
            }
            mapInfo = MapInfo(firstRoomId, mapVersion, systemFlag, infoCount, infoList)

            // Room-list header: an int stored as size, then an int room count. This roomCount also
            // gates the matrix, selected-room and chain blocks below.
            val size = byteData.toLittleEndianInt(byteIndex)
            val roomCount = byteData.toLittleEndianInt(byteIndex + 4)
            val itemList = mutableListOf<MapRoomItem>()
            byteIndex += 8
            for (i in 0 until roomCount) {
                // Each room is a 1-byte id, a 1-byte name length, the name, a 1-byte type and two
                // floats, 2 + len + 9 bytes in all; a 4-byte name takes 15 bytes.
                val id = byteData[byteIndex]
                val len = byteData[byteIndex + 1]
                val name = String(
                    byteData.copyOfRange(byteIndex + 2, byteIndex + 2 + len),
                    Charset.forName("UTF-8")
                )
                val type = byteData[byteIndex + 2 + len]
                val spotX = byteData.toLittleEndianFloat(byteIndex + 2 + len + 1)
                val spotY = byteData.toLittleEndianFloat(byteIndex + 2 + len + 5)
                val mapRoomItem = MapRoomItem(id.toInt(), len, name, type, spotX, spotY)
                itemList.add(mapRoomItem)
                byteIndex += 2 + len + 9
            }
            mapRoom = MapRoom(size, roomCount, itemList)

            // The plan count is a single byte, followed directly by the plans.
            val planCount = byteData[byteIndex]
            val planItems = mutableListOf<MapPlanItem>()
            byteIndex += 1
            // Each plan is a 4-byte id, a 1-byte name length and the name, then a 12-byte area
            // header and poseNumber fixed 92-byte areas as in the wall block. After those comes a
            // 4-byte count of 2-byte room/type pairs.
            for (i in 0 until planCount) {
                val planId = byteData.toLittleEndianInt(byteIndex)
                val nameLen = byteData[byteIndex + 4]
                val planName =
                    String(byteData.copyOfRange(byteIndex + 5, byteIndex + 5 + nameLen), Charset.forName("UTF-8"))
                byteIndex += 5 + nameLen
                val plen = byteData.toLittleEndianInt(byteIndex)
                val resolution = byteData.toLittleEndianInt(byteIndex + 4)
                val poseNumber = byteData.toLittleEndianInt(byteIndex + 8)
                val poseList = mutableListOf<MapAreaItem>()
                byteIndex += 12
                for (j in 0 until poseNumber) {
                    val areaId = byteData.toLittleEndianInt(byteIndex)
                    val areaType = byteData.toLittleEndianInt(byteIndex + 4)
                    val count = byteData.toLittleEndianInt(byteIndex + 8)
                    val corners = mutableListOf<MapPoint>()
                    byteIndex += 12
                    for (k in 0 until 10) {
                        val px = byteData.toLittleEndianFloat(byteIndex)
                        val py = byteData.toLittleEndianFloat(byteIndex + 4)
                        corners.add(MapPoint(px, py))
                        byteIndex += 8
                    }
                    val area = MapAreaItem(areaId, areaType, count, corners)
                    poseList.add(area)
                }
                // plen and resolution take the positions where the wall block passes its id and
                // rid.
                val bedRoomInfo = MapArea(plen, resolution, poseNumber, poseList)
                // This roomCount shadows the room-list count only inside the plan loop. The check
                // after the loop uses the room list's count from the room-list header.
                val roomCount = byteData.toLittleEndianInt(byteIndex)
                val roomList = mutableListOf<MapRoomTypeItem>()
                byteIndex += 4
                for (j in 0 until roomCount) {
                    val roomId = byteData[byteIndex]
                    val roomType = byteData[byteIndex + 1]
                    val mapRoomTypeItem = MapRoomTypeItem(roomId, roomType)
                    roomList.add(mapRoomTypeItem)
                    byteIndex += 2
                }
                val mapRoomType = MapRoomType(roomCount, roomList)
                val mapPlanItem =
                    MapPlanItem(planId, nameLen, planName, bedRoomInfo, mapRoomType)
                planItems.add(mapPlanItem)
            }
            mapPlan = MapPlan(planCount, planItems)

            if (roomCount > 0) {
                if (header.withRoom) {
                    // The matrix is roomCount x roomCount single bytes. The Long multiply and the
                    // remaining-length check stop an oversized count before the arrays are
                    // allocated.
                    if (roomCount.toLong() * roomCount > byteData.size - byteIndex.toLong()) {
                        throw IndexOutOfBoundsException(
                            "room matrix size $roomCount exceeds data length ${byteData.size}"
                        )
                    }
                    // Entry [i][j] is read from byteIndex + j * roomCount + i, so the bytes are
                    // stored column after column. With 3 rooms, [1][2] comes from byteIndex + 7.
                    val roomMatrix = Array<Array<Byte>>(roomCount) { i ->
                        Array<Byte>(roomCount) { j ->
                            byteData[
                                    (byteIndex +
                                            j * roomCount
                                            + i)
                            ]
                        }
                    }
                    byteIndex += roomCount * roomCount
                    mapRoomMatrix = MapRoomMatrix(roomMatrix)
                }
                // A fixed 55 bytes: a 4-byte id, a 1-byte room id and 50 raw name bytes, which are
                // kept without decoding.
                if (header.withSelectedRoom) {
                    val id = byteData.toLittleEndianInt(byteIndex)
                    val roomId = byteData[byteIndex + 4]
                    val nameBytes = byteData.copyOfRange(byteIndex + 5, byteIndex + 5 + 50)
                    mapSelectedRoom = MapSelectedRoom(id, roomId, nameBytes)
                    byteIndex += 55
                }
                // A 4-byte room count, then per room a 4-byte id and a 4-byte spot count, then 5
                // bytes per spot (two little-endian shorts and a flag byte). One room with 2 spots
                // advances 4 + 8 + 10 = 22 bytes.
                if (header.withRoomChain) {
                    val roomIdCount = byteData.toLittleEndianInt(byteIndex)
                    val roomIdList = mutableListOf<MapRoomChainItem>()
                    byteIndex += 4
                    for (i in 0 until roomIdCount) {
                        val roomId = byteData.toLittleEndianInt(byteIndex)
                        val spotCount = byteData.toLittleEndianInt(byteIndex + 4)
                        val spotList = mutableListOf<MapRoomChainPoint>()
                        byteIndex += 8
                        for (j in 0 until spotCount) {
                            val spotX = byteData.toLittleEndianShort(byteIndex)
                            val spotY = byteData.toLittleEndianShort(byteIndex + 2)
                            val flag = byteData[byteIndex + 4]
                            byteIndex += 5
                            val mapRoomChainPoint = MapRoomChainPoint(spotX, spotY, flag)
                            spotList.add(mapRoomChainPoint)
                        }
                        val mapRoomChainItem = MapRoomChainItem(roomId, spotCount, spotList)
                        roomIdList.add(mapRoomChainItem)
                    }
                    mapRoomChain = MapRoomChain(roomIdCount, roomIdList)
                }
            }
        }

        Log.d(TAG, "end analyze, current time is ${System.currentTimeMillis() - mTimer} ms")
        return MapPackage(
            header,
            mapStatus,
            mapData,
            mapHistory,
            mapCharge,
            mapWall,
            mapArea,
            mapSpot,
            mapRobot,
            mapInfo,
            mapRoom,
            mapPlan,
            mapRoomMatrix,
            mapSelectedRoom,
            mapRoomChain
        )
    }

    /**
     * Turns the parsed package into what the renderer draws. The flat grid becomes [x][y] columns
     * and wall and area point lists are trimmed. A visible cell range is computed and sentinel
     * positions are dropped. The robot pose is chosen against lastRenderingMapPackage, history is
     * cut to its last point, and the charger's room is looked up. Point lists and chargerRoomId
     * are changed on the objects inside mapPackage itself.
     */
    private fun pack(
        mapPackage: MapPackage,
        lastRenderingMapPackage: RenderingMapPackage?
    ): RenderingMapPackage {
        val mapData = mapPackage.mapData
        // A parsed file replaces every layer, its size included.
        val changeInfo = MapChangeInfo(
            isRenderingMapChange = true,
            isRenderingSizeChange = true,
            isRenderingRobotChange = true,
            isRenderingHistoryChange = true,
            isRenderingChargeChange = true,
            isRenderingWallChange = true,
            isRenderingAreaChange = true,
            isRenderingSpotChange = true,
            isRenderingRoomChange = true
        )

        // Ten points are parsed for every item, and only the first count of them are kept. A count
        // of 4 keeps 4 points; a count above 10 keeps all 10.
        mapPackage.wall?.apply {
            areaItemList.forEach {
                val count = min(it.count, it.pointList.size)
                it.pointList = it.pointList.subList(0, count)
            }
        }

        mapPackage.area?.apply {
            areaItemList.forEach {
                val count = min(it.count, it.pointList.size)
                it.pointList = it.pointList.subList(0, count)
            }
        }

        var mapSpot = mapPackage.spot
        // A spot at the sentinel on either axis is not rendered and does not widen the visible
        // range below.
        if ((mapSpot != null && mapSpot.poseX == IGNORE_POINT_VALUE) || (mapSpot != null && mapSpot.poseY == IGNORE_POINT_VALUE)) {
            mapSpot = null
        }

        val mapArray: Array<Array<Byte>>
        val xrange: IntArray
        val yrange: IntArray
        // No grid, or an empty one, yields an empty array and (0, 0) ranges, which lead into the
        // default-size branch below.
        if (mapData == null || mapData.map.isEmpty()) {
            mapArray = arrayOf()
            xrange = intArrayOf(0, 0)
            yrange = intArrayOf(0, 0)
        } else {
            // from one byte array to two dimensional
            val oneArray = mapData.map
            val mw = mapData.sizeX
            val mh = mapData.sizeY
            // mapArray[x][y] takes cell y * width + x, so mapArray[x] is one column. With width
            // 100, cell (3, 2) is byte 203.
            mapArray = Array(mw) { x ->
                Array(mh) { y ->
                    oneArray[y * mw + x]
                }
            }
            Log.d(
                TAG,
                "end pack rendering map, current time is ${System.currentTimeMillis() - mTimer} ms"
            )

            // compute range that map not background(unknow)
            var minWidth = -1
            // Scans columns from the middle toward 0 for the first column that is all background,
            // and starts the range one column to its right. With columns 0 to 20 all background,
            // the scan stops at 20 and minWidth is 21. If no such column exists, minWidth stays
            // negative, because the marks below only lower it, so the x range ends as (0, 0).
            loop@ for (x in (mapArray.size) / 2 downTo 0) {
                var horizontalLineWidth = true
                for (i in mapArray[x]) {
                    if (!MapData.MapValue.Background.valueRange.contains(i)) {
                        horizontalLineWidth = false
                        break
                    }
                }
                if (horizontalLineWidth) {
                    minWidth = x + 1
                    break@loop
                }
            }

            var maxWidth = -1
            // The matching scan from the middle upward: the first all-background column x gives
            // maxWidth = x - 1, or the value stays -1 if none is found.
            loop@ for (x in (mapArray.size / 2) until (mapArray.size)) {
                var horizontalLineWidth = true
                for (i in mapArray[x]) {
                    if (!MapData.MapValue.Background.valueRange.contains(i)) {
                        horizontalLineWidth = false
                        break
                    }
                }
                if (horizontalLineWidth) {
                    maxWidth = x - 1
                    break@loop
                }
            }

            var minHeight = -1
            // The same pair of scans over rows. Row y counts as background only if cell y is
            // background in every column.
            loop@ for (y in (mapArray.firstOrNull()?.size ?: 0) / 2 downTo 0) {
                var horizontalLineWidth = true
                for (i in mapArray) {
                    if (!MapData.MapValue.Background.valueRange.contains(i[y])) {
                        horizontalLineWidth = false
                        break
                    }
                }
                if (horizontalLineWidth) {
                    minHeight = y + 1
                    break@loop
                }
            }

            var maxHeight = -1
            loop@ for (y in ((mapArray.firstOrNull()?.size ?: 0) / 2) until (mapArray.firstOrNull()?.size ?: 0)) {
                var horizontalLineWidth = true
                for (i in mapArray) {
                    if (!MapData.MapValue.Background.valueRange.contains(i[y])) {
                        horizontalLineWidth = false
                        break
                    }
                }
                if (horizontalLineWidth) {
                    maxHeight = y - 1
                    break@loop
                }
            }

            // Each wall, area and spot point widens the bounds to include its grid cell, truncated
            // to Int, so these layers fall inside the crop. mapData!! holds here because this
            // branch runs only when mapData is non-null.
            mapPackage.wall?.areaItemList?.apply {
                forEach { wall ->
                    // make wall pointList in map range
                    wall.pointList.forEach { point ->
                        val xyPos =
                            MapUtil.physicsToGrid(floatArrayOf(point.x, point.y), mapData!!)
                                .map { it.toInt() }
                        if (xyPos[0] < minWidth) {
                            minWidth = xyPos[0]
                        }
                        if (xyPos[0] > maxWidth) {
                            maxWidth = xyPos[0]
                        }
                        if (xyPos[1] < minHeight) {
                            minHeight = xyPos[1]
                        }
                        if (xyPos[1] > maxHeight) {
                            maxHeight = xyPos[1]
                        }
                    }
                }
            }

            mapPackage.area?.areaItemList?.apply {
                forEach { area ->
                    // make area pointList in map range
                    area.pointList.forEach { point ->
                        val xyPos =
                            MapUtil.physicsToGrid(floatArrayOf(point.x, point.y), mapData!!)
                                .map { it.toInt() }
                        if (xyPos[0] < minWidth) {
                            minWidth = xyPos[0]
                        }
                        if (xyPos[0] > maxWidth) {
                            maxWidth = xyPos[0]
                        }
                        if (xyPos[1] < minHeight) {
                            minHeight = xyPos[1]
                        }
                        if (xyPos[1] > maxHeight) {
                            maxHeight = xyPos[1]
                        }
                    }
                }
            }

            mapSpot?.apply {
                // make map spot pos in map range
                val xyPos = MapUtil.physicsToGrid(
                    floatArrayOf(poseX, poseY),
                    mapData!!
                ).map { it.toInt() }

                if (xyPos[0] < minWidth) {
                    minWidth = xyPos[0]
                }
                if (xyPos[0] > maxWidth) {
                    maxWidth = xyPos[0]
                }
                if (xyPos[1] < minHeight) {
                    minHeight = xyPos[1]
                }
                if (xyPos[1] > maxHeight) {
                    maxHeight = xyPos[1]
                }
            }

            // A missing bound or an inverted range becomes (0, 0), which the check below treats as
            // no valid map. For example, bounds of 21 and 180 give (21, 180).
            xrange = if (minWidth < 0 || maxWidth < 0 || minWidth > maxWidth) {
                intArrayOf(0, 0)
            } else {
                intArrayOf(minWidth, maxWidth)
            }
            yrange = if (minHeight < 0 || maxHeight < 0 || minHeight > maxHeight) {
                intArrayOf(0, 0)
            } else {
                intArrayOf(minHeight, maxHeight)
            }
            Log.d(
                TAG,
                "end pack rendering size, current time is ${System.currentTimeMillis() - mTimer} ms"
            )
        }

        // 去掉历史位置
        var isMapValid = false
        var isDefaultSize = false
        var mapRobot: MapRobot?
        var mapHistory: MapHistory?
        if (xrange[1] - xrange[0] > 0 && yrange[1] - yrange[0] > 0) {
            // Keeps the previous rendering robot only when it has the same mapHeadId and a larger
            // poseId than the newly parsed robot. For example, a previous poseId of 12 against a
            // new poseId of 10 keeps the previous one. A file without a robot clears it.
            mapRobot = lastRenderingMapPackage?.renderingRobot
            val robot = mapPackage.robot
            mapRobot = if (robot == null) {
                null
            } else if (mapRobot == null || mapRobot.mapHeadId != robot.mapHeadId || mapRobot.poseId <= robot.poseId) {
                robot
            } else {
                mapRobot
            }

            // History is cut to its last point with count 1, or to an empty list with count 0. An
            // absent history stays null.
            mapHistory = mapPackage.history?.run {
                if (historyItemList.isNotEmpty()) {
                    val lastItem = historyItemList.last()
                    MapHistory(mapHeadId, poseId, 1, listOf(lastItem))
                } else {
                    MapHistory(mapHeadId, poseId, 0, emptyList())
                }
            }
            isMapValid = true
        } else {
            // default map width&height is MAP_DEFAULE_WIDTH/MAP_DEFAULE_HEIGHT
            isDefaultSize = true

            // set 3m of width/height(default visible size)
            val width = mapArray.size
            val height = mapArray.firstOrNull()?.size ?: 0
            val resolution = mapData?.resolution ?: 0.05f
            // Centres a window of 3 / resolution cells on the grid, clamped to its bounds; width
            // 200 at resolution 0.05 gives 70 to 130. An empty grid gives 0 and -1. Without map
            // data, resolution 0.05 is used.
            xrange[0] = max(((width - MAP_DEFAULE_WIDTH / resolution) / 2).toInt(), 0)
            xrange[1] = min(((width + MAP_DEFAULE_WIDTH / resolution) / 2).toInt(), width - 1)
            yrange[0] = max(((height - MAP_DEFAULE_HEIGHT / resolution) / 2).toInt(), 0)
            yrange[1] = min(((height + MAP_DEFAULE_HEIGHT / resolution) / 2).toInt(), height - 1)

            // 1100 means ignoring robot
            mapRobot = MapRobot(
                mapHeadId = mapPackage.robot?.mapHeadId ?: 0,
                poseId = mapPackage.robot?.poseId ?: 0,
                update = 0,
                poseX = IGNORE_POINT_VALUE,
                poseY = IGNORE_POINT_VALUE,
                posePhi = 0f
            )

            mapHistory = null
        }


        if ((mapRobot != null && mapRobot.poseX == IGNORE_POINT_VALUE) || (mapRobot != null && mapRobot.poseY == IGNORE_POINT_VALUE)) {
            // robot pose out of range, set it to null
            mapRobot = null
        }

        var mapCharge = mapPackage.charge
        // A charger at the sentinel on either axis is dropped. Otherwise, with map data present,
        // its room id is derived from the grid.
        if ((mapCharge != null && mapCharge.poseX == IGNORE_POINT_VALUE) || (mapCharge != null && mapCharge.poseY == IGNORE_POINT_VALUE)) {
            mapCharge = null
        } else if (mapCharge != null && mapData != null) {
            // Compute the charger head position, look for the space in front of the charger
            // until find the room area
            val gridOrigin = floatArrayOf(
                MapUtil.physicsToGridX(mapCharge.poseX, mapData),
                MapUtil.physicsToGridY(mapCharge.poseY, mapData)
            )
            // Starts from the value of the charger's own grid cell, indexed by its rounded grid
            // position in mapArray.
            var mapChecker = mapArray[gridOrigin[0].roundToInt()][gridOrigin[1].roundToInt()].toInt()
            var index = 1
            // If the current cell is not a room cell, it tries cells along the direction π −
            // |posePhi| at distances 1 to 5 from the charger cell, stopping at the first room
            // cell. posePhi 0 gives direction π, so the checks move to x − 1, x − 2 and so on. If
            // none is found, the last cell checked decides.
            while (index <= 5) {
                if (!MapData.MapValue.ArrivedRoom.valueRange.contains(mapChecker) && !MapData.MapValue.NotArrivedRoom.valueRange.contains(mapChecker)) {
                    val po = Math.PI - Math.abs(mapCharge.posePhi)
                    // each step is measured from the charger position
                    val checkX = gridOrigin[0] + cos(po) * index
                    val checkY = gridOrigin[1] + index * sin(po)
                    mapChecker =
                        mapArray[checkX.roundToInt()][checkY.roundToInt()].toInt()
                } else {
                    break
                }
                index++
            }

            // A NotArrivedRoom value is used as the room id directly, and an ArrivedRoom value v
            // becomes v − 50. Any other value gives 0.
            if (MapData.MapValue.NotArrivedRoom.valueRange.contains(mapChecker)) {
                mapCharge.chargerRoomId = mapChecker
            } else if (MapData.MapValue.ArrivedRoom.valueRange.contains(mapChecker)) {
                mapChecker -= 50
                mapCharge.chargerRoomId = mapChecker
            } else {
                mapCharge.chargerRoomId = 0
            }
        }

        val mapRoom = mapPackage.room

        Log.d(TAG, "end pack, current time is ${System.currentTimeMillis() - mTimer} ms")
        return RenderingMapPackage(
            mapPackage,
            changeInfo,
            mapArray,
            xrange,
            yrange,
            isMapValid,
            mapRobot,
            mapHistory,
            mapCharge,
            mapPackage.wall,
            mapPackage.area,
            mapSpot,
            mapRoom,
            isDefaultSize
        )
    }

    /**
     * Builds the int from four bytes, least significant first. Each byte is masked with 0xff
     * before the shift so negative bytes do not sign-extend. Bytes 01 02 00 00 give 0x0201 = 513.
     */
    private fun ByteArray.toLittleEndianInt(startIndex: Int): Int {
        var r = 0
        for (i in 0 until 4) {
            r = r or (this[startIndex + i].toInt() and 0xff shl (8 * i))
        }
        return r
    }

    /**
     * Builds the same 32 bits and reinterprets them as an IEEE 754 float; bytes 00 00 80 3F give
     * 1.0f.
     */
    private fun ByteArray.toLittleEndianFloat(startIndex: Int): Float {
        var r = 0
        for (i in 0 until 4) {
            r = r or (this[startIndex + i].toInt() and 0xff shl (8 * i))
        }
        return Float.fromBits(r)
    }

    /**
     * Combines two bytes, low first, then narrows to Short, so FF FF gives -1 and 00 80 gives
     * -32768.
     */
    private fun ByteArray.toLittleEndianShort(startIndex: Int): Short {
        var r = 0
        for (i in 0 until 2) {
            r = r or (this[startIndex + i].toInt() and 0xff shl (8 * i))
        }
        return r.toShort()
    }

    private data class PathPoint(var x: Int, var y: Int) {
        var f = 0
        var g = 0 // G 表示节点离起点的移动代价
            set(value) {
                field = value
                f = g + h
            }
        var h = 0 // H 表示预估到目标节点的代价
            set(value) {
                field = value
                f = g + h
            }
        var parent: PathPoint? = null

        override fun equals(other: Any?): Boolean {
            if (other is PathPoint) {
                return x == other.x && y == other.y
            }
            return super.equals(other)
        }
    }

    private val G_INCREASE_PARALLEL = 10
    private val G_INCREASE_OBLIQUE = 14
    private val H_INCREASE = 10
    private fun findPath(
        start: IntArray,
        end: IntArray,
        processedMap: Array<Array<Int>>
    ): List<IntArray>? {
        val current = PathPoint(start[0], start[1])
        val target = PathPoint(end[0], end[1])
        current.g = 0
        current.h = H_INCREASE * (abs(current.x - target.x) + abs(current.y - target.y))
        val openList = mutableListOf<PathPoint>()
        val closeList = mutableListOf<PathPoint>()
        openList.add(current)
        while (!openList.contains(target) && !openList.isEmpty()) {
            val searching = openList.minByOrNull { it.f }!!
            openList.remove(searching)
            closeList.add(searching)
            val complemented = mutableListOf<PathPoint>()
            complemented.add(PathPoint(searching.x - 1, searching.y).apply {
                g = searching.g + G_INCREASE_PARALLEL
            })
            complemented.add(PathPoint(searching.x, searching.y - 1).apply {
                g = searching.g + G_INCREASE_PARALLEL
            })
            complemented.add(PathPoint(searching.x + 1, searching.y).apply {
                g = searching.g + G_INCREASE_PARALLEL
            })
            complemented.add(PathPoint(searching.x, searching.y + 1).apply {
                g = searching.g + G_INCREASE_PARALLEL
            })
            complemented.add(PathPoint(searching.x - 1, searching.y - 1).apply {
                g = searching.g + G_INCREASE_OBLIQUE
            })
            complemented.add(PathPoint(searching.x + 1, searching.y - 1).apply {
                g = searching.g + G_INCREASE_OBLIQUE
            })
            complemented.add(PathPoint(searching.x + 1, searching.y + 1).apply {
                g = searching.g + G_INCREASE_OBLIQUE
            })
            complemented.add(PathPoint(searching.x - 1, searching.y + 1).apply {
                g = searching.g + G_INCREASE_OBLIQUE
            })
            for (point in complemented) {
                if (!closeList.contains(point)) {
                    val status = processedMap.getOrNull(point.x)?.getOrNull(point.y)
                    if (status == 1) {
                        val temp = openList.find { it == point }
                        if (temp != null) {
                            if (point.g > temp.g) {
                                temp.parent = searching
                                temp.g = point.g
                            }
                        } else {
                            point.parent = searching
                            point.h = H_INCREASE * (abs(point.x - target.x) + abs(point.y - target.y))
                            openList.add(point)
                        }
                    }
                }
            }
        }

        val foundTarget = openList.find { it == target }
        if (foundTarget == null) {
            return null
        } else {
            val path = mutableListOf<IntArray>()
            var done: PathPoint = foundTarget
            do {
                path.add(0, intArrayOf(done.x, done.y))
                if (done.parent == null) {
                    break
                } else {
                    done = done.parent ?: break
                }
            } while (true)
            return path
        }
    }
}
