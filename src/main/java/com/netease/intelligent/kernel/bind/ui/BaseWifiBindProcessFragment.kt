/*
 * Builds a column of bind-step rows, one for each Status whose value lies between the min and max
 * passed in the arguments, and restyles them whenever curStatus changes. onCreateView inflates the
 * subclass layout and finds the title and step container. It then calls init, which creates an
 * icon-and-text row per step and stores those views in each Step. Setting curStatus runs
 * updateView on the UI thread, which checks off earlier steps, animates the current one and hides
 * the icons of later ones. INITIALIZING swaps the list for a single title.
 */
package com.netease.intelligent.kernel.bind.ui

import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.netease.intelligent.base.framework.base.BaseFragment
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.kernel.R

/**
 * Base fragment for the Wifi bind process. Shows a title and the list of bind steps
 * between the min and max status passed in the arguments.
 */
abstract class BaseWifiBindProcessFragment : BaseFragment() {

    companion object {
        const val KEY_MAX_STATUS = "keyMaxStatus"
        const val KEY_MIN_STATUS = "keyMinStatus"
    }

    /**
     * Steps are compared by value, not by declaration order. A step is done when its value is
     * below the current one. INITIALIZING has no row and hides the list instead.
     */
    enum class Status(val value: Int) {
        CONNECTING(0),  //连接设备
        NETWORK_SETTING(2), // 配置网络
        BINDING(3),   // 设备绑定
        INITIALIZING(100) // 正在初始化
    }

    data class Step(
        var status: Status,
        var textRes: Int,
        var icon: ImageView? = null,
        var textView: TextView? = null,
    )

    /**
     * Without arguments the range is 0 to 3, so all three steps appear. With min 2 and max 3, only
     * network setting and binding get rows.
     */
    private val maxStatus by lazy { arguments?.getInt(KEY_MAX_STATUS, Status.BINDING.value) ?: Status.BINDING.value }
    private val minStatus by lazy { arguments?.getInt(KEY_MIN_STATUS, Status.CONNECTING.value) ?: Status.CONNECTING.value }

    internal lateinit var title: TextView
    private var stepWrapper: LinearLayout? = null
    private val steps: MutableList<Step> = mutableListOf()

    /**
     * Resolved on first use, which needs the fragment to be attached, because resources come from
     * its context.
     */
    private val stepColorCur: Int by lazy { resources.getColor(R.color.txt_1) }
    private val stepColorNext: Int by lazy { resources.getColor(R.color.txt_3) }

    internal var curStatus: Status? = null
        set(value) {
            field = value
            // With no activity the value is still stored, and the updateView call at the end of
            // init applies it later.
            val activity = activity ?: return
            // Lets callers set the status from any thread, since updateView touches views.
            activity.runOnUiThread {
                updateView()
            }
        }

    override fun onVisibleFromCache() {
    }

    override fun onFirstVisible() {
    }

    override fun onHidden() {
    }

    abstract fun getLayoutRes(): Int
    abstract fun setProgress(progress: Int?)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(getLayoutRes(), container, false)
            .apply {
                title = findViewById(R.id.tv_content)
                stepWrapper = findViewById(R.id.kernel_step_wrapper)
            }

        // Must run after title and stepWrapper are assigned, because init builds rows into the
        // container and updateView writes to the title.
        init()
        return view
    }

    open fun init() {
        // If the layout has no step container, no steps are created at all.
        stepWrapper?.apply {
            // Each status gets a row only when min <= value <= max, and the checks run in a fixed
            // order, so rows appear as connecting, network setting, binding.
            if (minStatus <= Status.CONNECTING.value && maxStatus >= Status.CONNECTING.value) {
                steps.add(Step(Status.CONNECTING, R.string.kernel_bind_process_connecting))
            }
            if (minStatus <= Status.NETWORK_SETTING.value && maxStatus >= Status.NETWORK_SETTING.value) {
                steps.add(Step(Status.NETWORK_SETTING, R.string.kernel_bind_process_setting))
            }
            if (minStatus <= Status.BINDING.value && maxStatus >= Status.BINDING.value) {
                steps.add(Step(Status.BINDING, R.string.kernel_bind_process_binding))
            }
            steps.forEach {
                // This local stepWrapper is the horizontal row and shadows the field. The addView
                // at the end of the loop uses the apply receiver, which is the outer container.
                val stepWrapper = LinearLayout(activity!!).apply {
                    gravity = Gravity.CENTER
                    orientation = LinearLayout.HORIZONTAL
                }

                val wlp =
                    LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                        topMargin = UIUtils.dip2px(10)
                    }

                val icon = ImageView(activity!!)
                val ilp = LinearLayout.LayoutParams(
                    UIUtils.dip2px(15),
                    UIUtils.dip2px(15)
                ).apply {
                    marginEnd = UIUtils.dip2px(5)
                }

                val subTitle = TextView(activity!!).apply {
                    setText(it.textRes)
                    textSize = 14F
                    // Rows start in the upcoming-step colour until updateView styles them.
                    setTextColor(stepColorNext)
                }
                it.icon = icon
                it.textView = subTitle

                stepWrapper.addView(icon, ilp)
                stepWrapper.addView(subTitle)
                addView(stepWrapper, wlp)
            }

            updateView()
        }
    }

    private fun updateView() {
        curStatus?.let {
            if (it == Status.INITIALIZING) {
                title.setText(R.string.kernel_bind_process_initializing)
                // The title must already be assigned here, which onCreateView guarantees before
                // init calls this method.
                stepWrapper?.visibility = View.GONE
            } else {
                title.setText(R.string.kernel_bind_process_title)
                stepWrapper?.visibility = View.VISIBLE
                // Any running animation is stopped first, so only the current step's loading icon
                // keeps animating.
                steps.forEach { step ->
                    step.icon?.drawable?.let { drawable ->
                        if (drawable is Animatable) {
                            drawable.stop()
                        }
                    }

                    when {
                        // Example with current BINDING (3): CONNECTING (0) and NETWORK_SETTING (2)
                        // get the checked icon, and BINDING gets the loading icon.
                        step.status.value == it.value -> {
                            step.icon?.visibility = View.VISIBLE
                            step.icon?.setImageResource(R.drawable.kernel_bind_step_loading)
                            step.icon?.drawable?.let { drawable ->
                                if (drawable is Animatable) {
                                    drawable.start()
                                }
                            }
                            step.textView?.setTextColor(stepColorCur)
                        }
                        step.status.value < it.value -> {
                            step.icon?.visibility = View.VISIBLE
                            step.icon?.setImageResource(R.drawable.ic_circle_checked)
                            step.textView?.setTextColor(stepColorCur)
                        }
                        else -> {
                            // INVISIBLE rather than GONE keeps the 15dp icon space, so the texts
                            // of all rows stay aligned.
                            step.icon?.visibility = View.INVISIBLE
                            step.textView?.setTextColor(stepColorNext)
                        }
                    }
                }
            }
        }
    }
}
