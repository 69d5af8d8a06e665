/*
 * Shows the manually triggered scenes in a RecyclerView, with data from an AiViewModel scoped to
 * the host activity, so other fragments of that activity get the same instance. Each emission of
 * manualList replaces the adapter's data. Tapping a row opens the Flutter scene editor, and
 * tapping its run button asks the view model to start the scene; both log an analytics event with
 * the scene id and title. A SceneManager stream, observed on the main thread, refreshes only the
 * row whose sceneSubId matches the changed scene.
 */
package com.netease.intelligent.host.modules.homeV5.ui.scene

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.netease.intelligent.base.framework.base.BaseFragment
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.itemChildClickWithDebounce
import com.netease.intelligent.base.util.itemClickWithDebounce
import com.netease.intelligent.host.R
import com.netease.intelligent.host.databinding.HostFragmentManualBinding
import com.netease.intelligent.host.modules.homeV5.adapter.ManualAIAdapter
import com.netease.intelligent.hybrid.flutter.FlutterEntry
import com.netease.intelligent.kernel.store.entry.scene.SceneSummary
import com.netease.intelligent.kernel.store.family.FamilyManager
import com.netease.intelligent.kernel.store.scene.SceneManager
import com.umeng.analytics.MobclickAgent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class FragmentManual : BaseFragment() {

    private lateinit var binding: HostFragmentManualBinding

    /**
     * Holds the SceneManager subscription; it is replaced in initObserve and disposed only in
     * onDestroy, not when the view is destroyed.
     */
    private var sceneDisposable: Disposable? = null

    private val viewModel: AiViewModel by activityViewModels()

    /**
     * As a fragment field, the same adapter instance is reused when the view is recreated.
     */
    private val manualAdapter: ManualAIAdapter by lazy {
        ManualAIAdapter()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = HostFragmentManualBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initObserve()
    }

    private fun initView() {
        manualAdapter.run {
            // 添加条目子控件点击事件，防抖
            addChildClickViewIds(R.id.btn_run)

            itemClickWithDebounce { adapter, _, position ->
                if (position in 0 until adapter.data.size) {
                    val bean = adapter.data[position] as? SceneSummary
                    val familyId = FamilyManager.currentFamily.value?.id
                    // Nothing happens when no family is selected or the item is not a
                    // SceneSummary.
                    if (bean != null && familyId != null) {
                        // context is null once the fragment is detached, so the editor is not
                        // launched then.
                        this@FragmentManual.context?.let { cxt ->
                            startActivity(
                                FlutterEntry.buildManualSceneIntent(
                                    cxt,
                                    familyId,
                                    bean.sceneSubId
                                )
                            )
                            MobclickAgent.onEventObject(
                                this@FragmentManual.context,
                                "scene_oneClick_edit",
                                mapOf("eid" to bean.sceneSubId, "ename" to bean.title)
                            )
                        }
                    }
                }
            }

            // 条目子空间点击事件
            itemChildClickWithDebounce { adapter, view, position ->
                if (position in 0 until adapter.data.size) {
                    val bean = adapter.data[position] as? SceneSummary
                    val familyId = FamilyManager.currentFamily.value?.id
                    // 如果点击的是执行按钮，执行场景
                    if (view.id == R.id.btn_run && bean != null && familyId != null) {
                        // No result of starting the scene is handled in this fragment.
                        viewModel.startScene(familyId, bean.sceneSubId)
                        MobclickAgent.onEventObject(
                            this@FragmentManual.context,
                            "scene_oneClick_exec",
                            mapOf("eid" to bean.sceneSubId, "ename" to bean.title)
                        )
                    }
                }
            }
        }

        binding.rv.adapter = manualAdapter
    }

    private fun initObserve() {
        viewModel.manualList.observe(viewLifecycleOwner) {
            // Replaces the whole list on each emission; viewLifecycleOwner stops delivery once the
            // view is destroyed.
            manualAdapter.setNewInstance(it)
        }

        // 监听场景的变化
        sceneDisposable?.dispose()
        // The old subscription is disposed first because onViewCreated runs again when the view is
        // recreated, and each run would otherwise add another live listener.
        sceneDisposable = SceneManager.listen().observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val matchIndex =
                    manualAdapter.data.indexOfFirst { bean -> bean.sceneSubId == it.sceneSubId }
                // indexOfFirst gives -1 when the changed scene is not in the list, so such events
                // are ignored.
                if (matchIndex > -1) {
                    // A non-null payload sends the rebind through the payload-aware bind path for
                    // that row only; e.g. a change to the scene at index 3 rebinds just row 3.
                    manualAdapter.notifyItemChanged(matchIndex, 0)
                }
            }, L::exception)
    }

    /**
     * The BaseFragment visibility callbacks are left empty here.
     */
    override fun onFirstVisible() {

    }

    override fun onVisibleFromCache() {

    }

    override fun onHidden() {

    }

    override fun onDestroy() {
        // Ends the SceneManager listener once the fragment itself is destroyed.
        sceneDisposable?.dispose()
        super.onDestroy()
    }

}
