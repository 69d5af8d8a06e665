/*
 * Shows one scale measurement as a health report and lets the user share it as an image.
 * buildIntent parks the measurement in a companion field, and onCreate takes it and uses Rx to
 * look up the focused device and the matching user. It then parses the stored JSON result to fill
 * the header texts and a list of ten standard parsers. The share button cuts the list down to
 * shareable rows and asks for permissions; on success it hides a spacer, waits for a layout pass,
 * draws the content into a bitmap and hands it to ShareUtil. The needRender flag keeps onResume
 * from restoring the full list while permission dialogs come and go.
 */
package com.netease.intelligent.scales.modules.share.health

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import com.google.gson.reflect.TypeToken
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.PermissionsDialogs
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.kernel.presenter.EquipUserPresenter
import com.netease.intelligent.kernel.store.entry.EquipData
import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.kernel.vender.share.ShareReceiver
import com.netease.intelligent.kernel.vender.share.ShareUtil
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.model.EquipDataResult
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
import com.netease.intelligent.scales.util.ScalesManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class HealthEvaluateActivity : BaseActivity(), ShareReceiver.ShareResultListener {


    /**
     * Set in the Rx chain's doOnNext before the user lookup reads its userProfileId; mEquipUser is
     * set only in the consumer, just before showShareInfo reads both.
     */
    private lateinit var mEquipData: EquipData
    private lateinit var mEquipUser: EquipUser
    private val mTime: AppCompatTextView by bindView(R.id.scales_health_evaluate_measure_time)
    private val mUserName: AppCompatTextView by bindView(R.id.scales_health_evaluate_user_name)
    private val mBody: AppCompatTextView by bindView(R.id.scales_health_evaluate_user_body)
    private val mScore: AppCompatTextView by bindView(R.id.scales_health_evaluate_user_score)
    internal val mProjectLists: ScalesMeasureResults by bindView(R.id.scales_health_evaluate_info)
    private val mShareBtn: AppCompatButton by bindView(R.id.scales_flow_share_btn)
    private val mScrollView: View by bindView(R.id.scales_share_scroll)
    internal val mContentView: LinearLayout by bindView(R.id.scales_screen_shot2)
    /**
     * Full parser list kept after the first render: onResume restores the view from it and the
     * share button filters it.
     */
    internal val mShareList = ArrayList<StandardParser>()
    /**
     * False only between a share click and the next onResume or permission result, so the filtered
     * list survives the resume that follows a permission dialog.
     */
    internal var needRender = true
    private var mDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.scales_activity_health_evaluate)
        // Kept hidden until showShareInfo has parsed a result, so no empty report shows while
        // loading.
        mScrollView.visibility = View.GONE
        requestUserInfo()
        ShareReceiver.startReceiver()
        ShareReceiver.registerListener(this)
    }

    private fun requestUserInfo() {
        // Take the data handed over by buildIntent and clear it
        val equipData = HealthEvaluateActivity.equipData
        // Cleared at once, so a later launch that skips buildIntent finds null and closes instead
        // of reusing this measurement.
        HealthEvaluateActivity.equipData = null
        if (equipData == null) {
            UIUtils.showToast("数据错误!")
            finish()
            return
        }
        showLoadingMask()
        val observable = Observable.just(equipData)
                .doOnNext {
                    mEquipData = it
                }
                .flatMap {
                    // The emitted EquipData is not used here; the next step takes the focused
                    // device's id together with the profile id saved in doOnNext.
                    ScalesManager.getFocusEquip()
                }
                .flatMap {
                    EquipUserPresenter.getUserByUserProfileId(it.id, mEquipData.userProfileId) // 获取用户信息
                }
                .observeOn(AndroidSchedulers.mainThread())
        val consumer = Consumer<EquipUser> {
            mEquipUser = it
            showShareInfo()
        }
        // On error the stack trace is printed, the loading mask is hidden and the activity closes.
        mDisposable = observable.subscribe(consumer) {
            it.printStackTrace()
            hideLoadingMask()
            finish()
        }
    }

    private fun showShareInfo() {
        hideLoadingMask()
        val gson = GsonUtil.gson
        // Gson returns null for a null or empty JSON string; the activity then just closes, with
        // the loading mask already hidden above.
        val result: EquipDataResult? = gson.fromJson<EquipDataResult>(mEquipData.result,
                object : TypeToken<EquipDataResult>() {

                }.type)
        if (result == null) {
            finish()
            return
        }
        mScrollView.visibility = View.VISIBLE
        val bodyStandardParser = BodyStandardParser(mEquipUser)
        mScore.text = result.bodyScore.toString()
        val level = bodyStandardParser.getLevel(result)
        // An unknown body type (0) has no level and no body text.
        mBody.text = level?.let { it.title + getString(R.string.scales_title_activity_measure_result_body) }
        mTime.text = ScalesUtil.time2String(mEquipData.createTime, "yyyy/MM/dd HH:mm")
        // A null target name is formatted as the text "null" followed by the suffix.
        val name = String.format("%s%s", mEquipUser.userProfileRelation.target?.name, "的健康报告")
        mUserName.text = name
        // Ten parsers, each built from the same user and parsed result; the same list is copied
        // into mShareList for later filtering.
        val list: MutableList<StandardParser> = ArrayList()
        list.add(WeightStandardParser(mEquipUser, result))//体重
        list.add(BmiStandardParser(mEquipUser, result))//BMI
        list.add(FatRadioStandardParser(mEquipUser, result))//脂肪率
        list.add(FatWeightStandardParser(mEquipUser, result))//脂肪量
        list.add(BodyWaterStandardParser(mEquipUser, result))// 水分
        list.add(MuscleStandardParser(mEquipUser, result))//肌肉
        list.add(BoneWeightStandardParser(mEquipUser, result))
        list.add(FatLevelStandardParser(mEquipUser, result))
        list.add(BmrKcalStandardParser(mEquipUser, result))
        list.add(BodyAgeStandardParser(mEquipUser, result))
        mShareList.addAll(list)
        // 10 dp converted to pixels for the spacing between rows.
        mProjectLists.rowMargin = UIUtils.dip2px(10)
        mProjectLists.getTitle().visibility = View.GONE
        mProjectLists.updateData(list, "")
        mProjectLists.mOnItemClickCallBack = (object : ScalesMeasureResults.OnItemClickCallBack {
            override fun onClickHandler(v: ScalesMeasureResultItem) {
                v?.setMaskSelected()
            }
        })
        mShareBtn.setOnClickListener(View.OnClickListener {
            // Only parsers whose canShared is true go into the image; the visible list is rebuilt
            // to match before the screenshot is taken.
            val shareList = ArrayList<StandardParser>()
            for (i in 0 until mShareList.size) {
                if (mShareList[i].canShared) {
                    shareList.add(mShareList[i])
                }
            }
            needRender = false // 跳转权限的时候不刷新数据信息
            mProjectLists.updateData(shareList, "")
            // After the storage tip, CAMERA and WRITE_EXTERNAL_STORAGE are requested; the
            // requestPermission callbacks below continue or undo the flow.
            PermissionsDialogs.showStorageTips(this) {
                val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                requestPermissionIfNotExist(permissions, null)
            }
        })
    }

    override fun requestPermissionSuccessBack(callBackParams: Any?) {
        super.requestPermissionSuccessBack(callBackParams)
        showLoadingMask()
        // After 350 ms the spacer is hidden, and capture waits for the next global layout so the
        // measured size no longer includes it.
        mProjectLists.postDelayed({

            try {
                needRender = true
                val spaceView = mContentView.findViewById<View>(R.id.space)
                spaceView.visibility = View.GONE
                mContentView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Removed first so the capture and share run once; left attached, every
                        // later layout would share again.
                        mContentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        try {
                            // Sized from the measured width and height of mContentView; at RGB_565
                            // a 1080×5000 view takes 1080·5000·2 = 10,800,000 bytes, and an
                            // OutOfMemoryError lands in the Throwable catch below.
                            val b1 = screenshotFromView(mContentView)
                            // The spacer is made visible again on both the success path and the
                            // failure path.
                            spaceView.visibility = View.VISIBLE
                            ShareUtil.sendImage(0, this@HealthEvaluateActivity, b1, 3, true, "FROM_HEALTH")
                            hideLoadingMask()
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            spaceView.visibility = View.VISIBLE
                            hideLoadingMask()
                            UIUtils.showToast(resources.getString(R.string.scales_health_share_generate_fail))
                        }
                    }
                })
            } catch (e: Exception) {
                L.exception(e)
                hideLoadingMask()
                val string = resources.getString(R.string.scales_health_share_generate_fail)
                UIUtils.showToast(string)
            }
        }, 350)
    }

    override fun requestPermissionFailBack(action: Array<out String>?) {
        super.requestPermissionFailBack(action)
        // Re-armed so the next onResume puts back the full list that the share click had narrowed.
        needRender = true
    }

    /**
     * The view must already be measured; a zero width or height makes createBitmap throw. The
     * white fill stops transparent areas from showing the bitmap's initial black, since RGB_565
     * has no alpha.
     */
    @Throws(OutOfMemoryError::class)
    fun screenshotFromView(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        return bitmap
    }

    override fun onResume() {
        super.onResume()
        // The first resume finds mShareList empty because it fills asynchronously; later resumes
        // restore every row unless a share click has just cleared needRender.
        if (mShareList.size > 0 && needRender) {
            mProjectLists.updateData(mShareList, "")
        }
        needRender = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels a pending user lookup, so the consumer never runs against a destroyed
        // activity.
        mDisposable?.dispose()
        ShareReceiver.unregisterListener(this)
    }

    /**
     * Share results are received but ignored.
     */
    override fun onResponse(result: String, code: Int) {
    }

    companion object {

        /**
         * Holds one measurement from buildIntent until requestUserInfo takes and clears it; it is
         * not put into the Intent.
         */
        var equipData: EquipData? = null

        fun buildIntent(context: Context, equipData: EquipData): Intent {
            val intent = Intent(context, HealthEvaluateActivity::class.java)
            // Stored as a side effect, so calling buildIntent twice before launch keeps only the
            // second measurement.
            this.equipData = equipData
            return intent
        }
    }
}
