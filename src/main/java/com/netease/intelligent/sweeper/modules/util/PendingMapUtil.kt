/*
 * Offers the user a dialog for a map the sweeper reports as pending and carries out the chosen
 * action. getPendingMap reads the cached full status, requests the pending map only in certain
 * work modes, and passes a non-null result on the main thread to handlePendingMap.
 * handlePendingMap picks the dialog texts and callbacks by map type, builds a preview image with a
 * message underneath, and on any dismissal calls confirmMapMsgBox for that map. For a temporary
 * map, the save button runs a chain that checks work status, loads the saved memory maps, stops at
 * a duplicate or a full list, and otherwise adds the map.
 */
package com.netease.intelligent.sweeper.modules.util

import android.app.Activity
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import code.solution.widget.dialog.FlyDialog

import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.kernel.api.handleAnyResponseWithoutMap
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.model.SweeperPendingMap
import com.netease.intelligent.sweeper.model.WorkModeEnum
import com.netease.intelligent.sweeper.modules.event.RefreshMemoryMapListEvent
import com.netease.intelligent.sweeper.modules.setting.SettingEntry
import com.netease.intelligent.sweeper.util.MapUtil
import com.netease.intelligent.sweeper.util.SweeperUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import org.greenrobot.eventbus.EventBus

/**
 * Stateless singleton; each call builds its own Rx chains and dialogs, and nothing is kept between
 * calls.
 */
public object PendingMapUtil {

    /**
     * Fire-and-forget: it returns at once, and any dialog appears later when the request emits.
     */
    public fun getPendingMap(baseActivity: BaseActivity) {
        run mStub@{
            // With no cached full info there is nothing to check, so the labelled run block exits
            // and no request is made.
            val mFullInfo = SweeperManager.get().mFullInfo ?: return@mStub
            val workModel = mFullInfo.workMode
            val faultCode = mFullInfo.faultCode

            // Requests only in the five listed free modes, and only when faultCode is outside
            // 500..599: a fault code of 550 in Auto_Free skips the request, while 499 or 600 lets
            // it through.
            if (workModel in arrayOf(
                    WorkModeEnum.Auto_Free,
                    WorkModeEnum.Side_Free,
                    WorkModeEnum.Mop_Free,
                    WorkModeEnum.Spot_Free,
                    WorkModeEnum.Zone_Free
                ) && !(500 <= faultCode && faultCode < 600)
            ) {
                // A response whose result is null is filtered out, so no dialog opens; errors are
                // only logged through L::exception.
                SweeperManager.get().getPendingMap()
                    .handleAnyResponseWithoutMap { true }
                    .filter { it.result != null }
                    .map { it.result!! }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ pendingMap ->
                        handlePendingMap(baseActivity, pendingMap)
                    }, L::exception)
            }
        }
    }

    /**
     * Does nothing unless the protocol version check passes, so callers may invoke it without
     * checking the version themselves.
     */
    public fun handlePendingMap(baseActivity: BaseActivity, pendingMap: SweeperPendingMap) {
        // 协议版本判断
        if (!SweeperStatusUtil.isProtocolVersion2()) {
            return
        }

        // These defaults are filled in by the when below; the dialog is built afterwards from
        // whatever values the matching branch set.
        var titleId = 0
        var messageId = 0
        var positiveId = 0
        var positiveCallback: ((Activity) -> Unit)? = null
        var dismissCallback: (() -> Unit)? = null
        when (pendingMap.mapType) {
            SweeperPendingMap.MAP_TYPE_MEMORY -> {
                titleId = R.string.sweeper_pending_map_memory_title
                messageId = R.string.sweeper_pending_map_memory_message
                positiveId = R.string.sweeper_pending_map_memory_positive
                // A memory map is already saved, so the positive action opens the map editor for
                // its id.
                positiveCallback = {
                    SettingEntry.showEditMap(baseActivity, pendingMap.mapId)
                }
                // Posted on any dismissal of a memory-map dialog, so a shown memory map list
                // refreshes whichever button closed it.
                dismissCallback = {
                    EventBus.getDefault().post(RefreshMemoryMapListEvent())
                }

            }
            SweeperPendingMap.MAP_TYPE_TEMP -> {
                titleId = R.string.sweeper_pending_map_temp_title
                messageId = R.string.sweeper_pending_map_temp_message
                positiveId = R.string.save
                // Saving a temporary map runs as one chain behind a loading mask, and the success
                // dialog appears only if addMemoryMap emits.
                positiveCallback = { activity ->
                    with(SweeperUtil) {
                        // The work status check gates the whole chain; if it fails or emits
                        // nothing, the memory maps are not fetched and nothing is added.
                        SweeperStatusUtil.checkWorkStatus(baseActivity)
                            .flatMap {
                                // The memory map list is fetched fresh on each tap, so the
                                // duplicate and size checks below use the sweeper's current list.
                                with(SweeperUtil) { SweeperManager.get().getMemoryMaps().handleTimeout(baseActivity) }
                                    .flatMap { mMemoryMaps ->
                                        Observable
                                            .create<Any> { emitter ->
                                                if (
                                                    mMemoryMaps.mapList?.any { it.mapId == pendingMap.mapId } == true
                                                ) {
                                                    // The pending id already exists among the saved
                                                    // maps, so the user may only edit it; both buttons
                                                    // complete the emitter without onNext, which skips
                                                    // addMemoryMap and the success dialog.
                                                    FlyDialog.build(baseActivity)
                                                        .setTitle(R.string.sweeper_history_map_list_repeat_title)
                                                        .setPositiveButton(
                                                            R.string.sweeper_history_map_list_repeat_positive
                                                        ) {
                                                            SettingEntry.showEditMap(
                                                                baseActivity,
                                                                pendingMap.mapId
                                                            )
                                                            // Completing rather than emitting ends the chain
                                                            // quietly, so no save is attempted after the editor
                                                            // is opened.
                                                            emitter.onComplete()
                                                        }
                                                        .setNegativeButton(R.string.cancel) {
                                                            emitter.onComplete()
                                                        }
                                                        .showRealCommonDialog()
                                                    // Returning here keeps the size check and onNext
                                                    // below from running after the duplicate dialog is
                                                    // shown.
                                                    return@create
                                                }
                                                // With five or more saved maps (a size of 5 gives
                                                // this dialog, 4 falls through), the user is sent to
                                                // replace an existing map instead of adding one.
                                                if ((mMemoryMaps.mapList?.size ?: 0) >= 5) {
                                                    FlyDialog.build(baseActivity)
                                                        .setTitle(
                                                            title = activity?.getString(
                                                                R.string.sweeper_history_map_list_replace_title,
                                                                5
                                                            )
                                                        )
                                                        .setPositiveButton(
                                                            R.string.sweeper_history_map_list_replace_positive
                                                        ) {
                                                            SettingEntry.showReplaceMap(
                                                                baseActivity,
                                                                pendingMap.mapId
                                                            )
                                                            emitter.onComplete()
                                                        }
                                                        .setNegativeButton(R.string.cancel) {
                                                            emitter.onComplete()
                                                        }
                                                        .showRealCommonDialog()
                                                    return@create
                                                }
                                                // Only this path reaches addMemoryMap: an id that is
                                                // not yet saved and a list of fewer than five maps.
                                                emitter.onNext(mMemoryMaps)
                                            }
                                    }
                            }
                            .flatMap { SweeperManager.get().addMemoryMap(pendingMap.mapId) }
                            .handleTimeout(baseActivity)
                    }
                        .observeOn(AndroidSchedulers.mainThread())
                        .showLoadingMask(
                            baseActivity,
                            baseActivity.getString(R.string.sweeper_pending_map_temp_doing)
                        )
                        .subscribe({
                            // The list is refreshed before the success dialog, so it already shows
                            // the new map when the user taps through to the editor.
                            EventBus.getDefault().post(RefreshMemoryMapListEvent())
                            FlyDialog.build(baseActivity)
                                .setTitle(R.string.sweeper_history_map_list_add_success_title)
                                .setMessage(R.string.sweeper_history_map_list_add_success_message)
                                .setPositiveButton(R.string.i_see) {
                                    SettingEntry.showEditMap(baseActivity, pendingMap.mapId)
                                }
                                .showRealCommonDialog()
                        }, L::exception)
                }
            }
        }

        // Built for every map type from the values chosen above; the cancel button carries no
        // callback of its own, so cancelling only closes the dialog and runs doOnDimiss.
        FlyDialog.build(baseActivity)
            .setTitle(titleId)
            .setCustomViewCallBack { contentLayout ->
                contentLayout?.also {
                    val mapId = pendingMap.mapId
                    val mapImgUrl = pendingMap.mapImgUrl
                    val mapUrl = pendingMap.mapUrl
                    val imageView = ImageView(baseActivity).apply {
                        // This id is what the text view's BELOW rule refers to, so the message
                        // sits under the image.
                        id = R.id.iv_image
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        setBackgroundResource(R.drawable.sweeper_bg_map)
                    }
                    // A ready image URL takes precedence; otherwise a thumbnail is built from the
                    // map URL and loaded into the view when it arrives, and with both empty only
                    // the background drawable shows.
                    if (!mapImgUrl.isNullOrEmpty()) {
                        UIUtils.loadImage(mapImgUrl, imageView)
                    } else if (!mapUrl.isNullOrEmpty()) {
                        MapUtil.getMapThumb(baseActivity, mapId, mapUrl)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                UIUtils.loadImage(it, imageView)
                            }, L::exception)
                    }
                    // A fixed 230 by 160 dp preview, centred horizontally in the dialog's content
                    // layout.
                    val imageViewParams = RelativeLayout.LayoutParams(
                        UIUtils.dip2px(230),
                        UIUtils.dip2px(160)
                    ).apply {
                        addRule(RelativeLayout.CENTER_HORIZONTAL)
                    }
                    it.addView(imageView, imageViewParams)
                    val textView = TextView(baseActivity).apply {
                        setText(messageId)
                        setTextColor(baseActivity.resources.getColor(R.color.txt_2))
                        // getDimension already returns pixels, so the size is set in
                        // COMPLEX_UNIT_PX to avoid scaling it a second time.
                        setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            baseActivity.resources.getDimension(R.dimen.txt_desc_1)
                        )
                        gravity = Gravity.CENTER_HORIZONTAL
                    }
                    val textViewParams = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        addRule(RelativeLayout.CENTER_HORIZONTAL)
                        addRule(RelativeLayout.BELOW, R.id.iv_image)
                        // 15 dp of space between the preview image and the message.
                        topMargin = UIUtils.dip2px(15)
                    }
                    it.addView(textView, textViewParams)
                }
            }
            .setPositiveButton(positiveId, click = positiveCallback)
            .setNegativeButton(R.string.cancel)
            .doOnDimiss {
                // Runs on every dismissal, after either button or any other close, so the per-type
                // callback and the confirmation below happen exactly once per dialog.
                dismissCallback?.invoke()
                // The confirmation is sent for the map's id and type whatever the user chose; its
                // result is ignored, and any error is only logged.
                SweeperManager.get()
                    .confirmMapMsgBox(pendingMap.mapId, pendingMap.mapType)
                    .subscribe({ }, L::exception)
            }
            .show()
    }
}
