/*
 * Shows a dialog-style screen with a firmware version and its description. Both values come from
 * the intent extras that buildIntent fills under the VERSION and CONTENT keys. onCreate binds them
 * to the views and lets only the button close the screen.
 */
package com.netease.intelligent.firmware

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import code.solution.base.BaseApplication

import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.widget.CustomTextView

class FirmwareUpdateDialogActivity : BaseActivity() {

    private val mHintText by bindView<TextView>(R.id.update_hint)
    private val mVersionText by bindView<TextView>(R.id.update_version)
    private val mButton by bindView<Button>(R.id.ok)
    private val mContentText by bindView<CustomTextView>(R.id.content)
    private lateinit var mVersion: String
    private lateinit var mContent: String

    /**
     * Left empty so the back key cannot dismiss the screen, which leaves the ok button as the way
     * out.
     */
    override fun onBackPressed() {
        // do nothing
    }


    companion object {
        const val VERSION = "version"
        const val CONTENT = "content"

        fun buildIntent(version: String, content: String) : Intent {
            var intent = Intent(BaseApplication.getContext(), FirmwareUpdateDialogActivity::class.java)
            intent.putExtra(VERSION, version)
            intent.putExtra(CONTENT, content)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.firmware_activity_update_dialog)
        // The !! throws when an extra is missing, so start this screen with an intent from
        // buildIntent.
        mVersion = intent.getStringExtra(VERSION)!!
        mContent = intent.getStringExtra(CONTENT)!!
        mVersionText.text = mVersion
        mContentText.text = mContent
        mButton.setOnClickListener { finish() }
    }

}
