/*
 * A water-flow seek bar: init puts the water title, icons and labels into the four level slots,
 * updateLevel adds the text that describes the chosen level, and updateBoxAndMop covers the
 * control when no mop is reported. The description view is shared by both update paths, so
 * whichever runs last decides its text.
 */
package com.netease.intelligent.sweeper.modules.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.model.MopTypeEnum

class WaterSeekBar : AbstractSeekBar {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun init() {
        mTitileTV.setText(R.string.sweeper_power_water_control_water)
        mCloseIV.setImageResource(R.drawable.sweeper_water_close)
        mCloseTV.setText(R.string.sweeper_power_water_control_water_close)
        mLowIV.setImageResource(R.drawable.sweeper_water_low)
        mLowTV.setText(R.string.sweeper_power_water_control_water_low)
        mMiddleIV.setImageResource(R.drawable.sweeper_water_middle)
        mMiddleTV.setText(R.string.sweeper_power_water_control_water_middle)
        mHighIV.setImageResource(R.drawable.sweeper_water_high)
        mHighTV.setText(R.string.sweeper_power_water_control_water_high)
    }

    /**
     * The base handling runs first, and then the description is set for the level. The when has no
     * else branch, so it must cover all four levels; a new level would need a text here.
     */
    override fun updateLevel(level: PowerWaterLevel) {
        super.updateLevel(level)
        mDescTV.setText(when (level) {
            PowerWaterLevel.Close -> R.string.sweeper_power_water_control_water_close_desc
            PowerWaterLevel.Low -> R.string.sweeper_power_water_control_water_low_desc
            PowerWaterLevel.Middle -> R.string.sweeper_power_water_control_water_middle_desc
            PowerWaterLevel.High -> R.string.sweeper_power_water_control_water_high_desc
        })
    }

    /**
     * Only mopType decides the state here; dustBox is not read.
     */
    override fun updateBoxAndMop(dustBox: Int?, mopType: Int?) {
        if (mopType != MopTypeEnum.Uninstalled.value) {
            mCoverView.visibility = View.GONE
        } else {
            // With no mop, the cover is shown and the no-water-box text replaces the level
            // description until updateLevel runs again.
            mCoverView.visibility = View.VISIBLE
            mDescTV.setText(R.string.sweeper_power_water_control_no_water_box_desc)
        }
    }

}
