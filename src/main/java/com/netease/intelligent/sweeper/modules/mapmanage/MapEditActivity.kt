/*
 * Hosts a screen for editing one stored sweeper map: renaming or deleting the map, and selecting,
 * splitting, merging or renaming its rooms. The companion's entry checks the device's work status
 * before starting the screen, and buildIntent writes the extras that the lazy fields read back.
 * onCreate wires the controls and the map controller, then loads the map; the room and split
 * buttons do nothing until that load succeeds. Split, merge and delete first pass
 * checkSweeperStatus. Split, merge and both renames then use waitMapPush, which clears the map and
 * waits for a fresh push, and they end by setting RESULT_OK and posting a refresh event.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.activity.TextEditActivity
import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.util.handleNetworkError
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.base.util.OnResultProxy
import com.netease.intelligent.base.widget.AnimationView
import com.netease.intelligent.base.widget.highlight.position.OnTopLeftPosCallback
import com.netease.intelligent.base.widget.highlight.position.OnTopScreenLeftPosCallback
import com.netease.intelligent.base.widget.highlight.shape.RectLightShape
import com.netease.intelligent.kernel.guide.UserGuide
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.model.MemoryMap
import com.netease.intelligent.sweeper.model.MemoryMaps
import com.netease.intelligent.sweeper.model.RoomInfo
import com.netease.intelligent.sweeper.model.SweeperPushMap
import com.netease.intelligent.sweeper.modules.event.RefreshMemoryMapListEvent
import com.netease.intelligent.sweeper.modules.map.MapController
import com.netease.intelligent.sweeper.modules.map.MapView
import com.netease.intelligent.sweeper.modules.map.model.MapMode
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import com.netease.intelligent.sweeper.modules.util.SweeperStatusUtil
import com.netease.intelligent.sweeper.modules.widget.EventToast
import com.netease.intelligent.sweeper.modules.widget.MapErrorView
import com.netease.intelligent.sweeper.util.SweeperUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeoutException
import kotlin.concurrent.thread
import org.greenrobot.eventbus.EventBus

class MapEditActivity : BaseActivity() {

    companion object {

        /**
         * Keys for the two steps that showSplitGuide registers: index 0 points at the map area and
         * index 1 at the confirm button.
         */
        private const val GUIDE_KEY_ROOM_SPLIT_MAP = "GUIDE_KEY_ROOM_SPLIT_MAP"
        private const val GUIDE_KEY_ROOM_SPLIT_SURE = "GUIDE_KEY_ROOM_SPLIT_SURE"

        /**
         * Runs checkWorkStatus on the io scheduler, then EntryEnsureCurrentMap for mapId, with the
         * loading mask and network error handling applied. Only after that does EntryStartActivity
         * run on the main thread. Errors end in the logger wrapper, so a failed check never starts
         * the screen.
         */
        fun entry(
            activity: BaseActivity,
            mapId: Long,
            canDelete: Boolean = true,
            onStartListener: (() -> Unit)? = null,
        ) {
            SweeperStatusUtil
                .checkWorkStatus(activity)
                .subscribeOn(Schedulers.io())
                .flatMap(EntryEnsureCurrentMap(mapId))
                .showLoadingMask(activity)
                .handleNetworkError(activity)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(EntryStartActivity(mapId, activity, canDelete, onStartListener), ConsumerWrapper(EntryErrorLogger(L)))
        }

        /**
         * The extra keys written here must match the ones the lazy fields read. A launch without
         * this intent leaves memoryMaps absent, and the non-null cast in mMemoryMaps then throws
         * on first access.
         */
        fun buildIntent(
            context: Context,
            mapId: Long,
            memoryMaps: MemoryMaps,
            canDelete: Boolean,
            haveSwitch: Boolean
        ): Intent {
            val intent = Intent(context, MapEditActivity::class.java)
            intent.putExtra("mapId", mapId)
            intent.putExtra("memoryMaps", memoryMaps)
            intent.putExtra("canDelete", canDelete)
            intent.putExtra("haveSwitch", haveSwitch)
            return intent
        }

    }

    /**
     * Root of both ConstraintSets. init clones it, and showEnsure and hideEnsure apply those sets
     * back to it.
     */
    private val mRootCL: ConstraintLayout by bindView(R.id.cl_root)

    internal val mCloseIV: ImageView by bindView(R.id.iv_close)

    internal val mMapNameTV: TextView by bindView(R.id.tv_map_name)

    private val mMapDeleteIV: ImageView by bindView(R.id.iv_map_delete)

    private val mMapView: MapView by bindView(R.id.map_img)

    private val mMapErrorView: MapErrorView by bindView(R.id.map_error_view)

    private val mHintTV: TextView by bindView(R.id.tv_hint)

    private val mMapResetIV: ImageView by bindView(R.id.iv_map_reset)

    internal val mEventToast: EventToast by bindView(R.id.event_toast)

    private val mRoomSplitTV: TextView by bindView(R.id.tv_room_split)

    private val mRoomMergeTV: TextView by bindView(R.id.tv_room_merge)

    private val mRoomRenameTV: TextView by bindView(R.id.tv_room_rename)

    private val mControlView: View by bindView(R.id.view_control)

    private val mEnsureView: View by bindView(R.id.view_ensure)

    private val mEnsureExitTV: TextView by bindView(R.id.tv_ensure_exit)

    private val mEnsureSureTV: TextView by bindView(R.id.tv_ensure_sure)

    internal val mGuideAV: AnimationView by bindView(R.id.av_guide)

    /**
     * Read lazily from the intent. A missing extra yields 0, which matches no map in init, so the
     * title falls back to the unnamed string.
     */
    internal val mMapId: Long by lazy { intent.getLongExtra("mapId", 0) }

    private val mMemoryMaps: MemoryMaps by lazy {
        intent.getSerializableExtra("memoryMaps") as MemoryMaps
    }
    /**
     * Defaults to true when the extra is absent, so the delete icon shows unless the caller turns
     * it off.
     */
    private val mCanDelete by lazy { intent.getBooleanExtra("canDelete", true) }

    private val mHaveSwitch by lazy { intent.getBooleanExtra("haveSwitch", false) }

    /**
     * Must not be touched before setContentView, because init immediately binds it to mMapView.
     */
    internal val mMapController by lazy(NewMapControllerFactory)

    /**
     * Internal and assigned outside the code shown here. onDestroy removes it from mCloseIV's
     * message queue, so a pending post of it there does not run after the screen is destroyed.
     */
    internal var mDeleteRunnable: Runnable? = null

    /**
     * Layout snapshot taken in init before any change; applying it restores the normal control
     * bar.
     */
    private lateinit var mControlCS: ConstraintSet

    /**
     * Layout variant built in init for split mode. It is applied by showEnsure and replaced again
     * by mControlCS in hideEnsure.
     */
    private lateinit var mEnsureCS: ConstraintSet

    /**
     * Set true only in getData's success callback and never reset here. It gates reset, split,
     * merge, rename-room and both split-confirm buttons.
     */
    private var mGetDataSuccess = false

    /**
     * True between showEnsure and hideEnsure. onBackPressed reads it to leave split mode instead
     * of closing the screen.
     */
    private var mIsEnsureShown = false

    /**
     * Once any room has been selected, the hint stays hidden, even after a later reload.
     */
    private var mHaveSelectRoom = false

    /**
     * Reset to false before each split and merge request; it is read elsewhere.
     */
    internal var mHandleMapTimeout = false

    /**
     * Room count that waitMapPush requires in the reloaded map, or null to skip the check. For
     * example, with 4 rooms a split sets 5 and a merge sets 3.
     */
    internal var mExpectRoomCount: Int? = null

    internal var mMemoryMap: MemoryMap? = null

    /**
     * Replaced wholesale by the room-select listener each time the selection changes. Its order is
     * the order in which checkMergeRoom reads the two merge rooms.
     */
    internal val mSelectedRoomIdList = ArrayList<Int>()

    /**
     * X positions reported by the split listener. An empty list means no usable split line, and
     * both checkSplitRoom and exitSplitRoom treat it that way.
     */
    internal val mRoomSplitPointList = ArrayList<Float>()

    internal var mRoomSplitGuide: UserGuide? = null

    /**
     * init must run before getData, because it binds the controller to the view and installs the
     * listeners that the loaded map will feed. The schedule check runs on its own and does not
     * wait for the map load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sweeper_activity_map_edit)
        init()
        getData()
        checkSchemeAndSchedule()
    }

    /**
     * Back is handled in priority order. An open split guide is hidden first, then split mode is
     * left, and only when neither applies does the screen close.
     */
    override fun onBackPressed() {
        if (mRoomSplitGuide?.isShowing == true) {
            mRoomSplitGuide?.hide()
            mGuideAV.visibility = View.INVISIBLE
        } else if (mIsEnsureShown) {
            exitSplitRoom()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Finds this map in the passed list by id. If there is no match, mMemoryMap is null and the
     * title shows the unnamed string.
     */
    private fun init() {
        val map = mMemoryMaps.mapList?.firstOrNull {
            it.mapId == mMapId
        }
        mMemoryMap = map
        val name = map?.mapName ?: ""
        mMapNameTV.text = name.ifEmpty {
            getString(R.string.sweeper_map_manage_unnamed)
        }
        mMapDeleteIV.visibility = if (mCanDelete) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Cloned before mEnsureCS alters anything, so it holds the layout as inflated.
        mControlCS = ConstraintSet().apply {
            clone(mRootCL)
        }
        // In split mode the control bar slides below the screen and the ensure bar takes its place
        mEnsureCS = ConstraintSet().apply {
            clone(mRootCL)
            // Clearing the old anchors first avoids keeping two conflicting constraints on the
            // same side.
            clear(mControlView.id, ConstraintSet.BOTTOM)
            connect(
                mControlView.id,
                ConstraintSet.TOP,
                mRootCL.id,
                ConstraintSet.BOTTOM
            )
            clear(mEnsureView.id, ConstraintSet.TOP)
            connect(
                mEnsureView.id,
                ConstraintSet.BOTTOM,
                mRootCL.id,
                ConstraintSet.BOTTOM
            )
            setVisibility(mMapDeleteIV.id, View.GONE)
        }
        mMapController.setupWithView(mMapView)
        mMapController.setMode(MapMode.SelectRoom)
        // Selecting any room hides the first-load hint for good, and the selection list is
        // replaced on every callback, not appended to.
        mMapController.setRoomSelectListener { _, _, roomIdList, _ ->
            if (!mHaveSelectRoom) {
                mHintTV.visibility = View.GONE
                mHaveSelectRoom = true
            }
            mSelectedRoomIdList.apply {
                clear()
                addAll(roomIdList)
            }
        }
        // A null xList still clears the previous points, so a failed split line leaves the list
        // empty and checkSplitRoom will refuse to split.
        mMapController.setRoomSplitListener { _, _, xList ->
            mRoomSplitPointList.apply {
                clear()
                if (xList != null) {
                    addAll(xList.toList())
                } else {
                    mEventToast.show(
                        EventToast.Type.Notify,
                        getString(R.string.sweeper_map_edit_room_split_fail)
                    )
                }
            }
        }
        // Animation is turned off before the switch toast so it appears at once when the screen
        // opens.
        mEventToast.setWithAnimation(false)
        // When the map was switched on entry, a toast names the map now in use, with the same
        // unnamed fallback as the title.
        if (mHaveSwitch) {
            mEventToast.show(
                EventToast.Type.Notify,
                getString(
                    R.string.sweeper_map_edit_switch_map,
                    name.ifEmpty { getString(R.string.sweeper_map_manage_unnamed) }
                )
            )
        }
        mCloseIV.setOnClickListener {
            finish()
        }
        mMapNameTV.setOnClickListener {
            renameMap()
        }
        mMapDeleteIV.setOnClickListener {
            deleteMap()
        }
        // The error view's retry reruns the whole load.
        mMapErrorView.setMCallback {
            getData()
        }
        mMapResetIV.setOnClickListener {
            if (mGetDataSuccess) {
                mMapController.reset()
            }
        }
        mRoomSplitTV.setOnClickListener {
            if (mGetDataSuccess) {
                enterSplitRoom()
            }
        }
        mRoomMergeTV.setOnClickListener {
            if (mGetDataSuccess) {
                mergeRoom()
            }
        }
        mRoomRenameTV.setOnClickListener {
            if (mGetDataSuccess) {
                renameRoom()
            }
        }
        mEnsureExitTV.setOnClickListener {
            if (mGetDataSuccess) {
                exitSplitRoom()
            }
        }
        mEnsureSureTV.setOnClickListener {
            if (mGetDataSuccess) {
                splitRoom()
            }
        }
    }

    /**
     * Hides any earlier error, fetches the map (switching to it if needed), and feeds the push
     * through MapPushFunction. Only then is the load marked successful. The network error handler
     * and loading mask are attached after observeOn, so they work on the main thread. doOnError
     * shows the error view, whose retry calls this again.
     */
    private fun getData() {
        hideMapError()
        SweeperManager.get()
            .getMemoryMapBlockWithSwitch(mMapId)
            .map { it as SweeperPushMap }
            .flatMap(MapPushFunction(this))
            .flatMap {
                Observable.just(mMemoryMap?.mapName.orEmpty())
            }
            .observeOn(AndroidSchedulers.mainThread())
            .handleNetworkError(this)
            .showLoadingMask(this)
            .doOnError {
                showMapError()
            }
            .subscribe(
                {
                    // The name is reread from mMemoryMap here rather than taken from the emitted
                    // string.
                    mGetDataSuccess = true
                    val name = mMemoryMap?.mapName ?: ""
                    mMapNameTV.text = name.ifEmpty {
                        getString(R.string.sweeper_map_manage_unnamed)
                    }
                    // The hint is shown only if the user has not selected a room yet.
                    if (!mHaveSelectRoom) {
                        mHintTV.visibility = View.VISIBLE
                    }
                },
                ConsumerWrapper(GetDataErrorLogger(L))
            )
    }

    /**
     * On Pro builds, the clean scheme for this map is fetched and turned into a Boolean. Other
     * builds start from false. Both paths then pass through ScheduleCheckStep, and a final true
     * shows an information dialog whose text depends on the build. No loading mask or network
     * handler is attached, and errors only reach the logger.
     */
    private fun checkSchemeAndSchedule() {
        (if (SweeperConfig.isPro()) {
            SweeperManager.get()
                .getCleanScheme(mMapId, SchemeErrorPredicate)
                .flatMap(SchemeRspToBoolean)
        } else {
            Observable.just(false)
        }).flatMap(ScheduleCheckStep(this))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            {
                if (it) {
                    FlyDialog.build(this)
                        .setMessage(
                            if (SweeperConfig.isPro()) {
                                R.string.sweeper_pro_map_edit_hint_with_schedule
                            } else {
                                R.string.sweeper_map_edit_hint_with_schedule
                            }
                        )
                        .setPositiveButton(R.string.i_see)
                        .showRealCommonDialog()
                }
            },
            ConsumerWrapper(ScheduleCheckErrorLogger(L))
        )
    }

    /**
     * Opens the text editor with the current name and an 18-byte limit. The checker returns an
     * error message to show, or null to accept the text.
     */
    private fun renameMap() {
        val intent = TextEditActivity.bindIntent(
            this,
            getString(R.string.sweeper_map_edit_map_rename_title),
            defaultText = mMemoryMap?.mapName,
            maxByteLength = 18,
            editChecker = {
                if (it.isEmpty()) {
                    getString(R.string.sweeper_map_edit_map_rename_hint_empty)
                } else {
                    // Other maps with the same name count as a clash; the map's own current name
                    // does not. A null map list means nothing clashes.
                    val repeat = mMemoryMaps.mapList?.any { map ->
                        (map.mapId != mMapId) && (map.mapName == it)
                    } ?: false
                    if (repeat) {
                        getString(R.string.sweeper_map_edit_map_rename_hint_repeat)
                    } else {
                        null
                    }
                }
            }
        )
        // resultCode is not checked; the name is sent only when the result carries the text extra.
        BaseEntry.startActivityForResultAsync(this, intent, object : OnResultProxy.ActivityResultCallback {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                data?.getStringExtra(
                    TextEditActivity.RESULT_KEY_TEXT
                )?.let {
                    setMapName(it)
                }
            }
        })
    }

    /**
     * The chain begins with a delete or cancel dialog, and continues only when that dialog's
     * callback emits on the emitter. It then rechecks the sweeper and sends the delete with
     * timeout handling. DeleteMapResponseHandler handles the reply.
     */
    private fun deleteMap() {
        Observable.create<Int> { emitter ->
            FlyDialog.build(this)
                .setTitle(
                    if (SweeperConfig.isPro()) R.string.sweeper_pro_map_edit_map_delete_title
                    else R.string.sweeper_map_edit_map_delete_title
                )
                .setPositiveButton(R.string.delete, click = DeleteMapSuccessCallback(emitter))
                .setNegativeButton(R.string.cancel, click = DeleteMapCompleteCallback(emitter))
                .show()
        }.flatMap {
            checkSweeperStatus()
        }.flatMap {
            SweeperUtil.handleTimeoutWithoutMap(
                SweeperManager.get().deleteMemoryMap(mMapId),
                this
            )
        }.handleNetworkError(this)
            .showLoadingMask(this)
            .subscribe(DeleteMapResponseHandler(this), ConsumerWrapper(DeleteMapErrorLogger(L)))
    }

    /**
     * Drops the pending delete runnable so it cannot run after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mDeleteRunnable != null) {
            mCloseIV.removeCallbacks(mDeleteRunnable)
        }
    }

    /**
     * Entered only with exactly one room selected. Old split points are cleared so that an earlier
     * attempt cannot be confirmed by mistake.
     */
    private fun enterSplitRoom() {
        if (checkEnterSplitRoom()) {
            mMapController.setMode(MapMode.SplitRoom)
            mRoomSplitPointList.clear()
            showEnsure()
            showSplitGuide()
        }
    }

    /**
     * Leaves split mode at once when forced or when no line has been drawn. Otherwise a confirm
     * dialog appears, and its positive button erases the line before leaving. splitRoom passes
     * true, so no dialog appears after a successful split.
     */
    fun exitSplitRoom(isForce: Boolean = false) {
        if (isForce || mRoomSplitPointList.isEmpty()) {
            confirmExitSplit()
        } else {
            FlyDialog.build(this)
                .setTitle(R.string.sweeper_map_edit_room_split_exit_ensure_title)
                .setPositiveButton(R.string.sweeper_map_edit_room_split_exit_ensure_positive) {
                    mMapController.clearSplitLine()
                    confirmExitSplit()
                }
                .setNegativeButton(R.string.cancel)
                .show()
        }
    }

    /**
     * Returns to room selection with nothing selected. Both lists are cleared so the next split or
     * merge starts fresh, and the normal control bar is restored.
     */
    private fun confirmExitSplit() {
        mMapController.setMode(MapMode.SelectRoom)
        mMapController.selectRoom(null)
        mSelectedRoomIdList.clear()
        mRoomSplitPointList.clear()
        hideEnsure()
    }

    /**
     * Returns true only for exactly one selected room, and shows a different toast for none and
     * for more than one.
     */
    private fun checkEnterSplitRoom(): Boolean {
        return if (mSelectedRoomIdList.isEmpty()) {
            mEventToast.show(
                EventToast.Type.Notify,
                getString(R.string.sweeper_map_edit_room_split_room_empty)
            )
            false
        } else if (mSelectedRoomIdList.size > 1) {
            mEventToast.show(
                EventToast.Type.Notify,
                getString(R.string.sweeper_map_edit_room_split_room_over)
            )
            false
        } else {
            return true
        }
    }

    /**
     * Both checks run again because the selection or the line may have changed since entering
     * split mode. The expected room count is taken inside the chain, after the status check, from
     * the rooms the controller then shows. For example, 4 rooms gives 5. After the new map
     * arrives, split mode is left on the UI thread, then RESULT_OK is set and a refresh event is
     * posted.
     */
    private fun splitRoom() {
        if (checkEnterSplitRoom() && checkSplitRoom()) {
            mHandleMapTimeout = false
            mExpectRoomCount = null
            val id = mSelectedRoomIdList.first()
            checkSweeperStatus()
                .flatMap {
                    mExpectRoomCount = (mMapController.getRoom()?.roomItemList?.size ?: 0) + 1
                    SplitRoomFunction(this, id).apply(it)
                }
                .doOnNext {
                    // Shows the mask while the map reloads, after the request has been answered.
                    showLoadingMask()
                }
                .waitMapPush()
                .doOnNext(SplitRoomPushConsumer(this, id))
                .doOnNext {
                    runOnUiThread {
                        exitSplitRoom(true)
                    }
                }
                .handleNetworkError(this)
                .showLoadingMask(this, getString(R.string.sweeper_map_edit_saving))
                .subscribe(
                    {
                        setResult(Activity.RESULT_OK)
                        notifyMapChange()
                    },
                    ConsumerWrapper(SplitRoomErrorHandler(L))
                )
        }
    }

    private fun checkSplitRoom(): Boolean {
        return if (mRoomSplitPointList.isEmpty()) {
            mEventToast.show(
                EventToast.Type.Notify,
                getString(R.string.sweeper_map_edit_room_split_point_empty)
            )
            false
        } else {
            true
        }
    }

    /**
     * Merges the two selected rooms and expects one room fewer in the reloaded map; for example, 4
     * rooms gives 3. The selection is cleared on the UI thread once the new map is handled, before
     * success sets RESULT_OK and posts a refresh event.
     */
    private fun mergeRoom() {
        if (checkMergeRoom()) {
            mHandleMapTimeout = false
            mExpectRoomCount = null
            checkSweeperStatus()
                .flatMap {
                    mExpectRoomCount = (mMapController.getRoom()?.roomItemList?.size ?: 0) - 1
                    MergeRoomMapsFunction(this).apply(it)
                }
                .doOnNext {
                    showLoadingMask()
                }
                .waitMapPush()
                .doOnNext(MergeRoomPushConsumer(this))
                .doOnNext {
                    runOnUiThread {
                        mSelectedRoomIdList.clear()
                    }
                }
                .handleNetworkError(this)
                .showLoadingMask(this)
                .subscribe(
                    {
                        setResult(Activity.RESULT_OK)
                        notifyMapChange()
                    },
                    ConsumerWrapper(MergeRoomErrorHandler(L))
                )
        }
    }

    /**
     * Merging needs exactly two selected rooms that the controller reports as adjacent. The first
     * two selections are the two rooms passed to the adjacency check.
     */
    private fun checkMergeRoom(): Boolean {
        if (mSelectedRoomIdList.size != 2) {
            mEventToast.show(
                EventToast.Type.Notify,
                getString(R.string.sweeper_map_edit_event_room_merge_count_incorrect)
            )
            return false
        }
        val from = mSelectedRoomIdList[0]
        val to = mSelectedRoomIdList[1]
        if (!mMapController.isRoomAdjacent(from, to)) {
            mEventToast.show(
                EventToast.Type.Notify,
                getString(R.string.sweeper_map_edit_event_room_merge_no_adjacent)
            )
            return false
        }
        return true
    }

    /**
     * The first time, an explanatory dialog comes up; the flag is saved only from its positive
     * button, which then continues to the rename. After that, renaming opens the editor directly.
     */
    private fun renameRoom() {
        if (checkRenameRoom()) {
            if (!SharedPrefsManager.getInstance(this).getBooleanFiled("MAP_ROOM_RENAME")) {
                FlyDialog.build(this)
                    .setTitle(R.string.sweeper_map_edit_room_rename_hint)
                    .setPositiveButton(R.string.i_see) {
                        SharedPrefsManager.getInstance(this).setBoolean("MAP_ROOM_RENAME", true)
                        renameRoomImpl()
                    }
                    .show()
            } else {
                renameRoomImpl()
            }
        }
    }

    /**
     * The room list is captured once, so the default name and the duplicate check both use the
     * rooms shown when the editor opened. The first selected id is used; checkRenameRoom has
     * already ensured it is the only one.
     */
    private fun renameRoomImpl() {
        val roomId = mSelectedRoomIdList.first()
        val roomItemList = mMapController.getRoom()?.roomItemList
        val roomName = roomItemList
            ?.firstOrNull { it.roomId == roomId }
            ?.name
        val intent = TextEditActivity.bindIntent(
            this,
            getString(R.string.sweeper_map_edit_room_rename_title),
            defaultText = roomName,
            maxByteLength = 18,
            optionTexts = resources.getStringArray(R.array.sweeper_map_edit_room_rename_options),
            editChecker = {
                if (it.isEmpty()) {
                    getString(R.string.sweeper_map_edit_room_rename_hint_empty)
                } else {
                    // A name counts as a repeat only if another room already uses it; keeping the
                    // room's own name is accepted.
                    val repeat = roomItemList?.any { room ->
                        (room.roomId != roomId) && (room.name == it)
                    } ?: false
                    if (repeat) {
                        getString(R.string.sweeper_map_edit_room_rename_hint_repeat)
                    } else {
                        null
                    }
                }
            }
        )
        BaseEntry.startActivityForResultAsync(this, intent, object : OnResultProxy.ActivityResultCallback {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                data?.getStringExtra(
                    TextEditActivity.RESULT_KEY_TEXT
                )?.let {
                    setRoomName(roomId, it)
                }
            }
        })
    }

    /**
     * Renaming needs exactly one selected room, and both failing cases share one message.
     */
    private fun checkRenameRoom(): Boolean {
        return if (mSelectedRoomIdList.isEmpty() || mSelectedRoomIdList.size > 1) {
            mEventToast.show(
                EventToast.Type.Notify,
                getString(R.string.sweeper_map_edit_event_room_rename_empty)
            )
            false
        } else {
            return true
        }
    }

    /**
     * The server call takes the full room list with the map name. Every current room is therefore
     * resent unchanged, or an empty list is sent when the controller has no room data.
     */
    private fun setMapName(mapName: String) {
        val roomInfoList = ArrayList<RoomInfo>()
        mMapController.getRoom()?.apply {
            roomItemList?.forEach { room ->
                roomInfoList.add(RoomInfo(room.roomId, room.name))
            }
        }
        SweeperUtil.handleTimeoutWithoutMap(
            SweeperManager.get().setMapInfo(mMapId, mapName, roomInfoList),
            this
        )
            // The title is updated as soon as the request succeeds, before the new map push arrives.
            .doOnNext(SetMapNameConsumer(this, mapName))
            .waitMapPush()
            .handleNetworkError(this)
            .showLoadingMask(this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    setResult(Activity.RESULT_OK)
                    notifyMapChange()
                },
                ConsumerWrapper(SetMapNameErrorHandler(L))
            )
    }

    /**
     * Sends every current room, changing only the name of roomId. The map name is resent from
     * mMemoryMap, or empty if that is null. The success mask appears as soon as the request
     * succeeds, before the new map push arrives.
     */
    private fun setRoomName(roomId: Int, roomName: String) {
        val mapName = mMemoryMap?.mapName ?: ""
        val roomInfoList = ArrayList<RoomInfo>()
        mMapController.getRoom()?.roomItemList?.forEach {
            val currentName = if (it.roomId == roomId) {
                roomName
            } else {
                it.name
            }
            roomInfoList.add(RoomInfo(it.roomId, currentName))
        }
        SweeperUtil.handleTimeoutWithoutMap(
            SweeperManager.get().setMapInfo(mMapId, mapName, roomInfoList),
            this
        )
            .doOnNext {
                showSuccMask(R.string.sweeper_map_edit_room_rename_success)
            }
            .waitMapPush()
            .handleNetworkError(this)
            .showLoadingMask(this)
            .subscribe(
                {
                    setResult(Activity.RESULT_OK)
                    notifyMapChange()
                },
                ConsumerWrapper(SetRoomNameErrorHandler(L))
            )
    }

    /**
     * Checks the work status, makes this map the current one, and refreshes mMemoryMap from the
     * returned list. mMemoryMap becomes null if this id is missing. The list then goes through
     * CheckSweeperStatusMapper before callers continue.
     */
    private fun checkSweeperStatus(): Observable<MemoryMaps> {
        return SweeperStatusUtil.checkWorkStatus(this)
            .flatMap {
                SweeperManager.get().ensureCurrentMap(mMapId)
            }
            .flatMap { memoryMaps ->
                mMemoryMap = memoryMaps.mapList?.firstOrNull { it.mapId == mMapId }
                Observable.just(memoryMaps)
            }
            .flatMap(CheckSweeperStatusMapper(this))
    }

    // Clears the shown map, then waits until the edited map has been pushed again
    private fun Observable<*>.waitMapPush(): Observable<SweeperPushMap> {
        // The clear and the blocking map fetch run on a new thread, not the main thread.
        return observeOn(Schedulers.newThread())
            .doOnNext {
                mMapController.clear()
            }
            .flatMap {
                SweeperManager.get()
                    .getMemoryMapBlockWithSwitch(mMapId)
                    .doOnNext { L.d(it.toString()) }
            }
            .flatMap(MapPushFunction(this@MapEditActivity))
            .flatMap { pushMap ->
                val roomCount = mMapController.getRoom()?.roomItemList?.size
                // A mismatch fails the chain even though a map arrived, so a push that does not
                // yet show the edit is not reported as success. For example, expecting 5 rooms and
                // getting 4 raises MapLoadException.
                if (mExpectRoomCount != null && roomCount != mExpectRoomCount) {
                    Observable.error<SweeperPushMap>(MapLoadException())
                } else {
                    Observable.just(pushMap)
                }
            }
            .doOnError {
                // Only timeouts and room-count mismatches show the error view, since the map was
                // already cleared; other errors still pass through to the subscriber without it.
                if (it is TimeoutException ||
                    it is MapLoadException
                ) {
                    runOnUiThread {
                        showMapError()
                    }
                }
            }
    }

    /**
     * Registers the map-area step and the confirm-button step, each with a rectangular highlight.
     * Display is handed to ShowSplitGuideDelayAction on a separate thread rather than shown here.
     */
    private fun showSplitGuide() {
        UserGuide().apply {
            put(
                0,
                GUIDE_KEY_ROOM_SPLIT_MAP,
                mGuideAV,
                { view, highLight -> ShowSplitGuideAction(this@MapEditActivity)(view, highLight) },
                R.layout.sweeper_activity_map_edit_room_split_guide_map,
                OnTopLeftPosCallback(),
                RectLightShape()
            )
            put(
                1,
                GUIDE_KEY_ROOM_SPLIT_SURE,
                mEnsureSureTV,
                { view, highLight -> ShowSplitGuideDefaultAction(view, highLight) },
                R.layout.sweeper_activity_map_edit_room_split_guide_sure,
                OnTopScreenLeftPosCallback(),
                RectLightShape()
            )
        }.also { guide ->
            thread(block = ShowSplitGuideDelayAction(this, guide))
        }
    }

    /**
     * Besides switching the layout, the toast tells the user that no split line has been drawn
     * yet.
     */
    private fun showEnsure() {
        mIsEnsureShown = true
        mEnsureCS.applyTo(mRootCL)
        mEventToast.show(
            EventToast.Type.Notify,
            getString(R.string.sweeper_map_edit_room_split_point_empty)
        )
    }

    private fun hideEnsure() {
        mIsEnsureShown = false
        mControlCS.applyTo(mRootCL)
    }

    private fun showMapError() {
        mMapErrorView.visibility = View.VISIBLE
    }

    private fun hideMapError() {
        mMapErrorView.visibility = View.GONE
    }

    /**
     * Posts to the default EventBus so that map-list screens that subscribe to the event can
     * reload.
     */
    fun notifyMapChange() {
        EventBus.getDefault().post(RefreshMemoryMapListEvent())
    }

    /**
     * Raised by waitMapPush when the reloaded map's room count differs from mExpectRoomCount.
     */
    class MapLoadException : RuntimeException()

}
