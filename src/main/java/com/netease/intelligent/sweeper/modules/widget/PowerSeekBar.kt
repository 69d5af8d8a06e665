/*
 * Specializes AbstractSeekBar for suction power. It fills the shared title and the four level
 * icons and labels with power resources. On each level change it lets the base class act first,
 * then shows the matching description.
 */
package com.netease.intelligent.sweeper.modules.widget

import android.content.Context
import android.util.AttributeSet
import com.netease.intelligent.sweeper.R

class PowerSeekBar : AbstractSeekBar {
    
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Overrides the base hook to supply power-specific text and images for the Close, Low, Middle
     * and High positions.
     */
    override fun init() {
        mTitileTV.setText(R.string.sweeper_power_water_control_power)
        mCloseIV.setImageResource(R.drawable.sweeper_power_close)
        mCloseTV.setText(R.string.sweeper_power_water_control_power_close)
        mLowIV.setImageResource(R.drawable.sweeper_power_low)
        mLowTV.setText(R.string.sweeper_power_water_control_power_weak)
        mMiddleIV.setImageResource(R.drawable.sweeper_power_middle)
        mMiddleTV.setText(R.string.sweeper_power_water_control_power_normal)
        mHighIV.setImageResource(R.drawable.sweeper_power_high)
        mHighTV.setText(R.string.sweeper_power_water_control_power_strong)
    }

    override fun updateLevel(level: AbstractSeekBar.PowerWaterLevel) {
        // The base class handles the level before the description text is replaced.
        super.updateLevel(level)

        // The when is an expression with no else branch, so a new PowerWaterLevel value stops this
        // compiling until it gets a description.
        val desc = when (level) {
            AbstractSeekBar.PowerWaterLevel.Close -> {
                R.string.sweeper_power_water_control_power_close_desc
            }
            AbstractSeekBar.PowerWaterLevel.Low -> {
                R.string.sweeper_power_water_control_power_weak_desc
            }
            AbstractSeekBar.PowerWaterLevel.Middle -> {
                R.string.sweeper_power_water_control_power_normal_desc
            }
            AbstractSeekBar.PowerWaterLevel.High -> {
                R.string.sweeper_power_water_control_power_strong_desc
            }
        }

        mDescTV.setText(desc)
    }
}
