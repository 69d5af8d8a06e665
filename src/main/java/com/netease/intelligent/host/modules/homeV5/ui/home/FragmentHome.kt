/*
 * Runs the home screen. It shows the current family's rooms as swipeable pages with tabs, a
 * summary of up to two environment readings, a notice bar and an edit mode for sorting rooms and
 * devices. The family observer in initView is the main path: each new Family rebuilds `rooms`,
 * tells the pager adapter, and then loads environment data. `rooms` is shared by the adapter, the
 * tab mediator and the page callback, and its first entry must stay the whole-house room added in
 * onFirstVisible. `fragments` tracks the created pages so that edit mode and saveSort can reach
 * them.
 */
package com.netease.intelligent.host.modules.homeV5.ui.home

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder
import androidx.viewpager2.widget.ViewPager2
import code.solution.base.CustomContext
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.framework.base.BaseFragment
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.MiscUtils
import com.netease.intelligent.base.util.StateListenerService
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.clickWithDebounce
import com.netease.intelligent.base.util.getDp
import com.netease.intelligent.base.widget.Notify
import com.netease.intelligent.host.R
import com.netease.intelligent.host.databinding.HostFragmentHomeBinding
import com.netease.intelligent.host.modules.bind.ProductListActivity
import com.netease.intelligent.host.modules.demo.DemoEntry
import com.netease.intelligent.host.modules.homeV5.HomeActivityV5
import com.netease.intelligent.host.modules.homeV5.widget.EnvItem
import com.netease.intelligent.host.modules.homeV5.widget.GuidePopup
import com.netease.intelligent.host.modules.homeV5.widget.GuideType
import com.netease.intelligent.host.modules.homeV5.widget.HomePopup
import com.netease.intelligent.host.util.getImage
import com.netease.intelligent.hub.Entry
import com.netease.intelligent.hybrid.flutter.FlutterEntry
import com.netease.intelligent.kernel.ad.ServerNotice
import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.kernel.network.API
import com.netease.intelligent.kernel.presenter.EnvManager
import com.netease.intelligent.kernel.presenter.ProductPresenter
import com.netease.intelligent.kernel.store.SyncManager
import com.netease.intelligent.kernel.store.entry.Family
import com.netease.intelligent.kernel.store.entry.FamilyEnv
import com.netease.intelligent.kernel.store.entry.FamilyInfo
import com.netease.intelligent.kernel.store.entry.Room
import com.netease.intelligent.kernel.store.equip.EquipStatusManager
import com.netease.intelligent.kernel.store.family.FamilyManager
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindToLifecycle
import com.umeng.analytics.MobclickAgent
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.textColor
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit

class FragmentHome : BaseFragment() {
    /**
     * The last family that was applied. The observer compares its id with each new family to
     * decide whether to jump back to the first page.
     */
    private var currentFamily: Family? = null
    /**
     * The id of the room on the selected page. It is set by the page callback and checked by the
     * family observer to find out whether the room under the current page has changed.
     */
    private var currentRoomId: Long = 0
    /**
     * While true, onResume skips refreshing, pull-to-refresh stays disabled, and taps on the
     * environment area do nothing.
     */
    private var isEdit = false
    private var mIsNetworkEnable = true
    private var serviceNotice: ServerNotice? = null

    /**
     * Pages created by HomePagerAdapter, with at most one per room id. Entries are pruned in
     * updateFamily when their room disappears.
     */
    private val fragments = ArrayList<FragmentRoom>()
    /**
     * The pager model. Index 0 is the whole-house entry (id 0), then the real rooms (id > 0), then
     * an optional shared-devices entry (id -1). The ids double as adapter item ids, so they must
     * be unique.
     */
    private val rooms = ArrayList<Room>()

    private val fragmentAdapter by lazy {
        HomePagerAdapter()
    }

    /**
     * Stays true until a product list load succeeds. Until then, refreshData forces a reload and
     * shows the loading mask on every attempt, including retries.
     */
    private var isForceRefresh = true
    private var binding: HostFragmentHomeBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = HostFragmentHomeBinding.inflate(inflater, container, false)
        binding = root
        initView(root)
        return root.root
    }

    private fun initView(root: HostFragmentHomeBinding) {
        root.mlContent?.apply {
            setTransitionListener(object : MotionLayout.TransitionListener {
                override fun onTransitionStarted(motionLayout: MotionLayout, startId: Int, endId: Int) {
                }

                override fun onTransitionChange(
                    motionLayout: MotionLayout,
                    startId: Int,
                    endId: Int,
                    progress: Float
                ) {
                }

                override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                    // Pull-to-refresh is allowed only when the motion layout is back at its start
                    // state (progress 0) and edit mode is off.
                    root.rl?.setEnableRefresh(this@apply.progress == 0f && !isEdit)
                }

                override fun onTransitionTrigger(
                    motionLayout: MotionLayout,
                    triggerId: Int,
                    positive: Boolean,
                    progress: Float
                ) {

                }

            })
        }
        // Pushes the header below the status bar by the status bar's height.
        root.clTop?.setPadding(0, UIUtils.calculateStatusBar(), 0, 0)
        root.llFamily?.clickWithDebounce {
            homeClick()
        }
        context?.let {
            if (!MiscUtils.isRelease(it)) {
                // In non-release builds only, a long press on the family title opens the demo
                // entry.
                root.llFamily?.setOnLongClickListener {
                    DemoEntry.show()
                    true
                }
            }
        }
        root.ivAdd?.clickWithDebounce {
            activity?.let {
                startActivity(ProductListActivity.buildIntent(it))
            }
        }

        root.tvEditComplete?.clickWithDebounce {
            MobclickAgent.onEvent(context, "index_equipMng_done")
            saveSort()
        }

        root.rl?.setOnRefreshListener {
            getServerNotice()
            refreshData()
        }

        root.tvNoEnv?.clickWithDebounce {
            MobclickAgent.onEvent(context, "envInfo_blank_entry")
            envClick()
        }

        root.llHasEnv?.clickWithDebounce {
            envClick()
        }

        // The pager and the tabs are wired only when the layout has both, because the mediator
        // needs both views.
        if (root.vpRoom != null && root.tabRoom != null) {
            root.vpRoom?.apply {
                adapter = fragmentAdapter
                registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        // The guard covers a callback that arrives while `rooms` is shorter than
                        // the pager's position.
                        if (rooms.size > position) {
                            val room = rooms[position]
                            currentRoomId = room.id
                            root.ivRoomBg?.setImageResource(room.getImage())
                        }
                    }
                })
            }

            root.tabRoom?.apply {
                addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        // The selected tab gets a bold 18sp custom view. Clearing it on unselect
                        // makes the tab fall back to its default text style.
                        val tv = TextView(this@FragmentHome.context)
                        tv.textSize = 18f
                        tv.textColor = ContextCompat.getColor(tv.context, R.color.black_900T_022047)
                        tv.typeface = Typeface.DEFAULT_BOLD
                        tv.gravity = Gravity.CENTER
                        tv.text = tab?.text
                        tab?.customView = tv
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {
                        tab?.customView = null
                    }

                    override fun onTabReselected(tab: TabLayout.Tab?) {

                    }

                })
                // Tab titles are read from `rooms` by position, so `rooms` has to be updated
                // before the adapter is notified.
                TabLayoutMediator(this, root.vpRoom!!) { tab, position ->
                    tab.text = rooms[position].name
                }.attach()
            }

            FamilyManager.currentFamily.observe(viewLifecycleOwner) { family ->
                if (family == null) return@observe
                // updateFamily rebuilds `rooms` first, so the checks below see the new room list.
                updateFamily(family)
                if (hasEquip(family).not()) {
                    showGuide()
                }

                // When the family changes, the pager resets to the whole-house page without
                // animating.
                if (family.id != currentFamily?.id) {
                    root.vpRoom?.setCurrentItem(0, false)
                    currentFamily = family
                }
                // If the page at the current index now holds a different room than the one last
                // selected, the pager goes back to page 0. For example, if room 7 sat at index 2
                // and was deleted, index 2 now shows another room, so the pager resets.
                val pos = root.vpRoom?.currentItem ?: 0
                if (pos < rooms.size && rooms[pos].id != currentRoomId) {
                    root.vpRoom?.setCurrentItem(0, false)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // While editing, a reload would replace the order the user is arranging, so it is skipped.
        if (!isEdit) {
            getServerNotice()
            refreshData()
        }
    }

    override fun onDestroyView() {
        // The adapter is detached before the binding is dropped, so the pager releases its pages
        // while the view still exists.
        binding?.vpRoom?.adapter = null
        binding = null
        super.onDestroyView()
    }

    override fun onFirstVisible() {
        listenNetwork()
        // Seeds the whole-house entry at index 0. updateFamily keeps this first element and
        // replaces everything after it.
        rooms.add(Room(id = 0, name = "全屋"))
        fragmentAdapter.notifyDataSetChanged()
    }

    override fun onHidden() {
    }

    override fun onVisibleFromCache() {
    }

    override fun onBackPressed(): Boolean {
        // In edit mode, the back key leaves edit mode and consumes the event. Otherwise the event
        // is passed on.
        return if (isEdit) {
            showEdit(false)
            true
        } else {
            false
        }
    }

    private fun homeClick() {
        // With several families, a dropdown picker opens under the home icon. With a single
        // family, the family management screen opens directly.
        if (FamilyManager.moreThanOne()) {
            activity?.let {
                HomePopup(it).also { pop ->
                    pop.showAsDropDown(binding?.ivHome, getDp(-6), getDp(-34))
                }
            }
        } else {
            activity?.apply {
                startActivity(FlutterEntry.buildFamilyManagementIntent())
            }
        }
    }

    private fun envClick() {
        if (!isEdit) {
            activity?.let {
                // Falls back to family id 0 when no family is loaded yet.
                startActivity(FlutterEntry.buildEnvInfoIntent(it, FamilyManager.currentFamily.value?.id ?: 0))
            }
        }
    }


    /**
     * 监听网络类型
     */
    private fun listenNetwork() {
        // Stream errors become an empty stream, so the subscription simply ends. Each event first
        // updates mIsNetworkEnable on the worker thread and then redraws the notice bar on the
        // main thread.
        StateListenerService.listenNetwork()
            .subscribeOn(Schedulers.newThread())
            .bindToLifecycle(life)
            .onErrorResumeNext(Function<Throwable, Publisher<StateListenerService.NetworkEvent>> { Flowable.empty() })
            .doOnNext {
                mIsNetworkEnable = it.isConnected
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    showServiceNotice()
                },
                {
                    L.exception(it)
                }
            )
    }

    fun refreshData() {
        // Loads the product list, then refreshes family info, then starts device sync and status
        // listening for each emission. The resulting FamilyInfo only updates the family switch
        // arrow. The Family itself reaches the screen through the currentFamily observer.
        ProductPresenter.getProductList(isForceRefresh)
            .doOnSubscribe {
                if (isForceRefresh) activity?.showLoadingMask()
            }
            .doOnNext { isForceRefresh = false }
            .flatMap { FamilyManager.refreshFamilyInfo() }
            .doOnNext { SyncManager.syncAsync() }
            .doOnNext { EquipStatusManager.initListener() }
            .doOnNext { EquipStatusManager.getEquipStatus() }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                // doFinally sits above retryWhen, so it runs when each attempt ends. The refresh
                // spinner and the mask are therefore closed after every failed try as well.
                binding?.rl?.finishRefresh(500, true, null)
                activity?.hideLoadingMask()
            }
            .retryWhen { it.take(3).delay(1000, TimeUnit.MILLISECONDS) }
            .subscribe(
                {
                    updateInfo(it)
                },
                {
                    L.exception(it)
                }
            )
    }

    private fun updateInfo(it: FamilyInfo) {
        binding?.tvHome?.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            if (it.familyList.size > 1) R.drawable.host_ic_triangle else 0,
            0
        )
    }

    private fun updateFamily(family: Family) {

        binding?.tvHome?.text = family.name

        context?.let {
            binding?.ivHomeBg?.setImageDrawable(
                if (family.theme == 1) {
                    ContextCompat.getDrawable(it, R.drawable.host_home_gradient_bg)
                } else {
                    null
                }
            )
        }
        // The saved order lives in a map keyed by the family id as a string. Its "rs" entry is the
        // ordered list of room ids. A missing family entry or a missing "rs" entry gives null.
        val sort = FamilyManager.familyInfo.value?.getSortMap().orEmpty()[family.id.toString()].orEmpty()["rs"]
        var validRooms = family.roomList.filter { it.id > 0 }
        if (!sort.isNullOrEmpty()) {
            // Rooms found in the saved order sort by their index there. Rooms not found sort after
            // all of them as Int.MAX_VALUE. Ties, which happen only between unlisted rooms, put
            // the newer createTime first. For example, with the order [5, 3] and rooms 3, 7, 5,
            // the result is 5, 3, 7.
            val comparator = Comparator<Room> { o1, o2 ->
                (sort.indexOf(o1.id).takeIf { it >= 0 } ?: Int.MAX_VALUE).compareTo(sort.indexOf(o2.id).takeIf { it >= 0 } ?: Int.MAX_VALUE)
            }
            validRooms = validRooms.sortedWith(Comparator { o1, o2 ->
                val ret = comparator.compare(o1, o2)
                if (ret == 0) o2.createTime compareTo o1.createTime
                else ret
            })
        }
        // Keeps only the first element, the whole-house entry, and drops every other room before
        // the new list is appended.
        rooms.removeAll { rooms.indexOf(it) > 0 }
        validRooms.forEach {
            rooms.add(it)
        }
        // Shared devices get their own page with the reserved id -1 when the family has any.
        if (family.shareEquipList.isNotEmpty()) {
            rooms.add(Room(id = -1, name = "共享设备"))
        }
        // Drops tracked pages whose room is gone, so edit mode and saveSort no longer reach them.
        fragments.removeAll { f -> rooms.none { it.id == f.roomId } }
        binding?.vpRoom?.apply {
            // Keeps every room page alive off screen, so switching rooms does not recreate pages.
            offscreenPageLimit = rooms.size
            fragmentAdapter.notifyDataSetChanged()
        }
        // The same room order is passed on, so the environment readings follow the tab order.
        getEnvInfo(family.id, sort)
    }

    fun callRefresh() {
        fragmentAdapter.notifyDataSetChanged()
    }

    private fun getEnvInfo(familyId: Long, sort: List<Long>? = null) {
        EnvManager.getEnvInfo(familyId)
            .subscribe(
                {
                    showEnv(it, sort)
                },
                {
                    L.exception(it)
                }
            )
    }

    private fun showEnv(it: FamilyEnv, sort: List<Long>? = null) {
        // The reply is dropped when it belongs to a family that is no longer current, for example
        // after a quick family switch.
        if (it.familyId != FamilyManager.currentFamily.value?.id) return
        val envList = it.list
        val llHasEnv = binding?.llHasEnv
        val llEnv = binding?.llEnv
        // The area counts as empty when the list is null, empty, or has no entry with a non-empty
        // status text.
        if (envList.isNullOrEmpty() || envList.none { it.statusText.isNotEmpty() }) {
            binding?.tvNoEnv?.visibility = View.VISIBLE
            binding?.llHasEnv?.visibility = View.GONE
            llEnv?.removeAllViews()
        } else {
            binding?.tvNoEnv?.visibility = View.GONE
            context?.let { ctx ->
                llEnv?.run {
                    removeAllViews()
                    // The readings are ordered by their room's index in the saved room order.
                    // Readings whose room is not listed go last.
                    val list = if (sort.isNullOrEmpty()) envList else
                        envList.sortedWith { f1, f2 ->
                            (sort.indexOf(f1.roomId).takeIf { it >= 0 } ?: Int.MAX_VALUE).compareTo(sort.indexOf(f2.roomId).takeIf { it >= 0 } ?: Int.MAX_VALUE)
                        }
                    // At most two readings are shown. The flag is true unless the entry is the
                    // last of the whole list, so with three or more readings both shown items get
                    // true. The first item has no top margin and the second gets 15dp.
                    list.take(2).forEachIndexed { index, envInfo ->
                        EnvItem(ctx, envInfo, index < envList.size - 1).also { item ->
                            (item.layoutParams as LinearLayout.LayoutParams).setMargins(
                                0,
                                if (index == 0) 0
                                else getDp(15),
                                0,
                                0
                            )
                            // The cast above requires EnvItem to provide LinearLayout params
                            // before it is added.
                            addView(item)
                        }
                    }
                    binding?.llHasEnv?.visibility = View.VISIBLE
                }
            }
        }

    }


    private fun getServerNotice() {
        API.ACTION.getServerNotice("")
            .subscribeOn(Schedulers.io())
            .handleAnyResponse { true }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    serviceNotice = it
                    showServiceNotice()
                },
                {
                    // A failed request clears the stored notice, so the bar hides unless the
                    // network is down.
                    serviceNotice = null
                    showServiceNotice()
                    L.exception(it)
                }
            )
    }

    private fun showServiceNotice() {
        binding?.nvNotify?.run {
            // A lost network takes priority over any server notice.
            if (!mIsNetworkEnable) {
                visibility = View.VISIBLE
                setData(
                    Notify.Type.Fail,
                    icon = null,
                    text = getString(R.string.host_home_no_network),
                    clickListen = null,
                    showClose = true,
                    closeListener = false
                )
            } else {
                val notice = serviceNotice
                if (notice != null && !notice.isEmpty) {
                    // A non-empty notice is shown only while the fragment is attached. When it is
                    // detached, the bar's visibility is left unchanged.
                    if (activity != null) {
                        visibility = View.VISIBLE
                        setData(
                            Notify.Type.Warning,
                            icon = ContextCompat.getDrawable(context, R.drawable.host_ic_home_notice_orange),
                            text = serviceNotice?.title,
                            clickListen = { Entry.go(serviceNotice?.url) },
                            showClose = true,
                            closeListener = false
                        )
                    }
                } else {
                    // The bar hides when there is no notice or the notice is empty.
                    visibility = View.GONE
                }

            }
        }
    }

    /**
     * Returns true if the family has any shared device or any room with at least one device. The
     * guide is shown only when this is false.
     */
    private fun hasEquip(family: Family): Boolean {
        when {
            family.shareEquipList.isNotEmpty() -> return true
            else -> family.roomList.forEach {
                if (it.familyEquipList.isNullOrEmpty().not()) return true
            }
        }

        return false
    }

    private fun showGuide() {
        // The host activity has to be a CustomContext, because the non-null cast fails otherwise.
        val sp = SharedPrefsManager.getInstance(
            activity as CustomContext
        )
        // The add-device guide appears at most once, because the preference flag is set right
        // after it is shown.
        if (!sp.getBooleanFiled("HAS_SHOW_GUIDE_ADD_PRODUCT")) {
            activity?.let {
                GuidePopup(it, GuideType.AddDevice).also { pop ->
                    pop.showAsDropDown(binding?.ivAdd, getDp(-87), 0)
                }
            }
            sp.setBoolean("HAS_SHOW_GUIDE_ADD_PRODUCT", true)
        }
    }

    private fun saveSort() {
        // Leaves without saving when no family is current.
        val cache = (FamilyManager.currentFamily.value ?: return)
        val previous = FamilyManager.familyInfo.value?.getSortMap() ?: LinkedHashMap()
        val sortInfo = LinkedHashMap<String, MutableList<Long>>()
        // The saved room order ("rs") is kept unchanged. Each tracked page then adds its device
        // order under its room id as a string, for example "0", "-1" or "12".
        sortInfo["rs"] = previous[cache.id.toString()].orEmpty()["rs"] ?: mutableListOf()
        fragments.forEach {
            sortInfo[it.roomId.toString()] = it.equipSort
        }
        // The family's new entry replaces its old one inside the full sort map, and the whole map
        // is saved.
        previous[cache.id.toString()] = sortInfo
        FamilyManager.saveSort(previous)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Edit mode ends only after the save succeeds. If it fails, the user stays in
                    // edit mode.
                    showEdit(false)
                },
                {
                    L.exception(it)
                }
            )
    }

    /**
     * Returns false when there is no view.
     */
    fun isRefreshing() = binding?.rl?.isRefreshing ?: false

    fun showEdit(isEdit: Boolean, childFragment: FragmentRoom? = null) {
        this.isEdit = isEdit
        (activity as? HomeActivityV5)?.showEdit(isEdit)
        binding?.apply {


            // mlContent may be absent in some layouts, and then refresh stays disabled.
            rl?.setEnableRefresh(mlContent != null && mlContent.progress == 0f && !isEdit)

            ivHome?.visibility = if (isEdit) View.GONE else View.VISIBLE
            tvHome?.visibility = if (isEdit) View.GONE else View.VISIBLE
            if (isEdit.not()) {
                // Leaving edit mode restores the family switch arrow by the same rule as
                // updateInfo, reading the family count from FamilyManager.
                tvHome?.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0,
                    if (FamilyManager.moreThanOne()) R.drawable.host_ic_triangle
                    else 0, 0
                )
            }
            ivAdd?.visibility = if (isEdit) View.GONE else View.VISIBLE
            groupEditTitle?.visibility = if (isEdit) View.VISIBLE else View.GONE
            clTop?.setBackgroundColor(if (isEdit) Color.WHITE else Color.TRANSPARENT)
            if (isEdit) {
                nvNotify?.visibility = View.GONE
            } else {
                // Leaving edit mode re-runs the notice decision instead of forcing the bar to be
                // visible.
                showServiceNotice()
            }

            ivEnvArrow?.visibility = if (isEdit) View.GONE else View.VISIBLE
            tvNoEnv?.run {
                if (isEdit) {
                    // In edit mode, the empty-environment prompt loses its text and arrow, and
                    // taps on it are ignored by envClick.
                    setText("")
                    setCompoundDrawables(null, null, null, null)
                } else {
                    text = context.getString(R.string.host_no_env)
                    setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.host_right_arrow_grey_18, 0
                    )
                }
            }
        }
        // The page that started edit mode is skipped, so the call does not go back to it.
        fragments.forEach { if (it != childFragment) it.showEdit(isEdit, true) }
    }

    inner class HomePagerAdapter : FragmentStateAdapter(this) {

        /**
         * The pager shows exactly one page per entry of `rooms`.
         */
        override fun getItemCount(): Int = rooms.size

        override fun onBindViewHolder(
            holder: FragmentViewHolder,
            position: Int,
            payloads: MutableList<Any>
        ) {
            super.onBindViewHolder(holder, position, payloads)
            // The lookup uses the "f" plus item id tag that FragmentStateAdapter gives its pages.
            // An existing page is refreshed on rebind, for example after notifyDataSetChanged.
            val f = childFragmentManager.findFragmentByTag("f${holder.itemId}") ?: return
            if (f is FragmentRoom) {
                Log.d("FragmentRoom", "${holder.itemId} onBindViewHolder")
                f.refresh()
            }
        }

        override fun createFragment(position: Int): Fragment {
            val fragment = when (position) {
                0 -> FragmentAllRoom()
                else -> FragmentRoom.newInstance(rooms[position].id)
            }
            // Every created page is recorded so showEdit and saveSort can reach it, replacing an
            // older page of the same room. Position 0 relies on rooms[0] being the whole-house entry.
            fragments.removeAll { it.roomId == rooms[position].id }
            fragments.add(fragment)
            return fragment
        }

        override fun getItemId(position: Int): Long {
            // Room ids serve as stable item ids. This lets the adapter keep a page when rooms are
            // reordered and drop it when its room disappears.
            return rooms[position].id
        }

        override fun containsItem(itemId: Long): Boolean {
            // When an id is no longer in `rooms`, the adapter removes the saved state of its page.
            return rooms.any { it.id == itemId }
        }
    }

}
