/*
 * The room fragment reads roomId from its arguments and builds a two-column grid of CardItem
 * through an EquipAdapter. On first visibility it loads the room's equipment for the current
 * family and starts listening for network changes. One isEdit flag is shared by the click
 * handlers, refreshLiveData and showEdit, and statusObservers records every LiveData subscription
 * so that each refresh can detach the old ones first. onCreateView must run before onViewCreated,
 * because equipAdapter is created in initAdapter and the long-press listener is set on it only
 * after that.
 */
package com.netease.intelligent.host.modules.homeV5.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.framework.base.BaseFragment
import com.netease.intelligent.base.util.StateListenerService
import com.netease.intelligent.host.R
import com.netease.intelligent.host.api.HostEntry
import com.netease.intelligent.host.databinding.HostFragmentRoomBinding
import com.netease.intelligent.host.modules.homeV5.adapter.CardItem
import com.netease.intelligent.host.modules.homeV5.adapter.EquipAdapter
import com.netease.intelligent.host.modules.homeV5.adapter.PAYLOAD_EDIT
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.store.equip.entity.EquipStatus
import com.netease.intelligent.kernel.store.family.FamilyManager
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The device cards of one room on the home page (roomId -1: the devices shared with me). A long
 * press starts edit mode, where cards are dragged into a new order (equipSort) or unbound.
 */
open class FragmentRoom : BaseFragment() {
    /**
     * Read from the arguments in onCreateView, and 0 when no argument was given; -1 picks the
     * shared-with-me tips layout in showTips.
     */
    var roomId: Long = 0

    /**
     * JvmField leaves the property without a generated getter, which lets getEquipAdapter below
     * exist without a signature clash.
     */
    @JvmField
    var equipAdapter: EquipAdapter? = null

    /** The rids of the cards in the order shown, as saveSort stores them. */
    val equipSort: MutableList<Long> get() = equipAdapter?.data?.map { it.equip.rid }?.toMutableList() ?: mutableListOf()

    /**
     * Set in onCreateView; showTips does nothing while it is still null.
     */
    private var binding: HostFragmentRoomBinding? = null
    /**
     * While true, a card click opens no device page; the value is copied into each card by
     * refreshLiveData and showEdit.
     */
    private var isEdit = false
    /**
     * Each LiveData observed in refreshLiveData, paired with its observer, so the next refresh can
     * remove them before adding new ones and no card gets duplicate callbacks.
     */
    private val statusObservers = ArrayList<Pair<LiveData<EquipStatus>, Observer<EquipStatus>>>()

    companion object {
        private const val ROOM_ID = "ROOM_ID"

        // roomId travels in the arguments Bundle, so it is still there when the fragment manager
        // recreates the fragment.
        fun newInstance(roomId: Long): FragmentRoom = FragmentRoom().apply {
            arguments = Bundle().apply { putLong(ROOM_ID, roomId) }
        }
    }

    /**
     * Accessor for the JvmField-backed adapter.
     */
    fun getEquipAdapter(): EquipAdapter? = equipAdapter

    /**
     * Open so a subclass can supply another adapter; equipAdapter must be non-null afterwards, or
     * the !! in onCreateView throws.
     */
    open fun initAdapter() {
        equipAdapter = EquipAdapter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        roomId = arguments?.getLong(ROOM_ID) ?: 0
        val binding = HostFragmentRoomBinding.inflate(inflater, container, false)
        this.binding = binding
        initAdapter()
        val adapter = equipAdapter!!
        // Two cards per row.
        binding.rv.layoutManager = GridLayoutManager(context, 2)
        binding.rv.adapter = adapter
        // A position outside the current data is ignored, and so is any click while editing.
        adapter.setOnItemClickListener { _, view, position ->
            val item = adapter.data.getOrNull(position) ?: return@setOnItemClickListener
            if (!isEdit) HostEntry.showEquipHome(item.equip.id)
        }
        // Only clicks on this child view reach the child listener below, which starts the unbind
        // flow for that card.
        adapter.addChildClickViewIds(R.id.home_unbind_btn)
        adapter.setOnItemChildClickListener { _, _, position ->
            adapter.data.getOrNull(position)?.let { unbind(it) }
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A long press on a card starts edit mode for the whole home page.
        equipAdapter?.setOnItemLongClickListener { _, _, _ ->
            if (!isEdit) showEdit(true, false)
            // Returning true consumes the long press, even when edit mode is already on.
            true
        }
    }

    /**
     * The network listener subscribes on a new thread, is bound to the fragment's lifecycle, and
     * maps each change on the main thread through NetworkChangeMapper; the resulting Boolean is
     * ignored and errors go to NetworkExceptionReporter.
     */
    override fun onFirstVisible() {
        refresh()
        StateListenerService.listenNetwork()
            .subscribeOn(Schedulers.newThread())
            .bindToLifecycle(life)
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(NetworkChangeMapper(this))
            .subscribe(NoOpBooleanConsumer, NetworkExceptionReporter())
    }

    /**
     * Left empty: a room shown again from cache keeps its cards without reloading.
     */
    override fun onVisibleFromCache() {
    }

    override fun onHidden() {
    }

    open fun refresh() {
        // Nothing is loaded until a current family exists.
        val curF = FamilyManager.currentFamily.value ?: return
        // The result goes to RefreshEquipsConsumer on the main thread.
        EquipPresenter.getByRoomId(curF.id, roomId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RefreshEquipsConsumer(curF, this), RefreshExceptionReporter())
    }

    /**
     * Orders the cards as saved for this room (newest first among the unsaved), or newest first
     * when the room has no saved order.
     */
    fun sortEquipList(familyId: Long, list: MutableList<CardItem>) {
        // The saved order is looked up by family id and then by room id, both as strings; a
        // missing family info, family or room gives null.
        val sort = FamilyManager.familyInfo.value?.getSortMap()
            ?.get(familyId.toString())?.get(roomId.toString())
        // Both null and an empty order take this branch.
        if (sort.isNullOrEmpty()) list.sortWith(CreateTimeDescComparator())
        else list.sortWith(ThenCreateTimeDescComparator(SortEquipComparator(sort)))
    }

    /** Follows the status of each shown card, and shows the tips when the room is empty. */
    fun refreshLiveData(list: List<CardItem>) {
        // Cards take the fragment's current edit state before they are shown.
        list.forEach { it.isEdit = isEdit }
        // Without this step, each refresh would add one more observer to the same LiveData.
        statusObservers.forEach { (ld, observer) -> ld.removeObserver(observer) }
        statusObservers.clear()
        list.forEach { item ->
            item.equip.statusLD?.let { ld ->
                val observer = EquipStatusObserver(item, this, list)
                // Tied to the view's lifecycle owner, so the observation ends when the view is
                // destroyed.
                ld.observe(viewLifecycleOwner, observer)
                statusObservers.add(ld to observer)
            }
        }
        showTips(list.isEmpty())
    }

    private fun showTips(show: Boolean) {
        val binding = binding ?: return
        // A ViewStub loses its parent once inflated, so the tips layout is inflated at most once
        // and later calls only switch visibility.
        if (show && binding.tips.parent != null) {
            binding.tips.layoutResource =
                if (roomId == -1L) R.layout.host_share_tips else R.layout.host_home_empty_equip
            val tips = binding.tips.inflate()
            // Only a tips layout whose root is a TextView gets the not-shared text.
            if (tips is TextView) tips.text = getString(R.string.host_shareequip_usermanager_not_share_text)
        }
        binding.root.findViewById<View>(R.id.tips)?.visibility = if (show) View.VISIBLE else View.GONE
        binding.rv.visibility = if (show) View.GONE else View.VISIBLE
    }

    /**
     * Turns edit mode on or off for this room's cards; unless the home page asked for it
     * (fromParent), the home page and its other rooms follow.
     */
    fun showEdit(isEdit: Boolean, fromParent: Boolean) {
        // Stored first, so a later refreshLiveData copies the same state into new cards.
        this.isEdit = isEdit
        equipAdapter?.let { adapter ->
            adapter.data.forEach { it.isEdit = isEdit }
            // Cards can be dragged only while editing.
            adapter.draggableModule.isDragEnabled = isEdit
            // Every card is notified with the PAYLOAD_EDIT payload instead of a plain change.
            adapter.notifyItemRangeChanged(0, adapter.itemCount, PAYLOAD_EDIT)
        }
        // Only changes that did not come from the home page are passed up, with this room as the
        // source, so a change from the home page is not sent back to it.
        if (!fromParent) (parentFragment as? FragmentHome)?.showEdit(isEdit, this)
    }

    private fun unbind(item: CardItem) {
        // The dialog needs an attached activity; without one the unbind is not started.
        val activity = activity ?: return
        EquipPresenter.getUnbindAlertInfo(item.equip.id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SamConsumer { alert ->
                if (alert is code.solution.widget.dialog.FlyAlertItem) {
                    // Only a FlyAlertItem alert opens a dialog; confirming it runs
                    // UnbindConfirmAction for this card's equipment.
                    alert.onOkHandler = UnbindConfirmAction(this, item.equip, activity, alert)
                    FlyDialog.showRealCommonDialog(alert, activity)
                }
            }, RefreshExceptionReporter())
    }
}
