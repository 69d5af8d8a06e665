/*
 * Shows the result of one scale measurement: a body score with a trend arrow against an earlier
 * reading, a body-type image, and the per-metric results split into a flagged group and a normal
 * group. The measurement record comes through a companion field that buildIntent sets and getData
 * takes out once. getData then looks up the user profile with an RxJava chain (focused device,
 * then user, and optionally the latest records) and hands everything to updateView on the main
 * thread. In the comparison path it also runs showTargetWeightDialog, which stores target-weight
 * progress in the user's JSON ext field and can share a dialog bitmap once permissions come back
 * through requestPermissionSuccessBack.
 */
package com.netease.intelligent.scales.modules.measure

import android.Manifest
import android.animation.ArgbEvaluator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import code.solution.widget.dialog.FlyDialog

import com.google.gson.reflect.TypeToken
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.util.PermissionsDialogs
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.util.withAlpha
import com.netease.intelligent.kernel.presenter.EquipDataPresenter
import com.netease.intelligent.kernel.presenter.EquipUserPresenter
import com.netease.intelligent.kernel.store.entry.EquipData
import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.kernel.vender.share.ShareUtil
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.config.ScalesConfig
import com.netease.intelligent.scales.dialog.AchieveTargetWeightDialog
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.scales.model.EquipUserExt
import com.netease.intelligent.scales.modules.home.utils.ScalesUtil
import com.netease.intelligent.scales.modules.measure.standard.BmiStandardParser
import com.netease.intelligent.scales.modules.measure.standard.BmrKcalStandardParser
import com.netease.intelligent.scales.modules.measure.standard.BodyAgeStandardParser
import com.netease.intelligent.scales.modules.measure.standard.BodyStandardParser
import com.netease.intelligent.scales.modules.measure.standard.BodyWaterStandardParser
import com.netease.intelligent.scales.modules.measure.standard.BoneWeightStandardParser
import com.netease.intelligent.scales.modules.measure.standard.FatLevelStandardParser
import com.netease.intelligent.scales.modules.measure.standard.FatRadioStandardParser
import com.netease.intelligent.scales.modules.measure.standard.FatWeightStandardParser
import com.netease.intelligent.scales.modules.measure.standard.MuscleStandardParser
import com.netease.intelligent.scales.modules.measure.standard.StandardParser
import com.netease.intelligent.scales.modules.measure.standard.WeightStandardParser
import com.netease.intelligent.scales.modules.measure.views.ScalesMeasureResultItem
import com.netease.intelligent.scales.modules.measure.views.ScalesMeasureResults
import com.netease.intelligent.scales.modules.share.health.HealthEvaluateActivity
import com.netease.intelligent.scales.util.ScalesManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.text.DecimalFormat

/**
 * Both onCreate and onNewIntent go through getData, so a relaunch that reaches an instance already
 * on top redraws it with the newly handed-over record.
 */
class MeasureResultActivity : BaseActivity() {
    companion object {
        // Handed over by buildIntent and consumed once in getData
        var equipData: EquipData? = null
        /**
         * The record is put in the companion instead of the Intent, so it is never parcelled. A
         * second buildIntent call before the activity reads the field replaces the first record.
         */
        fun buildIntent(context: Context, equipData: EquipData, compareWithFirst: Boolean): Intent {
            val intent = Intent(context, MeasureResultActivity::class.java)
            Companion.equipData = equipData

            intent.putExtra("compareWithFirst", compareWithFirst)
            // With SINGLE_TOP, an instance already at the top of the task gets onNewIntent instead
            // of a new instance being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            return intent
        }
    }

    private var mDownX: Float? = null
    private var mDownY: Float? = null
    private lateinit var mEquipData: EquipData
    private lateinit var mEquipUser: EquipUser
    private var mScrollRadio = 0f

    private val DIMEN_BLUR_SCROLL = UIUtils.dip2px(120)
    /**
     * Lazy, because resources can only be read once the activity is attached, which happens after
     * field initializers run.
     */
    private val COLOR_APP_BAR by lazy { resources.getColor(R.color.scales_measure_background) }
    private val COLOR_APP_BAR_TRANS by lazy { resources.getColor(R.color.scales_measure_background).withAlpha(0) }
    private val DIMEN_APP_BAR_ELEVATION = UIUtils.dip2px(8)
    private val ANIMATION_TIME = 600L
    private val ANIMATION_START_DELAY = 300L

    private val mBodyRes by bindView<ImageView>(this, R.id.scales_body_res)
    private val mBodyType by bindView<View>(this, R.id.scales_body_type)
    private val mScoreNum by bindView<AppCompatTextView>(this, R.id.scales_measure_score)
    private val mScoreUnit by bindView<AppCompatTextView>(this, R.id.scales_result_score_unit)
    private val mScoreBody by bindView<AppCompatTextView>(this, R.id.scales_measure_result_body)
    private val mMeasureType by bindView<AppCompatTextView>(this, R.id.scales_measure_result_measure_time)
    private val mMeasureCompare by bindView<AppCompatImageView>(this, R.id.scales_measure_result_arrow)

    private val mFirstResult by bindView<ScalesMeasureResults>(this, R.id.scales_first)
    private val mSecondResult by bindView<ScalesMeasureResults>(this, R.id.scales_second)
    private val questionView by bindView<ImageView>(this, R.id.scales_measure_question)

    /**
     * "#.0" keeps one decimal and drops a zero integer part, e.g. 72.46 gives "72.5" and 0.3 gives
     * ".3". "#" below rounds to a whole number.
     */
    private val mDecimalFormat = DecimalFormat("#.0")
    private val mNoDecimalFormat = DecimalFormat("#")
    private val mEvaluator = ArgbEvaluator()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.scales_activity_measure_result)
        initView()
        getData()
    }

    private fun initView() {
        mScoreNum.paint.isFakeBoldText = true
        mScoreUnit.paint.isFakeBoldText = true
    }


    /**
     * Calls getData again, which takes whatever record the latest buildIntent left in the
     * companion.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        getData()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.scales_measure_result, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * mEquipData is already set here, because Observable.just and doOnNext run on the calling
     * thread at subscribe time inside getData, before the menu can be used.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.menu_share -> {
                startActivity(HealthEvaluateActivity.buildIntent(this, mEquipData))
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Clearing the companion field right after reading it means each handed-over record is used
     * only once. With no record, the user sees a toast and the activity closes.
     */
    private fun getData() {
        val data = equipData
        equipData = null
        if (data == null) {
            UIUtils.showToast("数据错误!")
            finish()
            return
        }

        // Comparison path: after resolving the user it fetches that user's records and treats the
        // element at index 1, if there is one, as the earlier reading for the score arrow. With
        // fewer than two records, no arrow is drawn.
        if (intent.getBooleanExtra("compareWithFirst", false)) {
            Observable.just(data)
                    .doOnNext { mEquipData = it }
                    .flatMap {
                        ScalesManager.getFocusEquip()
                    }
                    .flatMap {
                        // Reading mEquipData here is possible only because doOnNext above has
                        // already assigned it.
                        EquipUserPresenter.getUserByUserProfileId(it.id, mEquipData.userProfileId)
                    }
                    .flatMap {
                        // mEquipUser is assigned inside the chain, before observeOn, so it is
                        // already set when the main-thread subscriber passes it to updateView and
                        // showTargetWeightDialog.
                        mEquipUser = it
                        return@flatMap EquipDataPresenter
                                .get(ScalesConfig.productId)
                                .getListEquipData(it.id, 0, 2)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // On error the stack trace is only printed and the layout stays as
                        // inflated.
                        updateView(data, if (it.size >= 2) it[1] else null, mEquipUser)
                        //体重达标
                        showTargetWeightDialog(data, mEquipUser)
                    }, { it.printStackTrace() })
        } else {
            // Plain path: no earlier record is fetched, so the arrow stays hidden and the
            // target-weight dialog is never checked.
            Observable.just(data)
                    .doOnNext { mEquipData = it }
                    .flatMap {
                        ScalesManager.getFocusEquip()
                    }
                    .flatMap {
                        EquipUserPresenter.getUserByUserProfileId(it.id, mEquipData.userProfileId)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        mEquipUser = it
                        updateView(data, null, it)
                    }, { it.printStackTrace() })
        }
    }

    /**
     * The title is set from the profile name before parsing. If the result JSON parses to null,
     * nothing else on the screen changes.
     */
    private fun updateView(equipData: EquipData, preEquipData: EquipData?, equipUser: EquipUser) {
        title = String.format(this.resources.getString(R.string.scales_measure_title), equipUser.userProfileRelation.target?.name)

        supportActionBar?.apply {
            title = String.format(this@MeasureResultActivity.resources.getString(R.string.scales_measure_title), equipUser.userProfileRelation.target?.name)
        }
        val mEquipDataResult: EquipDataResult? = GsonUtil.gson.fromJson<EquipDataResult>(equipData.result, object : TypeToken<EquipDataResult>() {}.type)
        mEquipDataResult?.apply {
            // The earlier result is parsed only to compare bodyScore for the arrow.
            val oldEquipDataResult: EquipDataResult? =
                    if (preEquipData != null)
                        GsonUtil.gson.fromJson<EquipDataResult>(preEquipData.result, object : TypeToken<EquipDataResult>() {}.type)
                    else
                        null
            val bodyParser = BodyStandardParser(equipUser)
            val bodyLevel = bodyParser.getLevel(mEquipDataResult)
            mScoreNum.text = bodyScore.toString()
            mScoreBody.text = bodyLevel?.title + getString(R.string.scales_title_activity_measure_result_body)
            mMeasureType.text = ScalesUtil.time2String(equipData.createTime, "yyyy/MM/dd HH:mm")

            // The arrow is hidden first so that equal scores, or a missing earlier result, leave
            // it hidden. For example, 82 against 78 shows the up arrow and 75 against 78 shows the
            // down arrow.
            mMeasureCompare.visibility = View.GONE
            if (oldEquipDataResult != null)
                if (bodyScore > oldEquipDataResult.bodyScore) {
                    mMeasureCompare.visibility = View.VISIBLE
                    mMeasureCompare.background = resources.getDrawable(R.drawable.scales_result_arrow_up)
                } else if (bodyScore < oldEquipDataResult.bodyScore) {
                    mMeasureCompare.visibility = View.VISIBLE
                    mMeasureCompare.background = resources.getDrawable(R.drawable.scales_result_arrow_down)
                }

            // No body image when the level is unknown for this sex (body type 0, or none known).
            bodyLevel?.getRes(equipUser.userProfileRelation.target.gender!!)?.let { mBodyRes.background = resources.getDrawable(it) }
            // The body-type label and the body image open the same detail screen with the same
            // level, description and gender.
            mBodyType.setOnClickListener {
                startActivity(MeasureResultBodyActivity
                        .buildIntent(this@MeasureResultActivity, bodyLevel, bodyParser.getDesc(), equipUser.userProfileRelation.target.gender))
            }
            mBodyRes.setOnClickListener {
                startActivity(MeasureResultBodyActivity
                        .buildIntent(this@MeasureResultActivity, bodyLevel, bodyParser.getDesc(), equipUser.userProfileRelation.target.gender))
            }

            // An UNKNOW level shows a question icon whose tap opens a dialog titled with
            // scales_less_18.
            if (bodyLevel == BodyStandardParser.BodyLevel.UNKNOW) {
                questionView.visibility = View.VISIBLE
                questionView.setOnClickListener { FlyDialog.build(this@MeasureResultActivity).setTitle(R.string.scales_less_18).show() }
            } else {
                questionView.visibility = View.GONE
            }

            // All nine metric parsers start in the flagged list. The loop below moves the ones
            // that need no attention into sameResult.
            val diffResult = mutableListOf<StandardParser>()

            diffResult.add(WeightStandardParser(equipUser, mEquipDataResult))
            diffResult.add(BmiStandardParser(equipUser, mEquipDataResult))
            diffResult.add(FatRadioStandardParser(equipUser, mEquipDataResult))
            diffResult.add(FatWeightStandardParser(equipUser, mEquipDataResult))
            diffResult.add(BodyWaterStandardParser(equipUser, mEquipDataResult))
            diffResult.add(MuscleStandardParser(equipUser, mEquipDataResult))
            diffResult.add(BoneWeightStandardParser(equipUser, mEquipDataResult))
            diffResult.add(FatLevelStandardParser(equipUser, mEquipDataResult))
            diffResult.add(BmrKcalStandardParser(equipUser, mEquipDataResult))

            val sameResult = mutableListOf<StandardParser>()
            //平分数据合并
            diffResult.iterator().run {
                while (this.hasNext()) {
                    val item = this.next()
                    val mLevel = item.getLevel(item.equipDataResult)?.displayLevel
                    if (mLevel == null || mLevel == StandardParser.DisplayLevel.High && item.isFineHigherNormal() || mLevel == StandardParser.DisplayLevel.Normal) {
                        this.remove()
                        sameResult.add(item)
                    }
                }
            }

            // The flagged group gets the warning title colour and is hidden when every metric was
            // moved out.
            if (diffResult.size > 0) {
                mFirstResult.getTitle().setTextColor(resources.getColor(R.color.warning_2))
                mFirstResult.updateData(diffResult, getString(R.string.scales_da))
                mFirstResult.visibility = View.VISIBLE
            } else
                mFirstResult.visibility = View.GONE

            // Body age is added after the loop, so it always appears in the normal group whatever
            // its level.
            sameResult.add(BodyAgeStandardParser(equipUser, mEquipDataResult))
            if (sameResult.size > 0) {
                mSecondResult.getTitle().setTextColor(resources.getColor(R.color.success_2))
                mSecondResult.updateData(sameResult, getString(R.string.scales_normal))
                mSecondResult.visibility = View.VISIBLE
            } else
                mSecondResult.visibility = View.GONE

            // One callback serves both groups. It forwards the tapped item's parser values to the
            // detail screen, and the level is computed against this measurement's result.
            val clickCallBack = object : ScalesMeasureResults.OnItemClickCallBack {
                override fun onClickHandler(v: ScalesMeasureResultItem) {
                    v?.let {
                        val parser = it.mStandardParser
                        parser?.apply {
                            val i = MeasureResultDetailActivity.buildIntent(this@MeasureResultActivity
                                    , getShowName()
                                    , getValue()
                                    , getUnit()
                                    , getLevel(mEquipDataResult)
                                    , getCriticalValues()
                                    , getRange()
                                    , getDesc()
                                    , isStandard()
                                    , getTrendName()
                                    , isFineHigherNormal()
                                    , getShowValue())
                            startActivity(i)
                        }
                    }
                }
            }
            mFirstResult.mOnItemClickCallBack = clickCallBack
            mSecondResult.mOnItemClickCallBack = clickCallBack

        }

    }

    /**
     * Runs only when the profile has a positive target weight. Progress is kept in EquipUserExt,
     * serialised into the user's ext field, and the dialog is skipped once isAchieveTargetWeight
     * is set.
     */
    private fun showTargetWeightDialog(equipData: EquipData, equipUser: EquipUser?) {
        val targetWeight = equipUser?.userProfileRelation?.target?.targetWeight
        if (targetWeight != null && targetWeight > 0) {
            val mEquipDataResult: EquipDataResult? = GsonUtil.gson.fromJson<EquipDataResult>(equipData.result, object : TypeToken<EquipDataResult>() {}.type)
            mEquipDataResult?.apply {
                val result: EquipUserExt? = GsonUtil.gson.fromJson<EquipUserExt>(equipUser.ext, object : TypeToken<EquipUserExt>() {}.type)
                if (result != null && !result.isAchieveTargetWeight) {
                    // An originalWeight of 0 means no baseline yet. This measurement's weight
                    // becomes the baseline and is saved, and the method returns without checking
                    // the target.
                    if (result.originalWeight == 0) {
                        //设置原始体重
                        result.originalWeight = mEquipDataResult.weight
                        equipUser.ext = GsonUtil.gson.toJson(result)
                        EquipUserPresenter.updateUser(equipUser).subscribe({
                            // do nothing
                        }, { it.printStackTrace() })
                        // The target is reached when the weight crosses it from the baseline side.
                        // For example, baseline 70, target 65 and now 64.8 matches the first
                        // clause, and baseline 50, target 55 and now 55 matches the second.
                        // Baseline 70 with now 66 matches neither.
                        return
                    } else if ((result.originalWeight >= targetWeight && mEquipDataResult.weight <= targetWeight)
                            || (result.originalWeight < targetWeight && mEquipDataResult.weight >= targetWeight)) {
                        //从大于变小于目标体重 或者 从小于变为大于目标体重
                        val achieveTargetWeightDialog = AchieveTargetWeightDialog(this@MeasureResultActivity,
                                mEquipDataResult.weight, result.originalWeight, result.weightUnit, object : AchieveTargetWeightDialog.OnCloseCallBack {
                            // When the dialog closes, the bitmap is passed as the permission
                            // callback parameter, so it comes back in requestPermissionSuccessBack
                            // once CAMERA and storage access are granted.
                            override fun onClose(bitmap: Bitmap?) {
                                PermissionsDialogs.showStorageTips(this@MeasureResultActivity) {
                                    requestPermissionIfNotExist(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), bitmap)
                                }
                            }
                        })
                        achieveTargetWeightDialog.show()

                        // The achieved flag is saved right after show, not when the dialog closes,
                        // so the dialog is shown at most once per target, however it is dismissed.
                        result.isAchieveTargetWeight = true
                        equipUser.ext = GsonUtil.gson.toJson(result)
                        EquipUserPresenter.updateUser(equipUser).subscribe({

                        }, {})
                    }
                }
            }
        }
    }

    /**
     * Only a Bitmap parameter, as passed from the target-weight dialog, leads to sharing the
     * image.
     */
    override fun requestPermissionSuccessBack(callBackParams: Any?) {
        super.requestPermissionSuccessBack(callBackParams)
        if (callBackParams is Bitmap) {
            ShareUtil.sendImage(1, this, callBackParams, 3, true, "ScreenShot")
        }
    }


}
