package com.netease.intelligent.sweeper.modules.map

import android.graphics.Bitmap
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.modules.map.model.MapMode
import com.netease.intelligent.sweeper.modules.map.model.MapSpot
import com.netease.intelligent.sweeper.modules.map.model.RenderingMapPackage
import com.netease.intelligent.sweeper.modules.map.parser.MapDataParser
import com.netease.intelligent.sweeper.modules.map.parser.MapHistoryParser
import com.netease.intelligent.sweeper.util.MapUtil
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import com.netease.intelligent.base.framework.IntelligentApplication
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import standin.AppServer
import standin.SweeperMapRoutes
import java.io.File
import java.io.FileOutputStream
import java.util.zip.DeflaterOutputStream

/** The robot vacuum's map: file download and parse, drawing and editing, room split. */
@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MapEngineTest {

    private lateinit var server: AppServer

    @Before
    fun setUp() {
        server = KernelTestSupport.start()
        SweeperConfig.productId = 26
    }

    @After
    fun tearDown() {
        SweeperConfig.productId = 9
    }

    private fun parse(url: String): RenderingMapPackage = MapDataParser().parse(url, null).blockingFirst()

    @Test
    fun mapFileIsDownloadedInflatedAndParsed() {
        val map = parse(SweeperMapRoutes.url(server.url()))
        val original = map.originalPackage
        assertEquals(listOf(10 to "客厅", 11 to "卧室"), original.room!!.roomItemList.map { it.roomId to it.name })
        assertEquals("我的家", original.info!!.mapInfoItemList.single().mapName)
        // the plan's id and name sit after the plan count; the room matrix and selection follow
        val plan = original.plan!!.planItemList.single()
        assertEquals(7 to "默认", plan.planId to plan.name)
        assertEquals(2, original.roomMatrix!!.matrix.size)
        assertEquals(0, original.selectedRoom!!.roomCount.toInt())
        assertEquals(SweeperMapRoutes.WIDTH * SweeperMapRoutes.HEIGHT, original.mapData!!.sizeX * original.mapData!!.sizeY)
        assertEquals(10, map.renderingCharge!!.chargerRoomId)
        assertEquals(0.5f, map.renderingRobot!!.poseX, 1e-4f)
        assertEquals(4, map.renderingWall!!.areaItemList.single().pointList.size)
        assertEquals(1.2f, map.renderingArea!!.areaItemList.single().pointList[1].x, 1e-4f)
        assertTrue(map.allowScale)
    }

    @Test
    fun corruptMapFileIsRefused() {
        val file = File.createTempFile("corrupt", ".map")
        // a map section that claims more cells than the file holds
        val bytes = SweeperMapRoutes.file(SweeperMapRoutes.MAP).copyOf(200)
        FileOutputStream(file).use { out -> DeflaterOutputStream(out).use { it.write(bytes) } }
        val refused = MapDataParser().parse(file.toURI().toString(), null).test().awaitDone(5, java.util.concurrent.TimeUnit.SECONDS)
        refused.assertError(IndexOutOfBoundsException::class.java)
        // not zlib at all
        file.writeText("not a map")
        MapDataParser().parse(file.toURI().toString(), null).test().awaitDone(5, java.util.concurrent.TimeUnit.SECONDS)
            .assertError(java.util.zip.ZipException::class.java)
    }

    @Test
    fun aMapWhoseGridEndsTheFileIsReadWhole() {
        // status and map data only: the header, the 44-byte status, the 40-byte grid head, the cells
        val w = SweeperMapRoutes.WIDTH
        val h = SweeperMapRoutes.HEIGHT
        val bytes = SweeperMapRoutes.file(SweeperMapRoutes.MAP).copyOf(4 + 44 + 40 + w * h)
        bytes[0] = 0x03
        bytes[1] = 0
        val file = File.createTempFile("grid", ".map")
        FileOutputStream(file).use { out -> DeflaterOutputStream(out).use { it.write(bytes) } }
        val grid = parse(file.toURI().toString()).originalPackage.mapData!!.map
        assertArrayEquals(bytes.copyOfRange(4 + 44 + 40, bytes.size), grid)
    }

    @Test
    fun mapViewDrawsRoomsAndTrackAndEditsGiveServerShapes() {
        val view = MapView(RuntimeEnvironment.getApplication())
        val controller = MapController()
        controller.setupWithView(view)
        var loaded = false
        controller.setMapUrl(SweeperMapRoutes.url(server.url()), onSuccess = { loaded = true })
        KernelTestSupport.waitFor { loaded }
        val rooms = view.drawThump()
        assertTrue("rooms drawn", colours(rooms).size >= 3)

        // a spot inside the charger's room, not on an obstacle
        val spot = MapSpot(1, 0, -1f, 0f, 0f)
        assertTrue(!controller.isInObstacle(spot) && !controller.isInWall(spot))
        // zone and virtual wall: a default rectangle each, in metres, for setArea / setVirtualWall
        controller.setMode(MapMode.SetArea)
        controller.addArea()
        assertEquals(2, controller.area!!.areaItemList.size)
        assertEquals(4, controller.area!!.areaItemList.last().pointList.size)
        controller.setMode(MapMode.SetWall)
        controller.addWall()
        assertEquals(4, controller.wall!!.areaItemList.last().pointList.size)
        // rooms chosen for setRoomsClean
        controller.setMode(MapMode.SelectRoom)
        controller.selectRoom(intArrayOf(11))
        assertEquals(listOf(11), controller.selectedRoomIdList)
        assertTrue(controller.isRoomAdjacent(10, 11))

        // a history push: head id, pose id, update, x, y, phi (x 1e4) for each point
        val history = intArrayOf(1, 1, 1, 15000, 0, 0, 1, 2, 1, 15000, 6000, 0)
        var refreshed: (() -> Unit)? = null
        val frames = MapHistoryParser().apply { setHistoryUpdateDuration(50) }
            .parse(history, parse(SweeperMapRoutes.url(server.url()))) { refreshed = it }.test()
        while (!frames.isTerminated) {
            Thread.sleep(20)
            refreshed?.invoke()
        }
        val tracked = frames.values().last()
        assertEquals(0.6f, tracked.renderingRobot!!.poseY, 1e-4f)
        view.setMapRenderingPackage(tracked)
        val track = view.drawThump()
        File("target/screens").mkdirs()
        FileOutputStream("target/screens/sweeper_map.png").use { track.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // the track from (0.5, 0) to (1.5, 0) marks room 11's cells at (1.0, 0) as cleaned
        assertTrue(tracked.renderingMap[30][12].toInt() in 60..119)

    }

    private fun colours(bitmap: Bitmap) = HashSet<Int>().apply {
        for (x in 0 until bitmap.width step 4) for (y in 0 until bitmap.height step 4) add(bitmap.getPixel(x, y))
    }

    @Test
    fun roomSplitLineCrossesTheWholeRoom() {
        val grid = SweeperMapRoutes.grid()
        val w = SweeperMapRoutes.WIDTH
        val h = SweeperMapRoutes.HEIGHT
        // a short stroke down the middle of room 10 reaches its walls at both ends
        assertArrayEquals(intArrayOf(10, 3, 10, 20), MapUtil.findRoomSplitLine(grid, w, h, 10, 10, 8, 10, 12))
        // the same stroke does not touch room 11, and a point is no line
        assertNull(MapUtil.findRoomSplitLine(grid, w, h, 11, 10, 8, 10, 12))
        assertNull(MapUtil.findRoomSplitLine(grid, w, h, 10, 10, 8, 10, 8))
        // a stroke along the room's edge row leaves only a sliver on one side
        assertNotNull(MapUtil.findRoomSplitLine(grid, w, h, 10, 5, 4, 15, 4))
        assertNull(MapUtil.findRoomSplitLine(grid, w, h, 10, 5, 3, 15, 3))
        // merged, room 10 lies in two pieces that meet only through the door: that edge stroke still splits nothing
        val merged = grid.map { if (it == 11.toByte()) 10.toByte() else it }.toByteArray()
        assertNull(MapUtil.findRoomSplitLine(merged, w, h, 10, 5, 3, 15, 3))
    }
}
