/*
 * Shows a looping, manually swiped banner of automation scene templates from the activity-scoped
 * AiViewModel, plus a button that opens the current family's scene list. onCreateView resets the
 * first-load flags, then onViewCreated builds the banner before observing, so the first emitted
 * list fills it and later lists are ignored until a new view is made. A page click reads shownList
 * to find the template, opens it for the current family and logs an analytics event.
 */
package com.netease.intelligent.host.modules.homeV5.ui.scene

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.netease.intelligent.base.framework.base.BaseFragment
import com.netease.intelligent.base.util.clickWithDebounce
import com.netease.intelligent.base.util.getDp
import com.netease.intelligent.host.databinding.HostFragmentAutoBinding
import com.netease.intelligent.host.modules.homeV5.adapter.AutoAIAdapter
import com.netease.intelligent.host.util.pageClickWithDebounce
import com.netease.intelligent.hybrid.flutter.FlutterEntry
import com.netease.intelligent.kernel.store.entry.scene.SceneTmpl
import com.netease.intelligent.kernel.store.family.FamilyManager
import com.umeng.analytics.MobclickAgent

class FragmentAuto : BaseFragment() {
    /**
     * Set after the banner gets its first list; a new view starts over with an empty banner.
     */
    private var hasInit = false

    /**
     * The list the banner currently shows; null until the banner gets its first list.
     */
    private var shownList: List<SceneTmpl>? = null
    private lateinit var binding: HostFragmentAutoBinding
    /**
     * Scoped to the hosting activity, so the template list is shared with other fragments of that
     * activity.
     */
    internal val viewModel by activityViewModels<AiViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = HostFragmentAutoBinding.inflate(inflater)
        // Both flags are reset here because the fragment can outlive its view; otherwise a
        // recreated view would skip every emission and keep an empty banner.
        hasInit = false
        shownList = null
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initObserve()
    }

    private fun initView() {
        //banner
        val adapter = AutoAIAdapter()
        binding.banner.apply {
            setAutoPlay(false)
            setCanLoop(true)
            //设置指示器是否可见
            setIndicatorVisibility(View.GONE)
            setLifecycleRegistry(lifecycle)
            //设置数据
            setAdapter(adapter)
            setPageMargin(5.getDp())
            setRevealWidth(52.getDp())
            setPageStyle(8, 0.8f)
            pageClickWithDebounce { _, position ->
                val list = shownList
                // Ignores clicks that arrive before any list is shown or whose position falls
                // outside it.
                if (list != null && position in list.indices) {
                    val item = list[position]
                    val familyId = FamilyManager.currentFamily.value?.id
                    // Without a current family no page opens, but the analytics event below is
                    // still sent.
                    val intent = if (familyId == null) null
                    else {
                        FlutterEntry.buildAutoSceneIntent(context, familyId, item.sceneTmplId)
                    }
                    if (intent != null) {
                        startActivity(intent)
                    }
                    MobclickAgent.onEventObject(
                        context,
                        "scene_auto_viewTpl",
                        mapOf(
                            "eid" to item.sceneTmplId,
                            "ename" to item.title
                        )
                    )
                }
            }

            create()
        }
        binding.btnScene.clickWithDebounce {
            // If there is no context or no current family, the click does nothing.
            val ctx = context ?: return@clickWithDebounce
            val familyId = FamilyManager.currentFamily.value?.id ?: return@clickWithDebounce
            val intent = FlutterEntry.buildFamilyScenesIntent(ctx, familyId)
            ctx.startActivity(intent)
        }

    }

    private fun initObserve() {
        // Only the first emitted list is pushed into the banner
        viewModel.autoTmplList.observe(viewLifecycleOwner) {
            // For example, a first list of 3 templates fills the banner and a later list of 5 is
            // dropped, so shownList keeps matching the pages that are shown.
            if (!hasInit) {
                binding.banner.refreshData(it)
                shownList = it
                hasInit = true
            }
        }
    }


    /**
     * Left empty, so showing or hiding the fragment never reloads the banner.
     */
    override fun onVisibleFromCache() {

    }

    override fun onHidden() {

    }

    override fun onFirstVisible() {

    }

}
