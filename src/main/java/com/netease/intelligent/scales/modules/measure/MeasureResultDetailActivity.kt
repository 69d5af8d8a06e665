/*
 * Shows the detail screen for one measured indicator. buildIntent packs the title, value, unit,
 * level, critical values, range, description and flags into Intent extras. The activity reads each
 * extra back lazily from its own intent. onCreate calls updateView once, which colors the value by
 * display level and then shows either a dial with a horizontal scale (a marker plus one labelled
 * divider per critical value) or placeholder views. The same relative-position calculation places
 * the marker and every divider, and a history menu item opens the trend screen for the indicator
 * tag.
 */
package com.netease.intelligent.scales.modules.measure

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.widget.DialProgressBar
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.modules.measure.standard.StandardParser
import com.netease.intelligent.scales.modules.measure.widget.GradientLineView
import java.io.Serializable
import java.text.DecimalFormat

/**
 * 测量结果指标详情
 * 仅当 isStandard 且 level、criticalValues、range 都不为 null 时显示进度环和分级刻度
 */
class MeasureResultDetailActivity : BaseActivity() {

    private val mValuePB : DialProgressBar by bindView(R.id.dpb_progress)
    private val mValueTV : TextView by bindView(R.id.tv_value)
    private val mValueUnitTV : TextView by bindView(R.id.tv_value_unit)
    private val mScoreCL : ConstraintLayout by bindView(R.id.cl_score)
    private val mScorePB : GradientLineView by bindView(R.id.view_progress)
    private val mMarkView : View by bindView(R.id.view_mark)
    private val mScoreTV : TextView by bindView(R.id.tv_score)
    private val mDivideLowView : View by bindView(R.id.view_divide_low)
    private val mDivideHighView : View by bindView(R.id.view_divide_high)
    private val mDescTV : TextView by bindView(R.id.tv_desc)
    private val mNoProgressIV : ImageView by bindView(R.id.iv_no_progress)
    private val mNoLevelTV : TextView by bindView(R.id.tv_no_level)

    /**
     * Each extra is read on first access using the same keys that buildIntent writes; a missing
     * value reads as 0f and missing booleans read as false.
     */
    private val mTitle : String? by lazy { intent.getStringExtra("title") }
    private val mValue : Float by lazy { intent.getFloatExtra("value", 0f) }
    private val mUnit : String? by lazy { intent.getStringExtra("unit") }
    private val mLevel : StandardParser.Level? by lazy { intent.getSerializableExtra("level") as StandardParser.Level? }
    /**
     * A serialized Array<Float> comes back as an untyped array, so each element is cast to Float
     * and the array rebuilt; a non-Float element throws ClassCastException, and a missing extra
     * gives null.
     */
    private val mCriticalValues : Array<Float>? by lazy { (intent.getSerializableExtra("criticalValues") as Array<*>?)?.map { it as Float }?.toTypedArray() }
    private val mRange : Array<Float>? by lazy { (intent.getSerializableExtra("range") as Array<*>?)?.map { it as Float }?.toTypedArray() }
    private val mDesc : String? by lazy { intent.getStringExtra("desc") }
    private val mIsStandard : Boolean by lazy { intent.getBooleanExtra("isStandard", false) }
    private val isFineHigherNormal : Boolean by lazy { intent.getBooleanExtra("isFineHigherNormal", false) }
    /**
     * Keeps at most one fractional digit and drops a trailing zero: 18.5 formats as "18.5" and
     * 24.0 as "24".
     */
    private val mDecimalFormat = DecimalFormat("#.#")
    /**
     * This preformatted text is what the screen displays, while mValue only drives the dial
     * progress and the marker position.
     */
    private val showValue : String? by lazy { intent.getStringExtra("showValue") }
    /**
     * The indicator tag; when it is null or blank the history menu item is hidden.
     */
    private val tagIndex : String? by lazy { intent.getStringExtra(TAG) }

    companion object {
        const val TAG = "INDEX_TAG" //指标的tag

        fun buildIntent(context: Context,
                        title: String,
                        value: Float,
                        unit: String,
                        level: StandardParser.Level?,
                        criticalValues: Array<Float>?,
                        range: Array<Float>?,  //进度的取值范围 [最小值, 最大值]
                        desc: String,
                        isStandard : Boolean,
                        index: String?,
                        fineHigherNormal : Boolean?,
                        showValue: String?): Intent {
            // These keys must stay in step with the lazy readers above, or the detail screen
            // silently falls back to defaults.
            val intent = Intent(context, MeasureResultDetailActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("value", value)
            intent.putExtra("unit", unit)
            intent.putExtra("level", level as Serializable?)
            intent.putExtra("criticalValues", criticalValues as Serializable?)
            intent.putExtra("range", range as Serializable?)
            intent.putExtra("desc", desc)
            intent.putExtra("isStandard", isStandard)
            // The nullable flag is stored as a boxed value, so a null flag reads back as false
            // through getBooleanExtra.
            intent.putExtra("isFineHigherNormal", fineHigherNormal as Serializable?)
            intent.putExtra("showValue", showValue)
            intent.putExtra(TAG, index)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_measure_result_detail)
        init()
        // updateView runs only here, so the divider views it adds to mScoreCL are added once per
        // activity instance.
        updateView(mTitle, mValue, mLevel, mCriticalValues, mRange)
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.scales_measure_result_detail, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.menu_history)?.isVisible = !tagIndex.isNullOrBlank()
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId) {

            R.id.menu_history -> {
                // tagIndex is non-blank here, because onPrepareOptionsMenu shows this item only in
                // that case.
                startActivity(ScalesMeasureTrendActivity.buildIntent(this, tagIndex))
            }

            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun updateView(title: String?, value: Float, level: StandardParser.Level?, criticalValues: Array<Float>?, valueRange: Array<Float>?) {
        supportActionBar?.title = title

        // bind value
        mValueTV.text = showValue
        mValueUnitTV.text = mUnit

        // bind level value
        val levelColor = getLevelColor(level?.displayLevel)
        mValueTV.setTextColor(levelColor)
        mValueUnitTV.setTextColor(levelColor)
        val bgDrawable = resources.getDrawable(R.drawable.measure_result_score_bg)
        mScoreTV.background = UIUtils.tintDrawable(bgDrawable, levelColor)

        // bind detail view
        if (!mIsStandard) {
            mValuePB.visibility = View.INVISIBLE
            mNoProgressIV.visibility = View.VISIBLE
            mScoreCL.visibility = View.GONE
            mNoLevelTV.visibility = View.GONE
        } else if (level != null && criticalValues != null && valueRange != null) {
            mValuePB.visibility = View.VISIBLE
            // The dial works in tenths. For example, range [10, 40] gives a max of 300, and value
            // 18.5 gives a progress of 85.
            mValuePB.setMax(((valueRange[1] - valueRange[0]) * 10).toInt())
            mValuePB.progress = ((value - valueRange[0]) * 10).toInt()
            mNoProgressIV.visibility = View.INVISIBLE
            mScoreCL.visibility = View.VISIBLE
            mScoreTV.text = level.title
            // Each critical value gets a 1dp by 30dp divider placed along the bar and a numeric
            // label centered below it.
            criticalValues.forEach {
                val divideView = getDivideView(it, valueRange)
                val divideTitleView = getDivideTitleView(it, valueRange, divideView)
                mScoreCL.addView(divideView)
                mScoreCL.addView(divideTitleView)
            }
            (mMarkView.layoutParams as ConstraintLayout.LayoutParams).horizontalBias = getDias(value, valueRange)
            mScoreCL.requestLayout()
            mNoLevelTV.visibility = View.GONE
        } else {
            mValuePB.visibility = View.INVISIBLE
            mNoProgressIV.visibility = View.VISIBLE
            mScoreCL.visibility = View.GONE
            mNoLevelTV.visibility = View.VISIBLE
        }
        mDescTV.text = mDesc
    }

    /**
     * 根据等级返回显示颜色
     */
    private fun getLevelColor(level: StandardParser.DisplayLevel?): Int {
        when(level) {
            StandardParser.DisplayLevel.Low -> return resources.getColor(R.color.scales_measure_low)
            StandardParser.DisplayLevel.Normal -> return resources.getColor(R.color.scales_measure_middle)
            // For indicators where higher is fine, High is painted with the normal color instead
            // of the high color.
            StandardParser.DisplayLevel.High -> return if (isFineHigherNormal) resources.getColor(R.color.scales_measure_middle) else resources.getColor(R.color.scales_measure_high)
            else -> return resources.getColor(R.color.txt_1)
        }
    }

    private fun getDivideView(value: Float, valueRange: Array<Float>): View {
        val view = View(this)
        // A generated id is needed because the label from getDivideTitleView constrains itself to
        // this view's id.
        view.id = View.generateViewId()
        view.setBackgroundResource(R.color.scales_detail_divider)
        // Constraining both start and end to mScorePB lets horizontalBias slide the divider across
        // the bar's width, where 0 is the left edge and 1 is the right.
        var params = ConstraintLayout.LayoutParams(UIUtils.dip2px(1), UIUtils.dip2px(30))
        params.endToEnd = mScorePB.id
        params.startToStart = mScorePB.id
        params.topToTop = mScorePB.id
        params.horizontalBias = getDias(value, valueRange)
        view.layoutParams = params
        return view
    }

    private fun getDivideTitleView(value: Float, valueRange: Array<Float>, divideView: View): View {
        val tv = TextView(this)
        tv.text = mDecimalFormat.format(value)
        tv.setTextColor(resources.getColor(R.color.txt_1))
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        val lp = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        // Tying start and end to the divider centers the label horizontally under it.
        lp.endToEnd = divideView.id
        lp.startToStart = divideView.id
        lp.topToBottom = divideView.id
        tv.layoutParams = lp
        return tv
    }

    /**
     * value 在取值范围内的相对位置, 限制在 [0, 1]
     */
    private fun getDias(value: Float, valueRange: Array<Float>) : Float {
        if (value < valueRange.get(0)) {
            return 0f
        } else if (value > valueRange.get(1)) {
            return 1f
        } else {
            // With range [10, 40], value 25 gives (25 - 10) / 30 = 0.5, while value 5 is caught
            // above and gives 0.
            return (value - valueRange.get(0)) / (valueRange.get(1) - valueRange.get(0))
        }
    }

    private fun init() {

    }
}
