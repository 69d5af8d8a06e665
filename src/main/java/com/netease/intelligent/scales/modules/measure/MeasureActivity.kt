/*
 * Runs the body-composition measurement screen for a Bluetooth scale, switching the UI among
 * states as ScalesManager reports connect, disconnect and sync events. On connect, doBeforeMeasure
 * attaches the measurement, near-user and with-shoes listeners on KrellService and then checks
 * readiness, either showing the syncing page or starting a measurement through remeasure. A
 * complete measurement is saved and handed to MeasureResultActivity before this activity closes. A
 * missing user id or a zero field leads instead to the fail screen or the error page. The fail and
 * unknown-user screens report back through onActivityResult, which may select a user, remeasure or
 * quit. mCurrentPage records the visible state and decides whether disconnect and sync events
 * change the UI.
 */
package com.netease.intelligent.scales.modules.measure

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.Lifecycle

import code.solution.widget.dialog.FlyDialog

import com.netease.intelligent.base.bluetooth.number.UnsignedInt
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.kernel.presenter.EquipUserPresenter
import com.netease.intelligent.kernel.store.entry.EquipData
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.config.ScalesConfig
import com.netease.intelligent.scales.modules.bluetooth.KrellService
import com.netease.intelligent.scales.modules.bluetooth.`object`.BIAMeasurementTransportObject
import com.netease.intelligent.scales.modules.bluetooth.packages.BIAMeasurementResponseOne
import com.netease.intelligent.scales.modules.bluetooth.packages.BIAMeasurementResponseThree
import com.netease.intelligent.scales.modules.bluetooth.packages.BIAMeasurementResponseTwo
import com.netease.intelligent.scales.util.MeasurementUtil
import com.netease.intelligent.scales.util.ScalesManager
import com.netease.intelligent.scales.util.merge
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * 开始测量的页面
 */
class MeasureActivity : BaseActivity() {
    companion object {
        /**
         * selectUserId may be null; init reads it back into mNewUserId, which selectUser uses as
         * its fallback id.
         */
        fun buildIntent(context: Context, selectUserId: Long?): Intent {
            return Intent(context, MeasureActivity::class.java).apply {
                putExtra("selectUserId", selectUserId)
            }
        }
    }

    /**
     * Page codes written into mCurrentPage by the update methods; only PAGE_SYNCING and
     * PAGE_WITH_SHOES are compared against anywhere in this class.
     */
    private var PAGE_SYNCING = 0
    private val PAGE_SYNC_FINISH = 1
    private val PAGE_READY = 2
    private val PAGE_MEASURING = 3
    private val PAGE_DISCONNECT = 4
    private val PAGE_WITH_SHOES = 5
    private val PAGE_DATA_ERROR = 6
    /**
     * Request codes for startActivityForResult in toMeasureFail and toMeasureUnknown, matched
     * again in onActivityResult.
     */
    private var REQUEST_FAIL = 0
    private val REQUEST_UNKWON = 1

    private val mLoadingPB by bindView<ProgressBar>(R.id.pb_loading)
    private val mTitleTV by bindView<TextView>(R.id.tv_title)
    private val mDescTV by bindView<TextView>(R.id.tv_desc)
    private val mDoingLayout by bindView<LinearLayout>(R.id.ll_doing)
    private val mDoingIVFirst by bindView<ImageView>(R.id.iv_doing_first)
    private val mDoingIVSecond by bindView<ImageView>(R.id.iv_doing_second)
    private val mDoingIVThird by bindView<ImageView>(R.id.iv_doing_third)
    private val mScalesIV by bindView<ImageView>(R.id.iv_scales)
    private val mFootIV by bindView<ImageView>(R.id.iv_foot)
    private val mHintTV by bindView<TextView>(R.id.tv_hint)

    /**
     * Built on the first updateMeasuring call and then reused, so later calls leave the running
     * animation as it is.
     */
    private var mDoingAnimator: Animator? = null

    /**
     * Holds the three listener subscriptions; doBeforeMeasure clears it first, so repeated
     * connects do not stack duplicate listeners.
     */
    private val mListenDisposables = CompositeDisposable()

    /**
     * Set when the onCreate readiness check reports false; the TYPE_SYNC_SUCCESS handler dismisses
     * it and resets it to null.
     */
    private var mEquipNotReadyDialog: EquipNotReadyDialog? = null

    private var mCurrentPage = PAGE_READY

    /**
     * Id from the launch intent, kept for the activity's lifetime as the fallback for selectUser.
     */
    private var mNewUserId: Long? = null

    /**
     * Id returned by the fail or unknown screens; it is reset to null after a successful
     * selectUser call, so later selections fall back to mNewUserId.
     */
    private var mSelectUserId: Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_measure)

        init()

        if (ScalesManager.isConnected()) {
            doBeforeMeasure()
        } else {
            updateReady()
        }
        // This check is separate from the one in doBeforeMeasure. The filter passes only false
        // values, so the not-ready dialog opens only when the scale reports it is not ready, and
        // the subscription ends at ON_DESTROY.
        ScalesManager.isReady()
                .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
                .filter { !it }
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val dialog = EquipNotReadyDialog(this)
                    dialog.show()
                    mEquipNotReadyDialog = dialog
                }, {
                    it.printStackTrace()
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_FAIL) {
            if (resultCode == MeasureFailActivity.RESULT_ADD_USER) {
                // Only stores the id; the selection is sent later, when a remeasure succeeds and
                // its doOnNext calls selectUser.
                mSelectUserId = data?.getSerializableExtra("userId") as Long?
            } else if (resultCode == MeasureFailActivity.RESULT_REMEASURE) {
                // The UI switches to measuring before the remeasure request, so the pulsing dots
                // show while the scale restarts.
                updateMeasuring()
                remeasure()
            } else if (resultCode == MeasureFailActivity.RESULT_SELECT_USER) {
                mSelectUserId = data?.getSerializableExtra("userId") as Long?
                selectUser()
            } else if (resultCode == MeasureFailActivity.RESULT_QUIT) {
                // Resets the scale, then super.finish leaves without the confirmation dialog of
                // the overridden finish.
                remeasure()
                super.finish()
            }
        } else if (requestCode == REQUEST_UNKWON) {
            if (resultCode == MeasureUnknownActivity.RESULT_SELECT_USER) {
                mSelectUserId = data?.getSerializableExtra("userId") as Long?
                selectUser()
            } else if (resultCode == MeasureUnknownActivity.RESULT_REMEASURE) {
                updateMeasuring()
                remeasure()
            } else if (resultCode == MeasureUnknownActivity.RESULT_QUIT) {
                remeasure()
                super.finish()
            }
        } else {
            // Request codes other than the two above go to the default handling.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun finish() {
        // Without a connection there is no measurement to lose, so the activity closes directly.
        // Otherwise only the dialog's positive button closes it.
        if (!ScalesManager.isConnected()) {
            super.finish()
            return
        }

        FlyDialog.build(this)
                .setTitle(title = "你正在测量身体成分")
                .setMessage(message = "离开本页面，本次测量数据将不再保存")
                .setPositiveButton(text = "确认离开") {
                    super.finish()
                }
                .setNegativeButton(text = "取消")
                .show()
    }

    private fun init() {
        // A null extra stays null, and selectUser then has no fallback id.
        mNewUserId = intent.getSerializableExtra("selectUserId") as Long?

        ScalesManager.flow()
                .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ event ->
                    when (event.type) {
                        ScalesManager.Event.TYPE_CONNECT -> {
                            // Each connect repeats the whole setup; doBeforeMeasure replaces the
                            // previous listeners instead of adding to them.
                            doBeforeMeasure()
                        }
                        ScalesManager.Event.TYPE_DISCONNECT -> {
                            // The with-shoes prompt stays on screen through a disconnect, because
                            // the user is expected to step off and back on.
                            if (mCurrentPage != PAGE_WITH_SHOES) {
                                updateDisconnect()
                            }
                        }
                        ScalesManager.Event.TYPE_SYNC_SUCCESS -> {
                            // The UI moves to sync-finished only from the syncing page, but
                            // remeasure below runs whatever page is shown.
                            if (mCurrentPage == PAGE_SYNCING) {
                                updateSyncFinish()
                            }

                            // 同步成功，关闭对话框
                            mEquipNotReadyDialog?.let {
                                it.dismiss()
                                mEquipNotReadyDialog = null
                            }

                            remeasure()
                        }
                    }
                }, {
                    L.exception(it)
                })
        (mScalesIV.drawable as AnimationDrawable).start()
    }

    /**
     * Listeners are attached before readiness is checked, so a measurement that follows
     * remeasure() is not missed. TYPE_CONNECT calls this again, and each call replaces the
     * previous set of subscriptions, which otherwise last until ON_DESTROY.
     */
    private fun doBeforeMeasure() {
        // Disposes the subscriptions from any earlier call before new ones are made.
        mListenDisposables.clear()
        listenMeasurement()
        listenNearUser()
        listenWithShoes()
        ScalesManager.isReady()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Ready starts measuring at once; not ready shows syncing and waits for
                    // TYPE_SYNC_SUCCESS to call remeasure.
                    if (it) {
                        updateMeasuring()
                        remeasure()
                    } else {
                        updateSyncing()
                    }
                }, {
                    it.printStackTrace()
                })
    }

    private fun listenMeasurement() {
        // With no KrellService available, no measurement listener is attached.
        val service = ScalesManager.getService(KrellService::class)
        service?.let {
            // zip waits until each of the three streams has emitted and pairs them by position, so
            // the nth response one, two and three form one measurement. Null parts are skipped
            // when merging into a fresh object.
            Flowable.zip(
                    it.listenBIAMeasurement1(),
                    it.listenBIAMeasurement2(),
                    it.listenBIAMeasurement3(),
                    Function3<BIAMeasurementResponseOne, BIAMeasurementResponseTwo, BIAMeasurementResponseThree, BIAMeasurementTransportObject> { t1, t2, t3 ->
                        BIAMeasurementTransportObject().apply {
                            t1.measurement?.let { merge(it) }
                            t2.measurement?.let { merge(it) }
                            t3.measurement?.let { merge(it) }
                        }
                    })
                    .toObservable()
                    .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
                    .doOnNext {
                        L.debug("New Measurement: $it")
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap { measurement ->
                        val noUserId = measurement.userId == 0L
                        // A zero in any of these ten fields counts as a failed reading. For
                        // example, weight 6000 with BMR 0 shows the data-error page and saves
                        // nothing.
                        val dataError = (measurement.weight == 0 || measurement.bodyAge == 0 ||
                                measurement.fatLevel == 0 || measurement.boneWeight == 0
                                || measurement.muscleWeight == 0 || measurement.bodyWaterRate == 0
                                || measurement.BMR == 0 || measurement.fatWeight == 0
                                || measurement.bodyType == 0 || measurement.bodyScore == 0)
                        // noUserId is tested first, so a reading with user id 0 goes to the fail
                        // screen even when its fields are also zero.
                        when {
                            noUserId -> {
                                // The weight is multiplied by 100 before it is passed on; for
                                // example, 652 becomes 65200.
                                toMeasureFail(measurement.weight * 100)
                                Observable.empty<EquipData>()
                            }
                            dataError -> {
                                updateDataError()
                                Observable.empty<EquipData>()
                            }
                            else -> {
                                // Only this branch emits an EquipData. The empty branches end
                                // here, so the steps below run for saved measurements only.
                                MeasurementUtil.addBIAMeasurement(measurement)
                            }
                        }
                    }
                    .doOnError {
                        // In RxJava an error ends this chain, so measurements go unheard until
                        // doBeforeMeasure subscribes again.
                        UIUtils.showToast(this, "测量失败，请重试")
                    }
                    .doOnNext {
                        // The result screen is opened before this activity closes. The chain keeps
                        // running afterwards until ON_DESTROY disposes it.
                        toMeasureResultActivity(it)
                        // 直接结束本 Activity
                        super.finish()
                    }
                    .flatMap { equipData ->
                        ScalesManager.getFocusEquip()
                                .flatMap { EquipUserPresenter.getUserByUserProfileId(it.id, equipData.userProfileId) }
                    }
                    .doOnNext {
                        // The user looked up on the focused equipment from the record's
                        // userProfileId becomes the current user.
                        ScalesManager.setCurrentUser(it)
                    }
                    .subscribe({}, {
                        it.printStackTrace()
                    }).let { d -> mListenDisposables.add(d) }
        }
    }

    private fun listenNearUser() {
        val service = ScalesManager.getService(KrellService::class)
        service?.let {
            // buffer closes a list whenever debounce sees 100 ms without events. For example,
            // events at 0, 40 and 90 ms arrive as one list of three after about 190 ms.
            it.listenUserNear()
                    .subscribeOn(Schedulers.newThread())
                    .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
                    .let { flow ->
                        flow.buffer(flow.debounce(100, TimeUnit.MILLISECONDS))
                                .doOnNext {
                                    L.debug("bufferT, $it")
                                }
                                .filter { it.isNotEmpty() }
                                .map { it.map { it.userId!!.toString() } }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    // Each non-empty burst opens the unknown-user screen with that
                                    // burst's user ids as strings.
                                    toMeasureUnknown(it)
                                }, {
                                    it.printStackTrace()
                                }).let { d -> mListenDisposables.add(d) }
                    }
        }
    }

    private fun listenWithShoes() {
        val service = ScalesManager.getService(KrellService::class)
        service?.let {
            // Each with-shoes event switches to that page, and the disconnect handler then leaves
            // it in place.
            it.listenWithShoes()
                    .subscribeOn(Schedulers.newThread())
                    .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        updateWithShoes()
                    }, {
                        it.printStackTrace()
                    }).let { d -> mListenDisposables.add(d) }
        }
    }

    private fun selectUser() {
        (mSelectUserId ?: mNewUserId)?.let {
            // mSelectUserId takes priority over mNewUserId; when both are null, no command is sent
            // to the scale.
            ScalesManager.getService(KrellService::class)?.selectUser(userId = UnsignedInt(it))
                    ?.subscribeOn(Schedulers.newThread())
                    ?.subscribe({
                        // Clearing here makes a chosen id apply once, so later remeasures fall
                        // back to mNewUserId.
                        mSelectUserId = null
                    }, {
                        it.printStackTrace()
                    })
        }
    }

    private fun updateSyncing() {
        // Every update method below sets mCurrentPage and rewrites the same group of views, so
        // whichever runs last fully decides what is shown.
        mCurrentPage = PAGE_SYNCING

        // loading UI
        mLoadingPB.visibility = View.VISIBLE

        // title
        mTitleTV.text = "数据同步中..."
        mTitleTV.setTextColor(resources.getColor(R.color.white))

        // desc text
        mDescTV.text = "请稍后测量"
        mDescTV.setTextColor(resources.getColor(R.color.txt_3))

        // doing text
        mDoingLayout.visibility = View.GONE

        // icon
        mScalesIV.alpha = 0.5f
        // Half alpha dims the scale and foot icons while syncing.
        mFootIV.alpha = 0.5f
        (resources.getDrawable(R.drawable.animation_foot_white) as AnimationDrawable).apply {
            mFootIV.setImageDrawable(this)
            start()
        }

        // hint text
        mHintTV.visibility = View.VISIBLE
    }

    private fun updateSyncFinish() {
        mCurrentPage = PAGE_SYNC_FINISH

        // loading UI
        mLoadingPB.visibility = View.GONE

        // title
        mTitleTV.text = "同步完成"
        mTitleTV.setTextColor(resources.getColor(R.color.success_2))

        // desc text
        mDescTV.text = "请赤脚上秤开始测量"
        mDescTV.setTextColor(resources.getColor(R.color.warning_2))

        // doing text
        mDoingLayout.visibility = View.GONE

        // icon
        mScalesIV.alpha = 1f
        mFootIV.alpha = 1f
        (resources.getDrawable(R.drawable.animation_foot_white) as AnimationDrawable).apply {
            mFootIV.setImageDrawable(this)
            start()
        }

        // hint text
        mHintTV.visibility = View.VISIBLE
    }

    private fun updateReady() {
        // Also the starting page when onCreate finds no connection.
        mCurrentPage = PAGE_READY

        // loading UI
        mLoadingPB.visibility = View.GONE

        // title
        mTitleTV.text = "开始测量"
        mTitleTV.setTextColor(resources.getColor(R.color.white))

        // desc text
        mDescTV.text = "请赤脚上秤"
        mDescTV.setTextColor(resources.getColor(R.color.txt_3))

        // doing text
        mDoingLayout.visibility = View.GONE

        // icon
        mScalesIV.alpha = 1f
        mFootIV.alpha = 1f
        (resources.getDrawable(R.drawable.animation_foot_white) as AnimationDrawable).apply {
            mFootIV.setImageDrawable(this)
            start()
        }

        // hint text
        mHintTV.visibility = View.VISIBLE
    }

    private fun updateMeasuring() {
        mCurrentPage = PAGE_MEASURING

        // loading UI
        mLoadingPB.visibility = View.GONE

        // title
        mTitleTV.text = "正在测量身体成分"
        mTitleTV.setTextColor(resources.getColor(R.color.white))

        // desc text
        mDescTV.text = "请确保赤脚，勿离开体脂秤"
        mDescTV.setTextColor(resources.getColor(R.color.warning_2))

        // doing text
        mDoingLayout.visibility = View.VISIBLE
        // Built only once; later calls just make the layout visible again.
        if (mDoingAnimator == null) {
            // 构建动画
            val animator = AnimatorSet()
            val views = arrayOf(mDoingIVFirst, mDoingIVSecond, mDoingIVThird)
            // With startDelay 0, 400 and 800 ms, each dot fades from 0.2 to 1 over 800 ms and back
            // forever, so the three dots pulse one after another.
            for ((index, iv) in views.withIndex()) {
                ObjectAnimator.ofFloat(iv, "alpha", .2f, 1.0f).apply {
                    repeatMode = ValueAnimator.REVERSE
                    repeatCount = ValueAnimator.INFINITE
                    interpolator = AccelerateInterpolator()
                    duration = 800
                    startDelay = 400L * index
                    animator.playTogether(this)
                }
                // The dots start dim, so a dot still waiting for its start delay matches the
                // animation's low end.
                iv.alpha = .2f
            }
            animator.start()

            mDoingAnimator = animator
        }

        // icon
        mScalesIV.alpha = 1f
        mFootIV.alpha = 1f
        // A static blue foot replaces the animated foot while measuring.
        mFootIV.setImageResource(R.drawable.ic_foot_blue)

        // hint text
        mHintTV.visibility = View.GONE
    }

    private fun updateDisconnect() {
        // Shown on TYPE_DISCONNECT unless the with-shoes page is up.
        mCurrentPage = PAGE_DISCONNECT

        // loading UI
        mLoadingPB.visibility = View.GONE

        // title
        mTitleTV.text = "体脂秤已断开连接"
        mTitleTV.setTextColor(resources.getColor(R.color.warning_2))

        // desc text
        mDescTV.text = "请重新赤脚上秤"
        mDescTV.setTextColor(resources.getColor(R.color.warning_2))

        // doing text
        mDoingLayout.visibility = View.GONE

        // icon
        mScalesIV.alpha = 0.5f
        mFootIV.alpha = 0.5f
        (resources.getDrawable(R.drawable.animation_foot_red) as AnimationDrawable).apply {
            mFootIV.setImageDrawable(this)
            start()
        }

        // hint text
        mHintTV.visibility = View.VISIBLE
    }

    private fun updateWithShoes() {
        // The disconnect handler checks for this page and does not overwrite it.
        mCurrentPage = PAGE_WITH_SHOES

        // loading UI
        mLoadingPB.visibility = View.GONE

        // title
        mTitleTV.text = "请确保赤脚"
        mTitleTV.setTextColor(resources.getColor(R.color.warning_2))

        // desc text
        mDescTV.text = "请重新上秤"
        mDescTV.setTextColor(resources.getColor(R.color.warning_2))

        // doing text
        mDoingLayout.visibility = View.GONE

        // icon
        mScalesIV.alpha = 0.5f
        mFootIV.alpha = 0.5f
        (resources.getDrawable(R.drawable.animation_foot_red) as AnimationDrawable).apply {
            mFootIV.setImageDrawable(this)
            start()
        }

        // hint text
        mHintTV.visibility = View.VISIBLE
    }

    private fun updateDataError() {
        // Reached when the measurement listener finds a zero field with a known user id; nothing
        // is saved.
        mCurrentPage = PAGE_DATA_ERROR

        // loading UI
        mLoadingPB.visibility = View.GONE

        // title
        mTitleTV.text = "无法准确测量身体成分"
        mTitleTV.setTextColor(resources.getColor(R.color.warning_2))

        // desc text
        mDescTV.text = "请重新赤脚上秤"
        mDescTV.setTextColor(resources.getColor(R.color.warning_2))

        // doing text
        mDoingLayout.visibility = View.GONE

        // icon
        mScalesIV.alpha = 0.5f
        mFootIV.alpha = 0.5f
        (resources.getDrawable(R.drawable.animation_foot_red) as AnimationDrawable).apply {
            mFootIV.setImageDrawable(this)
            start()
        }

        // hint text
        mHintTV.visibility = View.VISIBLE
    }

    private fun toMeasureResultActivity(equipData: EquipData) {
        startActivity(MeasureResultActivity.buildIntent(this, equipData, true).apply {
            // The result screen opens with FLAG_ACTIVITY_NEW_TASK, just before this activity
            // finishes.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }

    private fun toMeasureFail(weight: Int) {
        ScalesManager.getFocusEquip()
                .flatMap { EquipUserPresenter.getUserList(it.id) }
                .subscribe({
                    // The copy lets removeAll drop users with no linked profile without changing
                    // the returned list. noMoreUser is true when fewer remain than
                    // ScalesConfig.USER_COUNT; for example, 5 linked users against a limit of 8
                    // gives true.
                    val noMoreUser = ArrayList(it).also {
                        it.removeAll { it.userProfileRelation.target == null }
                    }.size < ScalesConfig.USER_COUNT
                    // The result comes back to onActivityResult under REQUEST_FAIL.
                    startActivityForResult(MeasureFailActivity.buildIntent(this, weight, noMoreUser), REQUEST_FAIL)
                }, {
                    it.printStackTrace()
                })
    }

    private fun toMeasureUnknown(equipUserIdList: List<String>) {
        ScalesManager.getFocusEquip()
                .flatMap { EquipUserPresenter.getUserList(it.id) }
                .subscribe({
                    // Counts linked users the same way as toMeasureFail before opening the
                    // unknown-user screen.
                    val noMoreUser = ArrayList(it).also {
                        it.removeAll { it.userProfileRelation.target == null }
                    }.size < ScalesConfig.USER_COUNT
                    // Near-user ids go as an array; the answer comes back under REQUEST_UNKWON.
                    startActivityForResult(MeasureUnknownActivity.buildIntent(this,
                            equipUserIdList.toTypedArray(), noMoreUser), REQUEST_UNKWON)
                }, {
                    it.printStackTrace()
                })
    }

    private fun remeasure() {
        // Without a service nothing is sent, and selectUser is not called either.
        ScalesManager.getService(KrellService::class)?.let { service ->
            service.remeasure()
                    .doOnNext {
                        // selectUser runs for each acknowledgement of the remeasure command, so a
                        // user chosen on another screen is applied to the new measurement.
                        selectUser()
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // do nothing
                    }, {
                        it.printStackTrace()
                    })
        }
    }
}
