/*
 * Shows nine body-type images for a measurement and highlights the one matching the body level
 * passed in the launching intent. buildIntent packs the level, a description and a sex code into
 * extras, and onCreate reads them back lazily. onCreate marks the matching label row as selected,
 * then picks each image's normal or highlighted resource from that level's resource list for the
 * given sex.
 */
package com.netease.intelligent.scales.modules.measure

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.modules.measure.standard.BodyStandardParser

class MeasureResultBodyActivity : BaseActivity() {
    /**
     * Filled in onCreate in display order, so position i holds the image for the body level whose
     * selectIndex is i.
     */
    val cacheViews = ArrayList<ImageView>()

    val descTV: TextView by bindView(R.id.tv_desc)

    val bodyLevel: BodyStandardParser.BodyLevel? by lazy {
        intent.getSerializableExtra("bodyLevel") as BodyStandardParser.BodyLevel?
    }

    val desc: String? by lazy {
        intent.getStringExtra("desc")
    }

    /**
     * Falls back to 0 when the extra is absent.
     */
    val sex: Int by lazy {
        intent.getIntExtra(SEX, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_measure_result_body)

        descTV.text = desc
        cacheViews.add(findViewById(R.id.scales_body1))
        cacheViews.add(findViewById(R.id.scales_body2))
        cacheViews.add(findViewById(R.id.scales_body3))
        cacheViews.add(findViewById(R.id.scales_body4))
        cacheViews.add(findViewById(R.id.scales_body5))
        cacheViews.add(findViewById(R.id.scales_body6))
        cacheViews.add(findViewById(R.id.scales_body7))
        cacheViews.add(findViewById(R.id.scales_body8))
        cacheViews.add(findViewById(R.id.scales_body9))

        // -1 matches no index, so with a null or unlisted level every image keeps its normal
        // resource.
        var selectIndex: Int? = -1
        bodyLevel?.let {
            // Each listed level sets both the image index and the selected state of its label row.
            // For example, StandardBody gives index 4, so cacheViews[4] gets its highlighted
            // resource.
            when(it){
                BodyStandardParser.BodyLevel.MaskedObesity -> {
                    selectIndex = 0
                    findViewById<View>(R.id.ll_masked_obesity).isSelected = true}
                BodyStandardParser.BodyLevel.SlightlyFat -> {
                    selectIndex = 1
                    findViewById<View>(R.id.ll_slightly_fat).isSelected = true}
                BodyStandardParser.BodyLevel.StrongSlightlyFat -> {
                    selectIndex = 2
                    findViewById<View>(R.id.ll_strong_slightly_fat).isSelected = true}
                BodyStandardParser.BodyLevel.LackMuscle -> {
                    selectIndex = 3
                    findViewById<View>(R.id.ll_lack_muscle).isSelected = true}
                BodyStandardParser.BodyLevel.StandardBody -> {
                    selectIndex = 4
                    findViewById<View>(R.id.ll_standard_body).isSelected = true}
                BodyStandardParser.BodyLevel.StandardMuscle -> {
                    selectIndex = 5
                    findViewById<View>(R.id.ll_standard_muscle).isSelected = true}
                BodyStandardParser.BodyLevel.Thinnish -> {
                    selectIndex = 6
                    findViewById<View>(R.id.ll_thinnish).isSelected = true}
                BodyStandardParser.BodyLevel.LeanMuscle -> {
                    selectIndex = 7
                    findViewById<View>(R.id.ll_lean_muscle).isSelected = true}
                BodyStandardParser.BodyLevel.FitnessMuscle -> {
                    selectIndex = 8
                    findViewById<View>(R.id.ll_fitness_muscle).isSelected = true}
                else -> {
                    Unit
                }
            }
        }

        // Loops over the enum values in declaration order, except the last one, so value i is
        // drawn into cacheViews[i]. The number of values iterated must not exceed the nine cached
        // views.
        BodyStandardParser.BodyLevel.values().apply {
            for (i in 0 until size.dec()) {
                handleClick(i, this[i].getResArray(sex),selectIndex)
            }
        }
    }

    /**
     * resArray holds the normal image at 0 and the highlighted one at 1, so it needs at least two
     * entries.
     */
    private fun handleClick(index: Int, resArray: ArrayList<Int>,selectIndex: Int?) {
        val iv = cacheViews[index]
        if(selectIndex==null ||  index != selectIndex){
            iv.setImageDrawable(resources.getDrawable(resArray[0]))
        }else{
            iv.setImageDrawable(resources.getDrawable(resArray[1]))
        }
    }

    companion object {
        const val SEX = "SEX"

        /**
         * The extra keys must match the lazy readers above. The level goes in as a Serializable
         * extra.
         */
        fun buildIntent(context: Context, level: BodyStandardParser.BodyLevel?, desc: String,sex:Int?): Intent {
            val i = Intent(context, MeasureResultBodyActivity::class.java)
            i.putExtra("bodyLevel", level)
            i.putExtra("desc", desc)
            i.putExtra(SEX,sex)
            return i
        }
    }
}
