/*
 * Runs the home screen of the scale app for one chosen family member: their target-weight header,
 * a summary of the newest reading, a paged history list and a sync banner. When the view is
 * created, an adapter is built over mCurrentMeasurement, init subscribes to scale, data and user
 * event streams and wires the clicks, and getData loads the user list and picks the current user.
 * selectUser is the hub: it resets paging, loads the first page and the record count, then redraws
 * through updateUser and updateHistoryList, while scrolling to the list's bottom calls
 * refreshPages to append more. mUserList with mCurrentUserIndex, mCurrentMeasurement and the
 * paging fields form the state every path shares. The host activity must be a HomeActivity, since
 * it is cast to one when the adapter is built.
 */
package com.netease.intelligent.scales.modules.home

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.reflect.TypeToken
import com.netease.intelligent.base.bluetooth.util.OpenBluetoothActivity
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.framework.base.BaseFragment
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.widget.BasePagerAdapter
import com.netease.intelligent.base.widget.CircleImageView
import com.netease.intelligent.base.widget.NameDrawable
import com.netease.intelligent.base.widget.dialog.WeightPickerDialog
import com.netease.intelligent.kernel.presenter.EquipDataPresenter
import com.netease.intelligent.kernel.presenter.EquipUserPresenter
import com.netease.intelligent.kernel.store.equip.EquipUserManager
import com.netease.intelligent.kernel.presenter.UserPresenter
import com.netease.intelligent.kernel.store.entry.EquipData
import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.config.ScalesConfig
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.scales.model.EquipUserExt
import com.netease.intelligent.scales.modules.bluetooth.KrellService
import com.netease.intelligent.scales.modules.bluetooth.`object`.BIAMeasurementTransportObject
import com.netease.intelligent.scales.modules.bluetooth.`object`.WeightUnit
import com.netease.intelligent.scales.modules.home.adapter.ScaleHomeHistoryAdapter
import com.netease.intelligent.scales.modules.home.adapter.ScalesAdaptItem
import com.netease.intelligent.scales.modules.home.utils.ScalesUtil
import com.netease.intelligent.scales.modules.home.viewholder.BaseViewHolder
import com.netease.intelligent.scales.modules.measure.MeasureActivity
import com.netease.intelligent.scales.modules.measure.MeasureResultActivity
import com.netease.intelligent.scales.modules.measure.MeasureUnFitConditionActivity
import com.netease.intelligent.scales.modules.measure.ScalesMeasureTrendActivity
import com.netease.intelligent.scales.util.ComputeUtil
import com.netease.intelligent.scales.util.ScalesManager
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * 首页
 *
 */
class HomeBindFragment : BaseFragment() {

    /**
     * updateHistoryList shows exactly one of this empty-state view and the non-empty view below,
     * depending on whether mCurrentMeasurement holds any record.
     */
    private val mHistoryEmptyView: View by bindView(R.id.scales_history_empty)
    private val mHistoryNotEmptyView: View by bindView(R.id.scales_history_not_empty)
    private val mTargetWeight: View by bindView(R.id.scales_home_header_setting_weight_target)
    private val mTargetWeightTextView: AppCompatTextView by bindView(R.id.scales_home_header_setting_weight_target_text_view)
    private val mStartMeasureBtn: AppCompatButton by bindView(R.id.scales_start_measure)
    private val mTrendView: View by bindView(R.id.scales_home_header_trend)
    private val mTrendTextView: AppCompatTextView by bindView(R.id.scales_home_header_trend_text_view)

    private val mHistoryListView: RecyclerView by bindView(R.id.scales_home_recycler_view)
    /**
     * Summary bar for the newest reading; its alpha follows how far the history list has scrolled,
     * and it is hidden while there are no records.
     */
    private val mFloatView: View by bindView(R.id.scale_float_info)
    private val mNewestWeight: AppCompatTextView by bindView(R.id.scales_newest_weight)
    private val mNewestBmi: AppCompatTextView by bindView(R.id.scales_newest_bmi)
    private val mNewestFat: AppCompatTextView by bindView(R.id.scales_newest_fat)

    private val mDecimalFormat = DecimalFormat("#.#")

    /**
     * Sync banner; onViewCreated parks it 35dp above its slot with negative top padding,
     * showSyncAnimate slides it down to zero padding, and showErrorAnimate sets zero padding
     * directly.
     */
    internal val mSyncView: LinearLayout by bindView(R.id.scales_sync_ing_inner)
    private val mSyncTextView: AppCompatTextView by bindView(R.id.scales_sync_tips)
    private val mLoadingView:AppCompatTextView by bindView(R.id.scales_loading)
    /**
     * Counts showErrorAnimate calls: calls one to three (count 0, 1, 2) show the first failure
     * text, and from the fourth call on the other failure text is shown.
     */
    private var failTime = 0

    /**
     * The slide-in animation last started by showSyncAnimate, kept so that a new sync can cancel a
     * running one first.
     */
    internal var valueAnimator: ValueAnimator? = null

    val scrollView: SwipeRefreshLayout by bindView(R.id.scales_scroll_view)

    /**
     * Users of the focused scale; after getData they are sorted by createTime, oldest first, and
     * have no empty equipUserId. Event handlers replace entries in place so that mCurrentUserIndex
     * keeps pointing at the same user.
     */
    internal val mUserList = ArrayList<EquipUser>()

    /**
     * 当前选中的用户索引
     */
    private var mCurrentUserIndex: Int? = null

    /**
     * Vertical scroll distance in pixels added up from onScrolled deltas; it drives the summary
     * bar's fade and is reset to 0 whenever a user's list is rebuilt.
     */
    private var mCurrentValue = 0

    /**
     * Set by toMeasureUser just before opening MeasureActivity and cleared in onResume; while it
     * is true, both scale listeners skip remeasure.
     */
    private var mIsMeasuring = false

    /**
     * Set when toMeasure sends the user to the unfit-condition screen; an added user or an updated
     * profile that arrives while it is set starts a measurement, and onResume clears it.
     */
    internal var mIsWaitNewUserMeasure = false

    /**
     * Records of the current user, newest at index 0; this same list object is handed to the
     * adapter's constructor. selectUser replaces its contents and refreshPages appends to it.
     */
    private var mCurrentMeasurement: MutableList<EquipData> = ArrayList()

    /**
     * Page size used for each history request and in the noMoreData arithmetic.
     */
    private val mPageCount:Long = 10

    /**
     * Total record count for the current user, filled from getEquipDataCount; selectUser sets it
     * to 0 until that reply arrives.
     */
    private var mTotalNum:Long = 0

    /**
     * Offset of the last loaded page: 0 after selectUser, raised by 10 for each page that
     * refreshPages appends.
     */
    private var mStartIndex = 0L

    /**
     * One footer item reused for both the loading and the no-more-data state; makeSureLoadMoreItem
     * creates it lazily with no data.
     */
    private var mLoadMoreItem: ScalesAdaptItem? = null

    /**
     * onScrolled fires repeatedly while the bottom is visible; this flag lets only one next-page
     * request run at a time.
     */
    private var mRequestedData = false

    /**
     * Created in onViewCreated before init runs, so any use before that point fails as an
     * uninitialized lateinit.
     */
    private lateinit var mScaleHomeHistoryAdapter :ScaleHomeHistoryAdapter


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.scales_fragment_home_bind_v2, container, false)
    }

    override fun onVisibleFromCache() {}

    override fun onFirstVisible() {}

    override fun onHidden() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must exist before init hands it to the RecyclerView and before getData's
        // result reaches selectUser, which clears it.
        mScaleHomeHistoryAdapter = ScaleHomeHistoryAdapter(activity as HomeActivity, mCurrentMeasurement)
        init()
        getData()
        // Hides the sync banner above its slot; showSyncAnimate animates from this same -35dp
        // value to 0.
        mSyncView.setPadding(0, -UIUtils.dip2px(35), 0, 0)
    }

    override fun onResume() {
        super.onResume()
        // Coming back from the measure or unfit-condition screens turns automatic remeasuring back
        // on and drops any pending wait for a new user.
        mIsMeasuring = false
        mIsWaitNewUserMeasure = false
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Asks for Bluetooth to be opened as soon as the fragment attaches, with request code 0;
        // when context is null the method returns and nothing is started.
        startActivityForResult(OpenBluetoothActivity.buildIntent(context ?: return), 0)
    }

    /**
     * 初始化需要绑定的东西
     */
    private fun init() {
        // Scale connection events, dropped unless the fragment is valid and still has an activity;
        // each connect event starts the measurement and near-user listeners.
        ScalesManager.flow()
            .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
            .observeOn(AndroidSchedulers.mainThread())
            .filter { isValid && activity != null}
            .subscribe(
                {
                    when (it.type) {
                        ScalesManager.Event.TYPE_CONNECT -> {
                            L.debug("connect change: true")
                            updateConnectStatus(true)
                            listenMeasurement()
                            listenNearUser()
                        }
                        ScalesManager.Event.TYPE_DISCONNECT -> {
                            L.debug("connect change: false")
                            updateConnectStatus(false)
                        }
                        ScalesManager.Event.TYPE_CHANGE_CURRENT_USER -> {
                            val newUser = it.equipUser
                            if (newUser != null) {
                                val index = mUserList.indexOfFirst { item -> item.id == newUser.id}
                                // Skips users not in the list and the already selected index;
                                // otherwise the new object replaces the old one at the same
                                // position before selection. For example, with [A, B, C] and index
                                // 0 selected, an event for C selects index 2.
                                if (index >= 0 && (mCurrentUserIndex == null || index != mCurrentUserIndex)) {
                                    mUserList.removeAt(index)
                                    mUserList.add(index, newUser)
                                    selectUser(index)
                                }
                            } else {
                                // No user in the event falls back to the first entry; with an
                                // empty list, selectUser takes its reset branch because 0 is not
                                // below the size.
                                selectUser(0)
                            }
                        }
                        ScalesManager.Event.TYPE_SYNC_SUCCESS -> {
                        }
                    }
                },
                L::error
            )

        // Record events of type 0 and type 1 are handled the same way: if the record belongs to
        // the current user's profile, selectUser reloads the first page, which also resets paging
        // and scroll position.
        EquipDataPresenter.get(ScalesConfig.productId)
            .flow()
            .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
            .observeOn(AndroidSchedulers.mainThread())
            .filter { isValid }
            .subscribe(
                {
                    when (it.type) {
                        0 -> {
                            // Matches on userProfileId, so a record for another profile leaves the
                            // screen as it is.
                            val equipData = it.equipData!!
                            if (equipData.userProfileId == getCurrentUser()?.userProfileId) {
                                selectUser(mCurrentUserIndex)
                            }
                        }
                        1 -> {
                            val equipData = it.equipData!!
                            if (equipData.userProfileId == getCurrentUser()?.userProfileId) {
                                selectUser(mCurrentUserIndex)
                            }
                        }
                    }
                },
                L::error
            )

        // Keeps mUserList in step with added, updated and removed users of the scale.
        EquipUserPresenter
            .flow()
            .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
            .subscribeOn(AndroidSchedulers.mainThread())
            .filter { isValid }
            .subscribe({
                when (it.type) {
                    EquipUserPresenter.Event.TYPE_ADD_USER -> {
                        var hasHandle = false
                        // ArrayList.add returns true, so this branch runs for each added user.
                        if (mUserList.add(it.equipUser!!)) {
                            hasHandle = true
                            if (mIsWaitNewUserMeasure) {
                                mCurrentUserIndex = null
                                // While waiting for a new user, the selection is cleared and
                                // MeasureActivity opens for the new user's id, or null when that
                                // id is not numeric.
                                toMeasureUser(it.equipUser!!.equipUserId.toLongOrNull())
                                mIsWaitNewUserMeasure = false
                            }
                            // With no selection, the new last entry is selected, and selectUser
                            // also pushes the list to the activity; otherwise only updateUserList
                            // sends the longer list.
                            if (mCurrentUserIndex == null) {
                                selectUser(mUserList.size - 1)
                            } else {
                                hasHandle = false
                            }
                        }
                        if (!hasHandle) {
                            updateUserList()
                        }
                    }
                    // Replaces the user in place so indices stay valid; the header is redrawn only
                    // when that user is the selected one.
                    EquipUserPresenter.Event.TYPE_UPDATE_USER -> {
                        val user = it.equipUser!!
                        var index = -1
                        for (i in mUserList.indices) {
                            if (mUserList[i].id == user.id) {
                                index = i
                                break
                            }
                        }
                        if (index >= 0) {
                            mUserList.removeAt(index)
                            mUserList.add(index, user)
                            if (mCurrentUserIndex != null && index == mCurrentUserIndex) {
                                updateUser(user)
                            }
                        }
                    }
                    // Removing the selected user selects the first remaining one, or resets when
                    // none is left. Removing an earlier entry shifts the selection down: with [A,
                    // B, C] and C at 2 selected, removing A leaves C selected at 1.
                    EquipUserPresenter.Event.TYPE_REMOVE_USER -> {
                        val user = it.equipUser!!
                        var hasHandle = false
                        var index = -1
                        for (i in mUserList.indices) {
                            if (mUserList[i].id == user.id) {
                                index = i
                                break
                            }
                        }
                        if (index >= 0) {
                            mUserList.removeAt(index)
                            if (mCurrentUserIndex != null && index == mCurrentUserIndex) {
                                hasHandle = true
                                selectUser(0)
                            }
                            if (!hasHandle) {
                                if ((mCurrentUserIndex != null) && (mCurrentUserIndex!! > index)) {
                                    mCurrentUserIndex = mCurrentUserIndex!! - 1
                                }
                                updateUserList()
                            }
                        }
                    }
                }
            }, L::error
            )

        // Profile updates are matched by userProfileId rather than by equip user id, and the new
        // profile is stored on the user's relation target.
        UserPresenter
            .flow()
            .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe({
                when (it.type) {
                    UserPresenter.Event.TYPE_UPDATE_USER -> {
                        val user = it.userProfile!!
                        var index = -1
                        for (i in mUserList.indices) {
                            if (mUserList[i].userProfileId == user.id) {
                                index = i
                                break
                            }
                        }
                        if (index >= 0) {
                            mUserList[index].userProfileRelation.target = user
                            if (mCurrentUserIndex != null && index == mCurrentUserIndex) {
                                updateUser(mUserList[index])
                                if (mIsWaitNewUserMeasure) {
                                    // With needJudge false, toMeasure returns without opening the
                                    // unfit screen again when the age is still out of range.
                                    toMeasure(false)
                                    mIsWaitNewUserMeasure = false
                                }
                                updateUserList()
                            }
                        }
                    }
                }
            }, L::error
            )

        scrollView.setOnRefreshListener {
            // The spinner stops at once; the reload itself runs through HomeActivity's network
            // task, which is first flagged as waiting.
            scrollView.isRefreshing = false
            (activity as HomeActivity?)?.mHasTaskWaitForNet = true
            (activity as HomeActivity?)?.initTaskWithNet()
        }

        mTargetWeight.setOnClickListener {
            if (activity == null || mCurrentUserIndex == null) return@setOnClickListener
            // Index 0 is treated as the newest record, as in updateHistoryList; a user with no
            // records has no current weight.
            val data = mCurrentMeasurement.firstOrNull()
            // With no record, data is null, Gson returns null for a null string, and currentWeight
            // stays null.
            val result = GsonUtil.gson.fromJson<EquipDataResult>(
                data?.result,
                object : TypeToken<EquipDataResult>() {}.type
            )
            // Weight in the same thousandths as targetWeight, which updateUser divides by 1000
            // before unit conversion.
            val currentWeight = result?.weight
            getCurrentUser()?.let {
                showTargetWeightDialog(it, currentWeight)
            }
        }

        // One listener instance serves both the empty-state button and the header's start button.
        val toMeasureHandler = MeasureClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.scales_home_to_measure).setOnClickListener(toMeasureHandler)
        requireView().findViewById<AppCompatButton>(R.id.scales_start_measure).setOnClickListener(toMeasureHandler)

        mTrendView.setOnClickListener {
            activity?.let {
                it.startActivity(ScalesMeasureTrendActivity.buildIntent(it, null))
            }
        }

        mHistoryListView.layoutManager = LinearLayoutManager(activity)
        mHistoryListView.adapter = mScaleHomeHistoryAdapter
        mHistoryListView.itemAnimator = DefaultItemAnimator()
        mHistoryListView.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Fade example: if limit comes to 120 px, 60 px of total scroll sets the
                    // summary bar's alpha to 0.5, and past 120 px it stays fully opaque.
                    val limit = UIUtils.dip2px(60)
                    mCurrentValue += dy
                    if (mCurrentValue > limit) {
                        mFloatView.alpha = 1.0f
                    } else {
                        mFloatView.alpha = mCurrentValue.toFloat() / limit
                    }
                    // Called on every scroll step while the last item shows; mRequestedData in
                    // refreshPages keeps this from starting duplicate requests.
                    if (isVisBottom(mHistoryListView)) {
                        refreshPages()
                    }
                }
            }
        )
    }

    /**
     * 获取用户列表并选中当前用户
     */
    fun getData() {
        // Chain: focused scale, then sync users from the cloud, then load that scale's users, then
        // rebuild mUserList, then fetch the current user and select its index. The id is captured
        // in the first step because later steps receive only the sync and list results.
        var focusEquipId: String? = null
        ScalesManager.getFocusEquip()
            .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
            .concatMap {
                focusEquipId = it.id
                EquipUserManager.syncFromCloud()
            }
            .concatMap {
                EquipUserPresenter.getUserList(focusEquipId!!)
            }
            .map {
                mUserList.clear()
                mUserList.addAll(it)
                // Users without an equipUserId are dropped, then the rest are sorted by
                // createTime, oldest first, which fixes the indices used everywhere else.
                mUserList.removeAll { user -> user.equipUserId.isNullOrEmpty() }
                mUserList.sortWith( Comparator<EquipUser> { user1, user2 ->
                    user1.createTime.compareTo(user2.createTime) })
            }
            .concatMap {
                ScalesManager.getCurrentUser()
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                // Any earlier failure falls back to the first loaded user; with no users the error
                // is rethrown and reaches the error consumer, so nothing is selected.
                if (mUserList.isEmpty()) {
                    throw it
                }
                return@onErrorReturn mUserList.first()
            }
            .map {user ->
                var index = -1
                // Linear search by id; the result stays -1 when the current user is not in the
                // list.
                for (i in 0 until mUserList.size) {
                    if (mUserList[i].id == user.id) {
                        index = i
                        break
                    }
                }
                // An index of -1 makes selectUser take its reset branch and show the empty state.
                index
            }
            .doOnNext {
                selectUser(it)
                (activity as HomeActivity?)?.initTaskWithNet()
            }
            .subscribe(
                { },
                L::error
            )

        // Checks the link at once, so the listeners also start when the scale connected before the
        // event subscription in init.
        if (ScalesManager.isConnected()) {
            updateConnectStatus(true)
            listenMeasurement()
            listenNearUser()
        } else {
            updateConnectStatus(false)
        }
    }

    /**
     * Sends the list and the selection to HomeActivity; with another host nothing is sent.
     */
    private fun updateUserList() {
        if (activity is HomeActivity) {
            val rootActivity = activity as HomeActivity
            rootActivity.updateUserList(mUserList,mCurrentUserIndex)
        }
    }

    /**
     * The unit comes from the user's ext JSON and falls back to Kg when there is no user, no ext
     * or no weightUnit in it.
     */
    private fun updateUser(user: EquipUser?) {
        val unit = if (user == null) {
            WeightUnit.Kg
        } else {
            GsonUtil.gson.fromJson<EquipUserExt>(user.ext, object : TypeToken<EquipUserExt>() {}.type)?.weightUnit ?: WeightUnit.Kg
        }
        val target = user?.userProfileRelation?.target
        val title: String?
        if (target?.targetWeight != null && target.targetWeight!! > 0) {
            // Target weight is stored in thousandths: 60000 becomes 60.0 before computeWeight
            // converts it into the user's unit.
            val value: Float = ComputeUtil.computeWeight(target.targetWeight!! / 1000f, unit)
            title = "目标:$value$unit"
        } else {
            // A null user, or a target of zero or less, shows the prompt to set a target instead.
            title = "设置目标体重"
        }
        mTargetWeightTextView.text = title
    }

    /**
     * Turns one page of records into adapter items. Callers must already have added the page to
     * mCurrentMeasurement; selectUser passes mCurrentMeasurement itself, so the lookup index is
     * size - size - 1 = -1 and lastData starts as null. For a second page of 10 with 20 records
     * held, it is index 9, the last record of the previous page.
     */
    private fun updateHistoryList(measurement: List<EquipData>?) {
        mFloatView.visibility = View.GONE
        if (measurement != null && measurement.isNotEmpty()) {
            // The page is already appended to mCurrentMeasurement: compare with the record before it.
            var lastData: EquipData? = mCurrentMeasurement.getOrNull(mCurrentMeasurement.size - measurement.size - 1)
            val newList = ArrayList<ScalesAdaptItem>()
            for ((i, data) in measurement.withIndex()) {
                // A section header goes before the very first record of the first page and before
                // each record whose createTime differs from the previous one according to
                // ScalesUtil.equalsTime.
                if (i == 0 && mStartIndex == 0L ||
                    (lastData != null && !ScalesUtil.equalsTime(
                        data.createTime,
                        lastData.createTime
                    ))
                ) {
                    // The header item carries the previous record as its third argument.
                    newList.add(ScalesAdaptItem(data, BaseViewHolder.SECTION_TYPE, lastData))
                }
                // Only the first record of the first page becomes the newest-item type;
                // mStartIndex is raised before appended pages get here, so they hold history items
                // only.
                if (i == 0 && mStartIndex == 0L) {
                    newList.add(ScalesAdaptItem(data, BaseViewHolder.NEWEST_ITEM_TYPE, null))
                } else {
                    newList.add(ScalesAdaptItem(data, BaseViewHolder.HISTORY_ITEM_TYPE, null))
                }
                lastData = data
            }
            mScaleHomeHistoryAdapter.insert(newList.toList())
            mScaleHomeHistoryAdapter.notifyDataSetChanged()
        }
        if (mCurrentMeasurement.isNotEmpty()) {
            mFloatView.visibility = View.VISIBLE
            mHistoryEmptyView.visibility = View.GONE
            mHistoryNotEmptyView.visibility = View.VISIBLE
            scrollView.visibility = View.VISIBLE
            mFloatView.setOnClickListener(onClick)
            // The summary always reads index 0, the newest record, whichever page was just added.
            val data = mCurrentMeasurement[0]
            val result = GsonUtil.gson.fromJson<EquipDataResult>(
                data.result,
                object : TypeToken<EquipDataResult>() {}.type
            )!!
            // Weight is divided by 1000 and shown in Kg here, whatever unit the user chose in the
            // header.
            mNewestWeight.text = ScalesUtil.formatDouble1(ComputeUtil.computeWeight(result.weight / 1000.0f, WeightUnit.Kg))
            mNewestBmi.text = ScalesUtil.formatDouble1(result.BMI)
            mNewestFat.text = ScalesUtil.formatDouble1(result.fatRateCompatible()) + "%"
        } else {
            mHistoryEmptyView.visibility = View.VISIBLE
            mHistoryNotEmptyView.visibility = View.GONE
            scrollView.visibility = View.GONE
            mFloatView.setOnClickListener(null)
        }
    }

    /**
     * 更新当前的设备状态
     */
    private fun updateConnectStatus(isConnect: Boolean) {
        if (!isRealVisible) return
        if (isConnect) {
            val msg = getString(R.string.scales_ble_connect)
            UIUtils.showToast(msg)
        }
    }

    /**
     * 添加用户
     */
    fun addUser() {
        ScalesManager.getFocusEquip()
            .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
            .subscribe(AddUserConsumer, L::error)
    }

    fun selectUser(index: Int?) {
        // Paging restarts for every selection, even when the same index is chosen again.
        mTotalNum = 0
        mStartIndex = 0
        // A null, negative or out-of-range index clears the selection and shows the empty state.
        if (index != null && index >= 0 && index < mUserList.size) {
            mCurrentUserIndex = index
            Observable.just(mUserList[index])
                .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .doOnNext(SelectUserSetCurrentUserConsumer)
                .flatMap {
                    EquipDataPresenter.get(ScalesConfig.productId)
                        .getListEquipData(it.id, mStartIndex, mPageCount)
                }
                .onErrorReturn(SelectUserNoResponseHandler)
                .doOnNext {
                    // The old records are cleared only after the new page arrives, so the previous
                    // list stays on screen until it is replaced.
                    mCurrentMeasurement.clear()
                }
                .doOnNext { t ->
                    mCurrentMeasurement.addAll(t)
                }
                .flatMap {
                    // The count is fetched for getCurrentUser(), which reads mCurrentUserIndex
                    // when this step runs.
                    EquipDataPresenter.get(ScalesConfig.productId).getEquipDataCount(getCurrentUser()!!.id)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // On the main thread: store the total, then redraw the header, rebuild the
                    // list from an empty adapter and reset the fade and scroll position.
                    mTotalNum = it
                    updateUser(mUserList[index])
                    mScaleHomeHistoryAdapter.clear()
                    updateHistoryList(mCurrentMeasurement)
                    // For example, a total of 7 gives 0 + 10 >= 7, so the end footer shows right
                    // under the first page.
                    if (noMoreData()) {
                        showEndView()
                    }
                    mCurrentValue = 0
                    mFloatView.alpha = 0.0f
                    mHistoryListView.scrollToPosition(0)
                }, L::error)
        } else {
            // The reset path clears the records on the io thread and then redraws everything as
            // empty on the main thread.
            mCurrentUserIndex = null
            Observable.just(true)
                .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .doOnNext(SelectUserResetConsumer)
                .doOnNext { mCurrentMeasurement.clear() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    updateUser(null)
                    mScaleHomeHistoryAdapter.clear()
                    updateHistoryList(null)
                    mCurrentValue = 0
                    mFloatView.alpha = 0.0f
                    mHistoryListView.scrollToPosition(0)
                }, L::error)
        }
        // Runs at once, before the load finishes, so HomeActivity sees the new selection
        // immediately.
        updateUserList()
    }

    private fun showTargetWeightDialog(user: EquipUser, currentWeight: Int?) {
        activity?.let { activity ->
            var value = user.userProfileRelation.target.targetWeight ?: 0
            // Initial picker value: the existing target, else the latest weight, else 50000; a
            // user with no target and no records starts at 50000.
            if (value <= 0) {
                value = currentWeight ?: 50000
            }
            WeightPickerDialog.show(activity, value, ShowTargetWeightDialogListener(this, currentWeight, activity as BaseActivity, user))
        }
    }

    internal fun setTargetWeight(user: EquipUser, originalWeight: Int?, targetWeight: Int) {
        val target = user.userProfileRelation.target
        target.targetWeight = targetWeight
        // Unreadable or missing ext JSON starts from a new EquipUserExt, so the other ext fields
        // are lost in that case.
        val ext = GsonUtil.gson.fromJson<EquipUserExt>(user.ext, object : TypeToken<EquipUserExt>() {}.type) ?: EquipUserExt()
        // The weight at the time the target is set becomes the starting weight, 0 when unknown,
        // and the achieved flag is reset for the new target.
        ext.originalWeight = originalWeight ?: 0
        ext.isAchieveTargetWeight = false
        user.ext = GsonUtil.gson.toJson(ext)
        // The profile is saved first and the equip user only after that succeeds; the header is
        // then redrawn from the returned user, and failure in either step shows the alert text.
        UserPresenter
            .updateUser(target)
            .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
            .flatMap { EquipUserPresenter.updateUser(user) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                updateUser(it)
            }, Consumer<Throwable> {
                it.printStackTrace()
                getBaseActivity()?.showAlertMask("设置目标体重失败")
            })
    }

    internal fun toMeasure(needJudge: Boolean = true) {
        activity?.let {
            val user = getCurrentUser()
            if (user != null) {
                val userProfile = user.userProfileRelation?.target
                // Age from the birthday must lie within USER_AGE_MIN to USER_AGE_MAX; a user
                // without a profile skips this check.
                if (userProfile != null &&
                    (ComputeUtil.computeAge(userProfile.birthday) > ScalesConfig.USER_AGE_MAX
                        || ComputeUtil.computeAge(userProfile.birthday) < ScalesConfig.USER_AGE_MIN)
                ) {
                    if (needJudge) {
                        mIsWaitNewUserMeasure = true
                        // The boolean tells the unfit screen whether the list is still below
                        // USER_COUNT.
                        startActivity(
                            MeasureUnFitConditionActivity
                                .buildIntent(
                                    it,
                                    mUserList.size < ScalesConfig.USER_COUNT
                                )
                        )
                    }
                    // With needJudge false, an out-of-range age ends here without opening any
                    // screen.
                    return
                }
            }

            // If the newest record parses to a weight, null is passed as the user id; otherwise
            // the current user's equipUserId is passed, or null when it is not numeric.
            val weight = mCurrentMeasurement.firstOrNull()?.let {
                GsonUtil.gson.fromJson<EquipDataResult>(
                    it.result,
                    object : TypeToken<EquipDataResult>() {}.type
                )?.weight
            }
            toMeasureUser(if (weight != null) {
                null
            } else {
                getCurrentUser()?.equipUserId?.toLongOrNull()
            })
        }
    }

    /**
     * Marks measuring before the screen opens, so scale events that come in the meantime do not
     * trigger remeasure; requires an attached activity.
     */
    private fun toMeasureUser(userId: Long?) {
        mIsMeasuring = true
        startActivity(MeasureActivity.buildIntent(activity!!, userId))
    }

    /**
     * Pages of user avatars plus a trailing add button while the list is below USER_COUNT; with 3
     * users and room left, getCount is 4 and position 3 is the add button.
     */
    inner class UserPagerAdapter : BasePagerAdapter() {

        val fragment: HomeBindFragment get() = this@HomeBindFragment

        /**
         * Side length of each avatar and of the add button.
         */
        val size = UIUtils.dip2px(36)

        override fun getCount(): Int {
            return if (mUserList.size >= ScalesConfig.USER_COUNT) {
                mUserList.size
            } else {
                mUserList.size + 1
            }
        }

        override fun onCreateView(container: ViewGroup, position: Int): View {
            if (position < mUserList.size) {
                val user = mUserList[position]
                val profile = user.userProfileRelation.target
                val view = CircleImageView(activity!!)
                // An empty avatar URL draws the profile name; a user without a profile leaves a
                // blank circle.
                if (profile != null) {
                    if (profile.avatar.isEmpty()) {
                        view.setImageDrawable(NameDrawable(profile.name))
                    } else {
                        UIUtils.loadImage(profile.avatar, view)
                    }
                }
                view.layoutParams = ViewGroup.LayoutParams(size, size)
                view.setOnClickListener {
                    // 切换用户
                    if (position >= 0 && position < mUserList.size) {
                        selectUser(position)
                    }
                }
                return view
            } else {
                val view = ImageView(activity)
                view.setImageResource(R.drawable.scales_ic_add)
                view.scaleType = ImageView.ScaleType.FIT_CENTER
                view.layoutParams = ViewGroup.LayoutParams(size, size)
                // The position is kept in the view's tag.
                view.tag = position
                view.setOnClickListener {
                    addUser()
                }
                return view
            }
        }
    }

    /**
     * A null selection maps to -1, and getOrNull returns null for that and for any index outside
     * the list.
     */
    internal fun getCurrentUser() = mUserList.getOrNull(mCurrentUserIndex ?: -1)

    private fun listenMeasurement() {
        (ScalesManager.getService(KrellService::class) as KrellService?)?.let {
            // Zip pairs the nth item of each of the three streams, so one merged result is
            // produced only after all three parts have arrived.
            Flowable.zip(
                it.listenBIAMeasurement1(),
                it.listenBIAMeasurement2(),
                it.listenBIAMeasurement3(),
                Function3 { part1, part2, part3 ->
                    val result = MeasurementMerger.apply(part1, part2, part3)
                    result
                })
                .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
                .filter { measurement -> measurement.weight > 0 }
                .filter { !mIsMeasuring }
                .subscribe({
                    remeasure()
                }, L::error)
        }
    }

    private fun listenNearUser() {
        (ScalesManager.getService(KrellService::class) as KrellService?)?.let {
            // Bursts of near-user events are collected until 100 ms pass with no new event, then
            // handled once as a single list.
            it.listenUserNear()
                .subscribeOn(Schedulers.newThread())
                .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
                .let { flowable ->
                    flowable.buffer(flowable.debounce(100, TimeUnit.MILLISECONDS))
                        .doOnNext(ListenNearUserLogConsumer)
                        .filter { list -> list.isNotEmpty() }
                        .filter { !mIsMeasuring }
                        .subscribe({
                            // Only a non-empty burst while no measurement is open leads to
                            // remeasure.
                            remeasure()
                        }, L::error)

                }

        }
    }

    /**
     * Waits 5 seconds, then asks the service to measure again.
     */
    private fun remeasure() {
        (ScalesManager.getService(KrellService::class) as KrellService?)?.let { service ->
            Flowable.timer(5, TimeUnit.SECONDS)
                .flatMap { service.remeasure() }
                .subscribe({ }, L::error)
        }
    }

    /**
     * The next page starts at mStartIndex + mPageCount: after the first page (offset 0) it asks
     * for offset 10, and success raises mStartIndex to 10.
     */
    private fun refreshPages(){
        if (mRequestedData) {
            return
        } else if (noMoreData()) {
            showEndView()
        } else {
            showLoadMore()
            mRequestedData = true
            EquipDataPresenter.get(ScalesConfig.productId)
                .getListEquipData(getCurrentUser()!!.id, mStartIndex + mPageCount, mPageCount)
                .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    // A failed request clears the guard and the footer; the value supplied by
                    // RefreshPagesNoResponseHandler then goes through the same success path.
                    mRequestedData = false
                    hideLoadMore()
                }
                .onErrorReturn(RefreshPagesNoResponseHandler)
                .subscribe(Consumer{
                    hideLoadMore()
                    mRequestedData =false
                    // The offset must grow before updateHistoryList runs, so the first appended
                    // record is not treated as the newest item.
                    mStartIndex += mPageCount
                    mCurrentMeasurement.addAll(it)
                    updateHistoryList(it)
                    if (noMoreData()) {
                        showEndView()
                    }
                }, L::error)

        }
    }

    private fun noMoreData(): Boolean {
        // mStartIndex is the offset of the last page loaded, so the list ends once that page
        // reaches mTotalNum. With pages of 10, offset 0 ends a total of 10 and offset 20 ends 25.
        return (mStartIndex + mPageCount >= mTotalNum)
    }

    /**
     * The footer is removed before it is reinserted, so it appears only once and ends up after the
     * latest items.
     */
    private fun showLoadMore(){
        makeSureLoadMoreItem()
        mScaleHomeHistoryAdapter.removeItem(mLoadMoreItem!!)
        mLoadMoreItem?.viewType = BaseViewHolder.LOAD_MORE_TYPE
        mScaleHomeHistoryAdapter.insert(mLoadMoreItem!!)
        mScaleHomeHistoryAdapter.notifyDataSetChanged()
    }

    /**
     * Removes the footer only when it is present; the list is refreshed either way.
     */
    private fun hideLoadMore(){
        makeSureLoadMoreItem()
        if (mLoadMoreItem != null && mScaleHomeHistoryAdapter.containsItem(mLoadMoreItem)) {
            mScaleHomeHistoryAdapter.removeItem(mLoadMoreItem!!)
        }
        mScaleHomeHistoryAdapter.notifyDataSetChanged()
    }

    /**
     * Switches the footer to the no-more-data type and inserts it; when it already has that type,
     * it is reinserted only if missing, for example after selectUser cleared the adapter.
     */
    private fun showEndView(){
        makeSureLoadMoreItem()
        if (mLoadMoreItem!!.viewType != BaseViewHolder.LOAD_NOT_MORE_DATA) {
            mLoadMoreItem?.viewType = BaseViewHolder.LOAD_NOT_MORE_DATA
            mScaleHomeHistoryAdapter.insert(mLoadMoreItem!!)
            mScaleHomeHistoryAdapter.notifyDataSetChanged()
        } else if (!mScaleHomeHistoryAdapter.containsItem(mLoadMoreItem)) {
            mScaleHomeHistoryAdapter.insert(mLoadMoreItem!!)
            mScaleHomeHistoryAdapter.notifyDataSetChanged()
        }
    }

    /**
     * -1 is only a starting viewType; showLoadMore or showEndView sets the real one before the
     * footer is inserted.
     */
    private fun makeSureLoadMoreItem(){
        if (mLoadMoreItem == null) {
            mLoadMoreItem = ScalesAdaptItem(null, -1, null)
        }
    }

    /**
     * Opens the result screen for the newest record; empty history does nothing.
     */
    private val onClick = View.OnClickListener {
        if (!mCurrentMeasurement.isNullOrEmpty()) {
            activity?.let { activity ->
                val intent = MeasureResultActivity.buildIntent(activity, mCurrentMeasurement[0], true)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            }
        }
    }

    /**
     * Cancels any running slide, then shows the spinner and the syncing text; the slide from -35dp
     * to 0 over 500 ms runs only while the banner is not fully shown.
     */
    fun showSyncAnimate(){
        valueAnimator?.cancel()
        mLoadingView.visibility = View.VISIBLE
        mSyncTextView.text = activity?.getString(R.string.scales_sync)
        if (mSyncView.paddingTop != 0) {
            valueAnimator = ValueAnimator().apply {
                setIntValues(-UIUtils.dip2px(35), 0)
                duration = 500
                addUpdateListener {
                    mSyncView.setPadding(0, it.animatedValue as Int, 0, 0)
                }
                start()
            }
        }
        mSyncView.setOnClickListener(null)
    }

    fun showSuccessAnimate(){
        if (!isValid) {
            return
        }
        mLoadingView.visibility = View.GONE
        mSyncTextView.text = activity?.getString(R.string.scales_sync_complete)
        // The runnable, which collapses the banner, runs one second after the completion text
        // appears; an invalid fragment skips all of this.
        mSyncView.postDelayed(runnable, 1000)
        mSyncView.setOnClickListener(null)
    }

    /**
     * Drops the pending collapse so it cannot run after the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mSyncView.removeCallbacks(runnable)
    }

    fun showErrorAnimate(){
        mLoadingView.visibility = View.VISIBLE
        // The fourth and every later failure show the second failure text.
        if (failTime < 3) {
            mSyncTextView.text = activity?.getString(R.string.scales_sync_fail)
        } else {
            mSyncTextView.text = activity?.getString(R.string.scales_sync_fail3)
        }
        failTime++
        mSyncView.setPadding(0, 0, 0, 0)

        // After an error, tapping the banner retries the sync through HomeActivity.
        mSyncView.setOnClickListener {
            (activity as HomeActivity?)?.mHasTaskWaitForNet = true
            (activity as HomeActivity?)?.initTaskWithNet()
        }
    }

    // 同步完成后收起同步提示
    private val runnable = AnimationRunnable(this)

    companion object {
        val COMPLETE_USER_INFO_MEASURE = 1000

    }

    /**
     * True when at least one child is laid out and the last visible position is the adapter's last
     * item: with 15 items, a last visible position of 14 gives true. An empty list has no children
     * and gives false.
     */
    fun isVisBottom(recyclerView: RecyclerView): Boolean {
        // The cast relies on the LinearLayoutManager that init sets on the list.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        //屏幕中最后一个可见子项的position
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        //当前屏幕所看到的子项个数
        val visibleItemCount = layoutManager.childCount
        //当前RecyclerView的所有子项个数
        val totalItemCount = layoutManager.itemCount
        //RecyclerView的滑动状态
        val state = recyclerView.scrollState
        return if (visibleItemCount > 0 && lastVisibleItemPosition == totalItemCount - 1) {
            true
        } else false

    }
}
