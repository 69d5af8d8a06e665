/*
 * A four-level selector that inflates a shared layout into this FrameLayout and wires each of the
 * four icons to one click handler. It then calls an open init hook for subclasses. A tap stores
 * the level, redraws the selection through updateLevel and only then calls the listener, so the
 * listener sees the view already updated. Callers can also set the level without a callback, or
 * push work mode and dust-box or mop values. Those values go straight to open update methods,
 * which subclasses override to change the view.
 */
package com.netease.intelligent.sweeper.modules.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.model.WorkModeEnum

abstract class AbstractSeekBar : FrameLayout {

    /**
     * The levels run from off to strongest. updateLevel has one branch per constant, so a new
     * constant needs its own branch there to show as selected.
     */
    enum class PowerWaterLevel {
        Close,
        Low,
        Middle,
        High,
    }

    /**
     * These delegates find views by id in this view. They are first read in init, after
     * sweeper_seek_bar has been inflated into this view.
     */
    protected val mTitileTV: TextView by bindView(R.id.tv_title)
    protected val mDescTV: TextView by bindView(R.id.tv_desc)
    protected val mCloseIV: ImageView by bindView(R.id.iv_close)
    protected val mCloseTV: TextView by bindView(R.id.tv_close)
    protected val mLowIV: ImageView by bindView(R.id.iv_low)
    protected val mLowTV: TextView by bindView(R.id.tv_low)
    protected val mMiddleIV: ImageView by bindView(R.id.iv_middle)
    protected val mMiddleTV: TextView by bindView(R.id.tv_middle)
    protected val mHighIV: ImageView by bindView(R.id.iv_high)
    protected val mHighTV: TextView by bindView(R.id.tv_high)
    protected val mCoverView: View by bindView(R.id.view_cover)

    /**
     * This is null until a tap or setPowerWaterLevel sets a level, and getPowerWaterLevel returns
     * it as is.
     */
    private var mLevel: PowerWaterLevel? = null
    /**
     * Only one listener is kept, and setting another replaces it.
     */
    private var mListener: ((PowerWaterLevel) -> Unit)? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs, defStyleAttr)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        View.inflate(context, R.layout.sweeper_seek_bar, this)

        // All four icons share this handler. It updates the selection first, then calls the
        // listener if one is set.
        val clickFunction: (PowerWaterLevel) -> Unit = {
            this.setPowerWaterLevel(it)
            mListener?.invoke(it)
        }

        mCloseIV.setOnClickListener {
            clickFunction(PowerWaterLevel.Close)
        }
        mLowIV.setOnClickListener {
            clickFunction(PowerWaterLevel.Low)
        }
        mMiddleIV.setOnClickListener {
            clickFunction(PowerWaterLevel.Middle)
        }
        mHighIV.setOnClickListener {
            clickFunction(PowerWaterLevel.High)
        }

        // Setting any click listener makes the cover clickable, so it takes the taps that land on
        // it.
        mCoverView.setOnClickListener {
            // 防止穿透
        }

        // This runs after every listener is wired, so overrides can use every bound view. It runs
        // inside the superclass constructor, before subclass property initializers have run.
        init()
    }

    open fun init() {

    }

    fun setWorkMode(workMode: WorkModeEnum?) {
        updateWorkMode(workMode)
    }

    /**
     * This does not call the listener, so setting a level from code is not reported as a user
     * choice.
     */
    fun setPowerWaterLevel(level: PowerWaterLevel) {
        mLevel = level
        updateLevel(level)
    }

    fun getPowerWaterLevel(): PowerWaterLevel? {
        return mLevel
    }

    fun setPowerWaterListener(listener: (PowerWaterLevel) -> Unit) {
        this.mListener = listener
    }

    /**
     * Both values, nulls included, go unchanged to updateBoxAndMop.
     */
    fun setBoxAndMop(dustBox: Int?, mopType: Int?) {
        updateBoxAndMop(dustBox, mopType)
    }

    open fun updateWorkMode(workMode: WorkModeEnum?) {

    }

    /**
     * This marks the icon and label of the given level as selected and clears the other three. For
     * example, Middle selects mMiddleIV and mMiddleTV and unselects the Close, Low and High pairs.
     */
    open fun updateLevel(level: PowerWaterLevel) {
        when (level) {
            PowerWaterLevel.Close -> {
                mCloseIV.isSelected = true
                mCloseTV.isSelected = true
                mLowIV.isSelected = false
                mLowTV.isSelected = false
                mMiddleIV.isSelected = false
                mMiddleTV.isSelected = false
                mHighIV.isSelected = false
                mHighTV.isSelected = false
            }
            PowerWaterLevel.Low -> {
                mCloseIV.isSelected = false
                mCloseTV.isSelected = false
                mLowIV.isSelected = true
                mLowTV.isSelected = true
                mMiddleIV.isSelected = false
                mMiddleTV.isSelected = false
                mHighIV.isSelected = false
                mHighTV.isSelected = false
            }
            PowerWaterLevel.Middle -> {
                mCloseIV.isSelected = false
                mCloseTV.isSelected = false
                mLowIV.isSelected = false
                mLowTV.isSelected = false
                mMiddleIV.isSelected = true
                mMiddleTV.isSelected = true
                mHighIV.isSelected = false
                mHighTV.isSelected = false
            }
            PowerWaterLevel.High -> {
                mCloseIV.isSelected = false
                mCloseTV.isSelected = false
                mLowIV.isSelected = false
                mLowTV.isSelected = false
                mMiddleIV.isSelected = false
                mMiddleTV.isSelected = false
                mHighIV.isSelected = true
                mHighTV.isSelected = true
            }
        }
    }

    open fun updateBoxAndMop(dustBox: Int?, mopType: Int?) {

    }

}
