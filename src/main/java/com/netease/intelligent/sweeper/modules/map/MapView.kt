/*
 * Draws a grid map held in a RenderingMapPackage onto a translucent SurfaceView through a list of
 * MapSpirit layers, and lets the user pan and pinch-zoom it. Setters and gestures only change
 * state and call refreshOnce, which sets flags. A loop thread started in surfaceCreated polls
 * those flags about 20 times a second and calls draw. draw recalculates the spirits when data
 * changed, then paints the background and each spirit using one snapshot of scale and translation.
 * Touch events go to every spirit from last to first before the view pans or zooms itself. Helper
 * methods convert between grid cells (origin bottom-left), render pixels (origin top-left), scaled
 * screen positions and physical coordinates.
 */
package com.netease.intelligent.sweeper.modules.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.core.content.ContextCompat
import com.netease.intelligent.base.util.L
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.modules.map.model.MapArea
import com.netease.intelligent.sweeper.modules.map.model.MapAreaItem
import com.netease.intelligent.sweeper.modules.map.model.MapData
import com.netease.intelligent.sweeper.modules.map.model.MapMode
import com.netease.intelligent.sweeper.modules.map.model.MapOperation
import com.netease.intelligent.sweeper.modules.map.model.MapRoomItem
import com.netease.intelligent.sweeper.modules.map.model.MapSpot
import com.netease.intelligent.sweeper.modules.map.model.RenderingMapPackage
import com.netease.intelligent.sweeper.modules.map.spirit.MapAreaSpirit
import com.netease.intelligent.sweeper.modules.map.spirit.MapBaseSpirit
import com.netease.intelligent.sweeper.modules.map.spirit.MapRoomSpirit
import com.netease.intelligent.sweeper.modules.map.spirit.MapSpirit
import com.netease.intelligent.sweeper.modules.map.spirit.MapSpiritFactory
import com.netease.intelligent.sweeper.modules.map.spirit.MapWallSpirit
import com.netease.intelligent.sweeper.util.MapUtil
import kotlin.concurrent.thread
import kotlin.math.max
import kotlin.math.min

/**
 * Passes itself as the listener for its own surface holder and for both gesture detectors, so
 * surface lifecycle, taps, scrolls and pinches all arrive as methods of this class.
 */
class MapView : SurfaceView, SurfaceHolder.Callback, GestureDetector.OnGestureListener,
    ScaleGestureDetector.OnScaleGestureListener {

    private val TAG = "MAP_VIEW"

    /**
     * All three constructors run init after the superclass constructor, so every creation path
     * registers the holder callback and loads the first spirit list.
     */
    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs, defStyleAttr)
    }

    //region 常量定义(Const define)

    private val FRAMES_PER_SECOND by lazy { 20 }
    /**
     * onScale clamps mScale to this range after each change. The loop's FRAMES_PER_SECOND of 20
     * above gives a 1000 / 20 = 50 ms frame interval in startDrawThread.
     */
    private val MAP_SCALE_MAX: Float by lazy { 3.0F }
    private val MAP_SCALE_MIN: Float by lazy { 0.3F }
    /**
     * init copies this into mBackgroundDrawable only when that field is still null. The lazy
     * delegate delays the resource lookup until context is usable.
     */
    private val BACKGROUND_DRAWABLE: Drawable? by lazy {
        ContextCompat.getDrawable(
            context,
            R.drawable.sweeper_bg_map
        )
    }
    /**
     * calculateRenderParams divides the usable width and height by at least these counts. A small
     * map therefore keeps modest cells: 40 columns on 1000 px give 1000 / 100 = 10 px cells, not
     * 25 px.
     */
    private val MIN_COLUMN_COUNT: Int by lazy { 100 }
    private val MIN_ROW_COUNT: Int by lazy { 100 }

    /**
     * Size of the bitmap made by drawThumbImpl. It also serves as the layout width and height,
     * with zero padding, when the thumbnail's render parameters are computed.
     */
    private val THUMB_WIDTH: Int by lazy { 512 }
    private val THUMB_HEIGHT: Int by lazy { 512 }


    //endregion

    //region 成员变量(Member variable)
    //region 私有变量(private variable)
    private var mRenderingMapPackage: RenderingMapPackage? = null
    /**
     * Written by surfaceCreated and surfaceDestroyed on the UI thread and read by the loop thread
     * at each pass. When it is false, the loop ends at its next check.
     */
    @Volatile
    private var isSurfaceEnable = false
    /**
     * Identity of the newest loop thread. A loop runs only while this field still refers to its
     * own thread, so assigning a new thread retires the old one.
     */
    @Volatile
    private var mDrawThread: Thread? = null
    /**
     * Set by refreshOnce and cleared by the loop just before it draws. Any number of requests made
     * between two frames therefore lead to a single draw.
     */
    private var isRefreshOnce = false
    /**
     * True only while the loop is inside its draw call, so the loop starts no second draw while
     * one is still running.
     */
    private var isRefreshing = false
    /**
     * Run on a newly started thread after each draw that got a canvas. draw returns before this
     * point when lockCanvas yields null.
     */
    private var mRefreshFinishListener: (() -> Unit)? = null
    /**
     * Sticky request to recompute the spirits. refreshOnce(dataChange = true) sets it, and
     * calculate clears it only when a package is present. draw reads it to decide whether to call
     * calculate first.
     */
    private var mIsDataChange = false
    //endregion 私有变量(private variable)


    //region 内部变量(internal variable)

    internal var mSpotListener: ((MapOperation, MapSpot) -> Unit)? = null
    internal var mWallListener: ((MapOperation, MapAreaItem, MapArea) -> Unit)? = null
    internal var mAreaListener: ((MapOperation, MapAreaItem, MapArea) -> Unit)? = null
    internal var mRoomSelectListener: ((MapOperation, MapRoomItem, List<Int>, Boolean) -> Unit)? =
        null
    internal var mRoomSplitListener: ((MapOperation, MapRoomItem, FloatArray?) -> Unit)? = null


    /**
     * Layout size used by the last calculateRenderParams call, either the view's size or the
     * 512x512 thumbnail size. gridToRender and renderToGrid use mHeight to flip the y axis.
     */
    internal var mWidth = 0
    internal var mHeight = 0

    //内边距相关
    internal var mPaddingLeft = 0
    /**
     * calculateRenderParams stores the top and bottom values swapped, because vertical positions
     * are measured upward from the bottom edge.
     */
    internal var mPaddingRight = 0
    internal var mPaddingTop = 0
    internal var mPaddingBottom = 0

    /**
     * Counts include both end cells of the package's ranges. mCellSize is the side of one square
     * cell in render pixels.
     */
    internal var mColumnCount = 0
    internal var mRowCount = 0
    internal var mCellSize = 0F
    /**
     * Offset of the first column from the left edge. mTopSide below is the offset of the first row
     * measured from the bottom edge, not the top.
     */
    internal var mLeftSide = 0F
    internal var mTopSide = 0F

    //默认不是Trap地图
    internal var isTrapMap = false
        /**
         * Only setIsTrapMap writes this.
         */
        private set
    //endregion 内部变量(internal variable)

    //region 保护变量(protected variable)

    //region 公开变量(public variable)
    //背景图
    private var mBackgroundDrawable: Drawable? = null

    /**
     * 地图模式
     */
    private var mMode: MapMode = MapMode.Normal

    /**
     * 是否允许缩放
     */
    private var mAllowScale = true

    /**
     * 地图数据到画布坐标系的平移量
     */
    internal var mTranslateX = 0F
    /**
     * Translation is kept in unscaled render units and applied before the scale, as in
     * renderAttachScale: screen = (render + translate) * scale.
     */
    internal var mTranslateY = 0F

    /**
     * 地图缩放大小
     */
    internal var mScale = 1F

    /**
     * 当前地图大小
     */
    internal var mGridSizeX = intArrayOf(0, 0)
    /**
     * Each holds a [start, end] pair copied from the package by calculateRenderParams. Index 0 is
     * the grid origin that the coordinate conversions subtract or add.
     */
    internal var mGridSizeY = intArrayOf(0, 0)

    //画笔
    internal val mPaint = Paint()

    //计算、绘制计时
    private var mTimer = 0L

    /**
     * 手势和缩放监听操作类
     */
    private val mGestureDetector: GestureDetector by lazy {
        // Created lazily on the first touch event. Both detectors receive every event in
        // onTouchEvent.
        GestureDetector(
            context,
            this
        )
    }

    private val mScaleGestureDetector: ScaleGestureDetector by lazy {
        ScaleGestureDetector(
            context,
            this
        )
    }

    //精灵工厂
    private val mSpiritFactory: MapSpiritFactory by lazy {
        // Receives this view. getSpiritList is called once in init and again by setMode to rebuild
        // mSpiritList.
        MapSpiritFactory(this)
    }

    /**
     * Order matters: draw paints spirits first to last, so later ones appear on top. Gesture
     * methods query them last to first, so the top spirit gets the first chance to consume an
     * event. calculate and draw iterate over copies.
     */
    private val mSpiritList: ArrayList<MapSpirit> = ArrayList<MapSpirit>()

    //endregion 公开变量(public variable)

    //endregion 保护变量(protected variable)

    //endregion 成员变量(Member variable)

    //region 公开方法(public function)

    /**
     * 设置地图绘制完成回调
     */
    fun setRefreshFinishListener(listener: (() -> Unit)?) {
        mRefreshFinishListener = listener
    }

    /**
     * 根据传入的墙的形状更新地图墙编辑数据
     */
    fun setWall(wall: MapArea) {
        // Does nothing to the data when no package is set, but a redraw is still requested.
        // dataChange stays false, so the loop skips recalculation unless some other caller has
        // already set that flag.
        mRenderingMapPackage?.renderingWall = wall
        refreshOnce()
    }

    /**
     * 地图绘制数据设置接口
     */
    fun setMapRenderingPackage(renderingMapPackage: RenderingMapPackage?) {
        // A package equal to the current one, compared with equals, is ignored completely: no
        // calculation and no redraw.
        if (renderingMapPackage != mRenderingMapPackage) {
            mRenderingMapPackage = renderingMapPackage
            // Pan and zoom are kept only when the new package allows scaling; clearing the package
            // or loading a non-scalable one returns the view to scale 1 with no offset.
            if (renderingMapPackage == null || !renderingMapPackage.allowScale) {
                reset()
            }
            // Runs calculate on the caller's thread before requesting a redraw. That is why
            // refreshOnce is called without dataChange here.
            calculate()
            refreshOnce()
        }
    }

    /**
     * 设置地图编辑模式
     */
    @Synchronized
    fun setMode(mode: MapMode) {
        // Synchronized on this view, like calculate, draw and drawThump, so the spirit list is not
        // replaced while one of them runs. Setting the same mode again does not rebuild the list.
        if (mode != mMode) {
            mMode = mode
            mSpiritList.clear()
            mSpiritList.addAll(mSpiritFactory.getSpiritList())
            refreshOnce(dataChange = true)
        }
    }

    /**
     * 获取当前地图编辑模式
     */
    fun getMode(): MapMode {
        return mMode
    }

    /**
     * 设置是否是Trap地图
     */
    fun setIsTrapMap(isTrap: Boolean) {
        // Only stores the flag; no recalculation or redraw is requested.
        isTrapMap = isTrap
    }


    /**
     * 设置地图关注点监听
     */
    fun setSpotListener(listener: (MapOperation, MapSpot) -> Unit) {
        mSpotListener = listener
    }

    /**
     * 地图增加区域操作
     */
    fun addArea() {
        // Acts only in SetArea mode with a package loaded, and only on the first MapAreaSpirit in
        // the list. In any other case the call does nothing.
        if (mMode == MapMode.SetArea) {
            mRenderingMapPackage?.let {
                val areaSpirit = mSpiritList.firstOrNull { spirit ->
                    spirit is MapAreaSpirit
                } as MapAreaSpirit?

                areaSpirit?.addArea(it)
            }
        }
    }

    /**
     * 区域编辑监听
     */
    fun setAreaListener(listener: (MapOperation, MapAreaItem, MapArea) -> Unit) {
        mAreaListener = listener
    }

    /**
     * 地图增加虚墙操作
     */
    fun addWall() {
        // Same pattern as addArea: only in SetWall mode, with a package, on the first
        // MapWallSpirit. Otherwise it does nothing.
        if (mMode == MapMode.SetWall) {
            mRenderingMapPackage?.let {
                val wallSpirit = mSpiritList.firstOrNull { spirit ->
                    spirit is MapWallSpirit
                } as MapWallSpirit?

                wallSpirit?.addWall(it)
            }
        }
    }

    /**
     * 虚墙编辑监听
     */
    fun setWallListener(listener: (MapOperation, MapAreaItem, MapArea) -> Unit) {
        mWallListener = listener
    }

    /**
     * 获取选中房间Id
     */
    fun getSelectedRoomIdList(): List<Int> {
        // Reads the selection from the first MapRoomSpirit in the current list. It returns an
        // empty list when the current mode's list has no such spirit.
        mSpiritList.firstOrNull { spirit ->
            spirit is MapRoomSpirit
        }?.let {
            if (it is MapRoomSpirit) {
                return it.selectedRoomIdList
            }
        }

        return emptyList()
    }

    /**
     * 地图房间选中外部接口
     */
    fun selectRoom(roomIds: IntArray?) {
        // Outside SelectRoom, SelectRoomExcludeForbid and SetRoomForbid the call is ignored, even
        // if a room spirit exists.
        if (mMode == MapMode.SelectRoom || mMode == MapMode.SelectRoomExcludeForbid || mMode == MapMode.SetRoomForbid) {
            mSpiritList.firstOrNull { spirit ->
                spirit is MapRoomSpirit
            }?.let {
                if (it is MapRoomSpirit) {
                    it.selectRoom(roomIds)
                }
            }
        }
    }

    /**
     * 清除房间分割线
     */
    fun clearSplitLine() {
        // Only in SplitRoom mode is the first MapRoomSpirit asked to clear its split line.
        if (mMode == MapMode.SplitRoom) {
            mSpiritList.firstOrNull { spirit ->
                spirit is MapRoomSpirit
            }?.let {
                if (it is MapRoomSpirit) {
                    it.clearSplitLine()
                }
            }
        }
    }

    /**
     * 刷新选择房间模式下的禁扫标识位
     */
    fun refreshRoomForbidden() {
        // Accepts the same three room-selection modes as selectRoom, and returns early when the
        // list has no MapBaseSpirit.
        if (mMode == MapMode.SelectRoom || mMode == MapMode.SelectRoomExcludeForbid || mMode == MapMode.SetRoomForbid) {
            val spirit = mSpiritList.firstOrNull { spirit ->
                spirit is MapBaseSpirit
            } ?: return
            mRenderingMapPackage?.let {
                // Recalculates the MapBaseSpirit's forbidden cells, then the draw loop draws the
                // whole frame: background and every spirit.
                spirit.calculate(it)
                refreshOnce()
            }
        }
    }

    /**
     * 地图房间选中监听
     */
    fun setRoomSelectListener(listener: (MapOperation, MapRoomItem, List<Int>, Boolean) -> Unit) {
        mRoomSelectListener = listener
    }

    /**
     * 地图房间分割监听
     */
    fun setRoomSplitListener(listener: (MapOperation, MapRoomItem, FloatArray?) -> Unit) {
        mRoomSplitListener = listener
    }

    /**
     * 设置地图是否允许缩放
     */
    fun setAllowScale(isAllow: Boolean) {
        // Checked together with the package's own allowScale in onScroll and onScale. Turning it
        // off keeps the current pan and zoom as they are.
        mAllowScale = isAllow
    }

    /**
     * 重置地图大小及缩放倍数
     */
    fun reset() {
        // Restores the identity transform, so renderAttachScale and renderDetachScale leave
        // coordinates unchanged.
        mTranslateX = 0F
        mTranslateY = 0F
        mScale = 1F
        refreshOnce()
    }

    /**
     * 清空现有地图绘制数据
     */
    fun clear() {
        // Drops the package and the factory's state. reset also calls refreshOnce; the two
        // requests merge into one draw, which paints only the background because the package is
        // null.
        mRenderingMapPackage = null
        //清空精灵工厂
        mSpiritFactory.clear()
        reset()
        refreshOnce()
    }

    /**
     * 生成缩略图
     */
    @Synchronized
    fun drawThump(): Bitmap {
        // Runs on the caller's thread and takes this view's lock. Switching to Thumb rebuilds the
        // spirit list, the bitmap is drawn, and restoring the old mode rebuilds the list again
        // with dataChange set. If the view is already in Thumb mode, neither switch changes
        // anything.
        val originMode = mMode
        setMode(MapMode.Thumb)
        val result = drawThumbImpl()
        setMode(originMode)
        return result
    }

    //endregion 公开方法(public function)


    //region 功能封装(function)
    override fun setBackgroundDrawable(background: Drawable?) {
        // The three background setters keep the drawable in mBackgroundDrawable without calling
        // the superclass. drawBackground paints it on the surface at the start of every frame.
        mBackgroundDrawable = background
        refreshOnce()
    }

    override fun setBackgroundResource(resid: Int) {
        mBackgroundDrawable = resources.getDrawable(resid)
        refreshOnce()
    }

    override fun setBackgroundColor(color: Int) {
        mBackgroundDrawable = ColorDrawable(color)
        refreshOnce()
    }

    /**
     * Removes the map data when the view leaves the window. The loop thread ends separately,
     * through surfaceDestroyed clearing isSurfaceEnable.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clear()
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Registers this view as the holder callback so surfaceCreated starts the loop. It asks
        // for a translucent surface and loads the spirits for the default Normal mode.
        mPaint.isAntiAlias = true

        holder.addCallback(this)
        holder.setFormat(PixelFormat.TRANSLUCENT)

        //添加精灵
        mSpiritList.addAll(mSpiritFactory.getSpiritList())

        if (mBackgroundDrawable == null) {
            mBackgroundDrawable = BACKGROUND_DRAWABLE
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        Log.d(TAG, "surface create")
        isSurfaceEnable = true
        // Paints the background at once so the surface is not blank before the loop's first frame.
        initCanvas()
        // Each surfaceCreated starts a new loop thread, and the previous one stops at its next
        // check, as only the latest loop thread keeps running.
        startDrawThread()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        Log.d(TAG, "surface change")
        // Requests recalculation. calculate recomputes layout parameters only when the package's
        // changeInfo reports a rendering size change.
        refreshOnce(dataChange = true)
    }


    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Log.d(TAG, "surface destroy")
        // The loop thread exits at its next check; nothing waits for it here.
        isSurfaceEnable = false
    }


    /**
     * ACTION_UP is forwarded by hand because GestureDetector.OnGestureListener has no up callback.
     * The method always returns true, so the view keeps receiving the rest of every gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        mGestureDetector.onTouchEvent(event)
        mScaleGestureDetector.onTouchEvent(event)

        if (event.action == MotionEvent.ACTION_UP) {
            onUp(event)
        }

        return true
    }

    //初始化画布
    private fun initCanvas() {
        // Called only from surfaceCreated, when the surface has just become available, so the
        // canvas is locked and posted on the UI thread.
        val canvas: Canvas = holder.lockCanvas()
        drawBackground(canvas)
        holder.unlockCanvasAndPost(canvas)
    }

    /**
     * 精灵总计算逻辑
     */
    @Synchronized
    private fun calculate() {
        // With no package this only records the start time. Layout parameters are refreshed only
        // on a flagged size change, and every spirit is then recalculated in list order over a
        // copy of the list.
        Log.d(TAG, "start calculate ===========")
        //记录开始时间
        mTimer = System.currentTimeMillis()


        mRenderingMapPackage?.let {
            if (it.changeInfo.isRenderingSizeChange) {
                calculateRenderParams(it)
            }

            //开始计算各部分数据
            val spirits: List<MapSpirit> = ArrayList(mSpiritList)
            spirits.forEach { spirit ->
                spirit.calculate(it)

                Log.d(
                    TAG,
                    "end calculate ${spirit.tag}, current time is ${System.currentTimeMillis() - mTimer} ms"
                )

            }

            Log.d(TAG, "end all calculate, current time is ${System.currentTimeMillis() - mTimer} ms")

            mIsDataChange = false
        }
    }

    /**
     * 精灵总绘制逻辑
     */
    @Synchronized
    private fun draw() {
        // Without a package only the background is painted. With one, scale and translation are
        // read once before any work, so every spirit in a frame uses the same transform even if a
        // gesture changes the fields meanwhile.
        Log.d(TAG, "start draw ===========")
        //记录开始时间
        mTimer = System.currentTimeMillis()

        val renderingPkg = mRenderingMapPackage
        if (renderingPkg == null) {
            //绘制背景
            val canvas: Canvas? = holder.lockCanvas()
            canvas ?: return
            drawBackground(canvas)
            Log.d(
                TAG,
                "end draw background, current time is ${System.currentTimeMillis() - mTimer} ms"
            )
            holder.unlockCanvasAndPost(canvas)
        } else {
            val needCalculate = mIsDataChange
            val scale = mScale
            val translateX = mTranslateX
            val translateY = mTranslateY
            val spirits: List<MapSpirit> = ArrayList(mSpiritList)

            // Recalculation happens here, on the loop thread, before the canvas is locked, so the
            // canvas is held only for painting.
            if (needCalculate) {
                //开始计算各部分数据
                calculate()
            }

            Log.d(TAG, "end all calculate, current time is ${System.currentTimeMillis() - mTimer} ms")

            val canvas: Canvas? = holder.lockCanvas()
            // A null canvas, for example after the surface is gone, ends the frame here without
            // calling the refresh listener.
            canvas ?: return
            //绘制背景
            drawBackground(canvas)
            Log.d(
                TAG,
                "end draw background, current time is ${System.currentTimeMillis() - mTimer} ms"
            )
            spirits.forEach { spirit ->
                spirit.draw(canvas, renderingPkg, scale, translateX, translateY)

                Log.d(
                    TAG,
                    "end draw ${spirit.tag}, current time is ${System.currentTimeMillis() - mTimer} ms"
                )
            }

            Log.d(TAG, "end all draw, current time is ${System.currentTimeMillis() - mTimer} ms")
            holder.unlockCanvasAndPost(canvas)
            Log.d(TAG, "end draw, current time is ${System.currentTimeMillis() - mTimer} ms")
        }

        mRefreshFinishListener?.let {
            // A separate thread is started per finished frame, so the listener never blocks the
            // loop and may run on any thread.
            thread {
                it()
            }
        }
    }

    /**
     * Draws into a new 512x512 bitmap instead of the surface. It recomputes layout for that size
     * with zero padding, always recalculates every spirit, and draws with scale 1 and no
     * translation, so the user's pan and zoom do not affect the thumbnail.
     */
    private fun drawThumbImpl(): Bitmap {
        Log.d(TAG, "start thumb draw ===========")
        //记录开始时间
        mTimer = System.currentTimeMillis()
        val bitmap = Bitmap.createBitmap(THUMB_WIDTH, THUMB_HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val renderingPkg = mRenderingMapPackage
        if (renderingPkg == null) {
            //绘制背景
            drawBackground(canvas)
            Log.d(
                TAG,
                "end thumb draw background, current time is ${System.currentTimeMillis() - mTimer} ms"
            )
        } else {
            val spirits: List<MapSpirit> = ArrayList(mSpiritList)

            //开始计算各部分数据
            calculateRenderParams(
                renderingPkg,
                THUMB_WIDTH,
                THUMB_HEIGHT,
                0,
                0,
                0,
                0
            )

            spirits.forEach { spirit ->
                spirit.calculate(renderingPkg)

                Log.d(
                    TAG,
                    "end thumb calculate ${spirit.tag}, current time is ${System.currentTimeMillis() - mTimer} ms"
                )

            }

            Log.d(
                TAG,
                "end all thumb calculate, current time is ${System.currentTimeMillis() - mTimer} ms"
            )
            //绘制背景
            drawBackground(canvas)
            Log.d(
                TAG,
                "end draw thumb background, current time is ${System.currentTimeMillis() - mTimer} ms"
            )
            spirits.forEach { spirit ->
                spirit.draw(canvas, renderingPkg, 1f, 0f, 0f)

                Log.d(
                    TAG,
                    "end draw thumb ${spirit.tag}, current time is ${System.currentTimeMillis() - mTimer} ms"
                )
            }

            Log.d(
                TAG,
                "end all thumb draw, current time is ${System.currentTimeMillis() - mTimer} ms"
            )
        }

        return bitmap
    }

    /**
     * 视图字段修改
     * 计算适配渲染的参数
     */
    private fun calculateRenderParams(
        mapRenderingPackage: RenderingMapPackage,
        width: Int = this.width,
        height: Int = this.height,
        paddingLeft: Int = this.paddingLeft,
        paddingTop: Int = this.paddingTop,
        paddingRight: Int = this.paddingRight,
        paddingBottom: Int = this.paddingBottom
    ) {
        // Example: renderingSizeX [10, 109] and renderingSizeY [0, 59] give 100 columns and 60
        // rows. On a 1080x1920 view without padding, cellSize = min(1080 / 100, 1920 / 100) =
        // 10.8. Then mLeftSide = (1080 - 1080) / 2 = 0 and mTopSide = (1920 - 648) / 2 = 636.
        val gridSizeX = mapRenderingPackage.renderingSizeX
        val gridSizeY = mapRenderingPackage.renderingSizeY
        //传入数据坐标系统是右手系
        //列：终点坐标-起点坐标+1
        val columnCount = gridSizeX[1] - gridSizeX[0] + 1
        //行：终点坐标-起点坐标+1
        val rowCount = gridSizeY[1] - gridSizeY[0] + 1
        //获取底图每一格的像素大小
        val canvasWidth = width - paddingLeft - paddingRight
        val canvasHeight = height - paddingTop - paddingBottom
        // The smaller of the two ratios keeps cells square and lets the whole map fit in both
        // directions; the leftover space is split evenly by mLeftSide and mTopSide.
        val cellSize = min(
            canvasWidth / max(columnCount, MIN_COLUMN_COUNT).toFloat(),
            canvasHeight / max(rowCount, MIN_ROW_COUNT).toFloat()
        )

        mWidth = width
        mHeight = height
        mPaddingLeft = paddingLeft
        mPaddingRight = paddingRight
        //纵向以底边为基准，上下内边距互换
        mPaddingTop = paddingBottom
        mPaddingBottom = paddingTop
        mColumnCount = columnCount
        mRowCount = rowCount
        mCellSize = cellSize
        mLeftSide = (width - columnCount * cellSize - paddingLeft - paddingRight) / 2 + paddingLeft
        // Measured upward from the bottom edge, with paddingBottom as its offset. gridToRender
        // subtracts from mHeight to turn it into a top-origin position.
        mTopSide = (height - rowCount * cellSize - paddingBottom - paddingTop) / 2 + paddingBottom
        mGridSizeX = gridSizeX
        mGridSizeY = gridSizeY
    }


    //绘制背景
    private fun drawBackground(canvas: Canvas) {
        // Stretches the drawable over the whole canvas, padding included. With no drawable set,
        // nothing is painted.
        if (mBackgroundDrawable != null) {
            mBackgroundDrawable?.setBounds(0, 0, canvas.width, canvas.height)
            mBackgroundDrawable?.draw(canvas)
        }
    }
    //endregion 功能封装(function)


    //region 接口实现(interface)
    /**
     * 手势监听实现接口
     */
    override fun onShowPress(e: MotionEvent) {
        // Every spirit is notified, last to first. None can stop the others, because the callback
        // returns nothing.
        mRenderingMapPackage?.let {
            val spirits = mSpiritList
            for (i in spirits.size - 1 downTo 0) {
                spirits[i].onShowPress(it, e)
            }
        }
    }

    /**
     * The first spirit, from the top, that returns true consumes the tap. False is returned when
     * no spirit takes it or no package is set.
     */
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        mRenderingMapPackage?.let {
            val spirits = mSpiritList
            for (i in spirits.size - 1 downTo 0) {
                if (spirits[i].onSingleTapUp(it, e)) {
                    return true
                }
            }
        }
        return false
    }

    override fun onDown(e: MotionEvent): Boolean {
        mRenderingMapPackage?.let {
            val spirits = mSpiritList
            for (i in spirits.size - 1 downTo 0) {
                if (spirits[i].onDown(it, e)) {
                    return true
                }
            }
            // Returns true whenever a package is loaded, even if no spirit consumed the down
            // event. False is returned only without data.
            return true
        }
        return false
    }

    override fun onFling(
        e1: MotionEvent,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        mRenderingMapPackage?.let {
            val spirits = mSpiritList
            for (i in spirits.size - 1 downTo 0) {
                if (spirits[i].onFling(it, e1, e2, velocityX, velocityY)) {
                    return true
                }
            }
        }
        return false
    }

    override fun onScroll(
        e1: MotionEvent,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        mRenderingMapPackage?.let {
            // Scrolls with more than one finger are ignored, so a pinch does not also pan the map.
            if (e2.pointerCount != 1) return false
            val spirits = mSpiritList

            for (i in spirits.size - 1 downTo 0) {
                if (spirits[i].onScroll(it, e1, e2, distanceX, distanceY)) {
                    return true
                }
            }

            //不允许缩放的地图不允许平移
            if (!mAllowScale || !it.allowScale) {
                return false
            }

            // Dividing by the scale keeps the map under the finger. At scale 2, a 20 px drag to
            // the left (distanceX = 20) lowers mTranslateX by 10, and renderAttachScale multiplies
            // that back to 20 px on screen.
            mTranslateX += -distanceX / mScale
            mTranslateY += -distanceY / mScale
            refreshOnce()
        }?:return false


        return true
    }

    override fun onLongPress(e: MotionEvent) {
        mRenderingMapPackage?.let {
            val spirits = mSpiritList
            for (i in spirits.size - 1 downTo 0) {
                spirits[i].onLongPress(it, e)
            }
        }
    }

    /**
     * Called from onTouchEvent on ACTION_UP; every spirit is notified, last to first.
     */
    private fun onUp(e: MotionEvent) {
        mRenderingMapPackage?.let {
            val spirits = mSpiritList
            for (i in spirits.size - 1 downTo 0) {
                spirits[i].onUp(it, e)
            }
        }
    }

    /**
     * 缩放手势监听实现接口
     */
    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        // Returns true whenever a package exists, whether or not a spirit claimed the gesture. It
        // returns false only when there is no data.
        mRenderingMapPackage?.let {
            val spirits = mSpiritList
            for (i in spirits.size - 1 downTo 0) {
                if (spirits[i].onScaleBegin(it, detector)) {
                    return true
                }
            }
        } ?: return false
        return true
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        mRenderingMapPackage?.let {
            val spirits = mSpiritList
            for (i in spirits.size - 1 downTo 0) {
                if (spirits[i].onScale(it, detector)) {
                    return true
                }
            }

            //不允许缩放的地图不允许缩放
            if (!mAllowScale || !it.allowScale) {
                return false
            }

            // Finds the unscaled point under the pinch focus before and after the scale change,
            // then shifts the translation by the difference so that point stays under the fingers.
            // Example: focus x 500, translation 0, scale 1 to 2: 500 becomes 250, mTranslateX
            // becomes -250, and (500 - 250) * 2 = 500.
            val focusScreenXY = renderDetachScale(
                floatArrayOf(
                    detector.focusX,
                    detector.focusY
                )
            )

            //对放大倍数设置阈值
            mScale *= detector.scaleFactor
            // Example: 2.8 * 1.2 = 3.36 is clamped to 3.0, and 0.35 * 0.8 = 0.28 is raised to 0.3.
            mScale = max(MAP_SCALE_MIN, min(mScale, MAP_SCALE_MAX))

            val newXY = renderDetachScale(
                floatArrayOf(
                    detector.focusX,
                    detector.focusY
                )
            )

            mTranslateX += (newXY[0] - focusScreenXY[0])
            mTranslateY += (newXY[1] - focusScreenXY[1])
            refreshOnce()
        }?:return false

        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        mRenderingMapPackage?.let {
            val spirits = mSpiritList
            for (i in spirits.size - 1 downTo 0) {
                spirits[i].onScaleEnd(it, detector)
            }
        }
    }
    //endregion 接口实现(interface)

    /**
     * 内部精灵调用
     * 请求画图
     */
    internal fun refreshOnce(dataChange: Boolean = false) {
        // Only sets flags, so it can be called from any thread. The actual draw happens on the
        // loop thread within about one frame interval, and only while the surface exists.
        if (dataChange) {
            mIsDataChange = true
        }
        isRefreshOnce = true
    }

    private fun startDrawThread() {
        // 1000 / 20 = 50 ms per frame.
        val timeInterval = 1000 / FRAMES_PER_SECOND
        Thread {
            while (isSurfaceEnable && mDrawThread === Thread.currentThread()) {
                val currentTime = System.currentTimeMillis()
                // Flags are cleared before draw runs, so a refresh requested during a draw sets
                // isRefreshOnce again and is drawn on the next pass.
                if (isRefreshOnce && !isRefreshing) {
                    //更新状态
                    isRefreshOnce = false
                    isRefreshing = true
                    //绘制数据
                    try {
                        draw()
                    } catch (e: Exception) {
                        // Exceptions from draw are logged and swallowed, so one failed frame does
                        // not end the loop, and isRefreshing is still reset below.
                        L.exception(e)
                    }
                    //绘制结束
                    isRefreshing = false
                }
                //通过绘制时间计算睡眠时间
                val drawTime = System.currentTimeMillis() - currentTime
                // Example: a 30 ms draw leaves 50 - 30 = 20 ms of sleep, and a 70 ms draw gives
                // -20, which becomes 0 so the next pass starts at once.
                var sleepTime = timeInterval - drawTime
                if (sleepTime < 0) {
                    sleepTime = 0
                }
                //睡眠
                try {
                    Thread.sleep(sleepTime)
                } catch (e: InterruptedException) {
                    L.exception(e)
                    // The loop checks only isSurfaceEnable and whether it is the current loop
                    // thread, so an interrupt does not end it. It ends only after surfaceDestroyed
                    // clears the flag or a newer loop thread replaces it.
                    Thread.currentThread().interrupt()
                }
            }
        }.also { mDrawThread = it }.start()
    }

    /**
     * 新增区域圈选框
     */
    internal fun buildAreaAddCoordinate(
        mapData: MapData,
        defaultSize: Float
    ): Array<FloatArray> {
        //获取当前地图中心的屏幕坐标
        val screenPosition = floatArrayOf(
            //计算x坐标
            (mWidth - mPaddingLeft - mPaddingRight) / 2F + mPaddingLeft,
            //计算y坐标
            (mHeight - mPaddingTop - mPaddingBottom) / 2F + mPaddingBottom
        )

        //坐标转化,屏幕坐标转物理坐标
        val screenToPhysicsPosition = gridToPhysics(
            renderToGrid(
                renderDetachScale(screenPosition)
            ), mapData
        )

        //计算四个顶点坐标:中心点坐标±默认大小的一半
        return arrayOf(
            arrayOf(
                screenToPhysicsPosition[0] - defaultSize / 2,
                screenToPhysicsPosition[1] + defaultSize / 2
            ).toFloatArray(),
            arrayOf(
                screenToPhysicsPosition[0] - defaultSize / 2,
                screenToPhysicsPosition[1] - defaultSize / 2
            ).toFloatArray(),
            arrayOf(
                screenToPhysicsPosition[0] + defaultSize / 2,
                screenToPhysicsPosition[1] - defaultSize / 2
            ).toFloatArray(),
            arrayOf(
                screenToPhysicsPosition[0] + defaultSize / 2,
                screenToPhysicsPosition[1] + defaultSize / 2
            ).toFloatArray()
        )
    }


    /**
     * 将以左下角为原点的网格坐标转换为以左上角为原点的控件绘制坐标
     *
     * @param coordinate 待转换的坐标
     */
    internal fun gridToRender(
        coordinate: FloatArray
    ): FloatArray {
        // Returns the render position of a cell's center, with y flipped from bottom-up to
        // top-down. Example with the layout above: x = 15 gives 0 + 5 * 10.8 + 5.4 = 59.4, and y =
        // 0 gives 1920 - (636 + 5.4) = 1278.6.
        return floatArrayOf(
            mLeftSide + (coordinate[0] - mGridSizeX[0]) * mCellSize + mCellSize / 2,
            mHeight - (mTopSide + (coordinate[1] - mGridSizeY[0]) * mCellSize + mCellSize / 2)
        )
    }

    internal fun renderToGrid(
        coordinate: FloatArray,
        leftSide: Float = mLeftSide,
        topSide: Float = mTopSide,
        cellSize: Float = mCellSize
    ): FloatArray {
        // Inverse of gridToRender without the half-cell shift, so a cell's center maps to its
        // index plus 0.5: render x 59.4 gives 59.4 / 10.8 + 10 = 15.5.
        return floatArrayOf(
            (coordinate[0] - leftSide) / cellSize + mGridSizeX[0],
            (mHeight - coordinate[1] - topSide) / cellSize + mGridSizeY[0]
        )
    }

    internal fun renderAttachScale(
        coordinate: FloatArray,
        scale: Float,
        translateX: Float,
        translateY: Float
    ): FloatArray {
        // Screen position = (render + translate) * scale, which matches how onScroll and onScale
        // keep the translation in unscaled units.
        return floatArrayOf((coordinate[0] + translateX) * scale, (coordinate[1] + translateY) * scale)
    }

    internal fun renderDetachScale(
        coordinate: FloatArray,
        translateX: Float = mTranslateX,
        translateY: Float = mTranslateY,
        scale: Float = mScale
    ): FloatArray {
        // Exact inverse of renderAttachScale: divide by the scale, then remove the translation.
        return floatArrayOf(coordinate[0] / scale - translateX, coordinate[1] / scale - translateY)
    }

    /**
     * 网格坐标转换为物理坐标
     */
    private fun gridToPhysics(
        coordinate: FloatArray,
        mapData: MapData
    ): FloatArray {
        return gridToPhysics(coordinate)
    }

    /**
     * 网格坐标转换为物理坐标
     */
    internal fun gridToPhysics(
        coordinate: FloatArray
    ): FloatArray {
        // Returns (0, 0) when there is no package, no original package or no map data. Otherwise
        // the conversion uses the original package's map data.
        val mapPackage = mRenderingMapPackage?.originalPackage ?: return floatArrayOf(0F, 0F)
        val mapData: MapData = mapPackage.mapData ?: return floatArrayOf(0F, 0F)

        return MapUtil.gridToPhysics(coordinate, mapData)
    }

    /**
     * 物理坐标转换为网格坐标
     */
    internal fun physicsToGrid(
        coordinate: FloatArray
    ): FloatArray {
        // Same fallback as gridToPhysics: (0, 0) unless the original package and its map data are
        // both present.
        val mapPackage = mRenderingMapPackage?.originalPackage ?: return floatArrayOf(0F, 0F)
        val mapData: MapData = mapPackage.mapData ?: return floatArrayOf(0F, 0F)

        return MapUtil.physicsToGrid(coordinate, mapData)
    }
}
