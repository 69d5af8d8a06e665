/*
 * Shows the about screen: version text, an update button when an update is found, and three
 * agreement pages opened through HybridApi. initVersion must run before getVersion, which reads
 * the cached build version and version name. getVersion switches the label between short and
 * detailed forms on each call, and a long press on the version text calls it again. The update
 * check runs once in onCreate and changes the screen only when an update is reported.
 */
package com.netease.intelligent.host.modules.about

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.MiscUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.util.clickWithDebounce
import com.netease.intelligent.components.hybrid.HybridApi
import com.netease.intelligent.host.R
import com.netease.intelligent.host.modules.update.UpdateCheckResponse
import com.netease.intelligent.host.util.UpdateUtil
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.config.WebConfig

class AboutActivity : BaseActivity() {
    private val mVersionTV: TextView by bindView(R.id.tv_version)
    private val mUpdateBtn: Button by bindView(R.id.btn_update)
    private val mService: ConstraintLayout by bindView(R.id.block_service)
    private val mPrivacy: ConstraintLayout by bindView(R.id.block_privacy)
    private val mSdk: ConstraintLayout by bindView(R.id.block_sdk)
    private var mVersion: String = ""
    /**
     * Flipped on every getVersion call; when true, the next call returns the detailed form and
     * resets it.
     */
    private var mIsShowVersionName: Boolean = false
    private var mBuildVersion: String? = null
    private var mAppVersionName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.host_activity_about)

        initVersion()
        // The first call returns only the version name and sets the flag, so the first long press
        // shows the detailed form, the next the short one, and so on.
        mVersion = getVersion()
        mVersionTV.text = getString(R.string.host_about_version, mVersion)

        mVersionTV.setOnLongClickListener {
            mVersionTV.text = getString(R.string.host_about_version, getVersion())
            true
        }

        checkUpdate()

        mService.clickWithDebounce {
            Hub.api(HybridApi::class).showWeb(this@AboutActivity, WebConfig.URL_AGREEMENT_SERVICE)
        }

        // The privacy title is read once here and passed with the URL on every click.
        getString(R.string.host_about_privacy).also {
            mPrivacy.clickWithDebounce {
                Hub.api(HybridApi::class).showWebEquip(this@AboutActivity, WebConfig.URL_AGREEMENT_PRIVACY, it, 0)
            }
        }

        mSdk.clickWithDebounce {
            Hub.api(HybridApi::class).showWeb(this@AboutActivity, WebConfig.URL_AGREEMENT_SDK)
        }
    }

    private fun initVersion() {
        mBuildVersion = try {
            MiscUtils.getBuildVersion(this)
        } catch (e: Exception) {
            e.printStackTrace()
            "手机出问题啦～读不到版本"
        }

        mAppVersionName = try {
            MiscUtils.getApplicationVersionName(this)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    private fun getVersion(): String {
        var source = MiscUtils.getSource(this)
        val keyWord = MiscUtils.getKeyWord()
        if (!TextUtils.isEmpty(keyWord)) {
            // For example, source "abc" and keyword "k" give "abc|k".
            source += "|$keyWord"
        }


        if (mIsShowVersionName) {
            mIsShowVersionName = false
            // An empty or null build version is stored as "-", giving for example "1.2+-(abc)".
            if (mBuildVersion == null || mBuildVersion == "") {
                mBuildVersion = "-"
            }

            return "$mAppVersionName+$mBuildVersion($source)"
        }

        mIsShowVersionName = true
        // Only null becomes "unknow"; the empty string set when reading failed stays empty.
        if (mAppVersionName == null) {
            mAppVersionName = "unknow"
        }

        return mAppVersionName!!
    }

    private fun checkUpdate() {
        // Each callback returns true; only hasUpdate changes the screen, showing the offered
        // version on the button and opening the confirm dialog on click.
        UpdateUtil.check(this, object : UpdateUtil.CheckUpdateListener {
            override fun noUpdate(): Boolean {
                return true
            }

            override fun onError(): Boolean {
                return true
            }

            override fun hasUpdate(response: UpdateCheckResponse): Boolean {
                mUpdateBtn.visibility = View.VISIBLE
                mUpdateBtn.text = getString(R.string.host_about_update, response.version)
                mUpdateBtn.setOnClickListener {
                    UpdateUtil.showConfirm(this@AboutActivity, response)
                }
                return true
            }
        })
    }
}
