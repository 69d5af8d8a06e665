/*
 * Help screen that shows an image and a single button, all driven by three string extras from the
 * launching intent. The companion object holds the keys under which callers put the image URL, the
 * button label and the target that is passed to Entry.go on tap.
 */
package com.netease.intelligent.kernel.bind.ui

import android.os.Bundle
import android.widget.Button
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.widget.CustomAdaptiveImageView
import com.netease.intelligent.hub.Entry
import com.netease.intelligent.kernel.R

class WifiBindHelpActivity: BaseActivity() {

    companion object {
        const val PARAM_IMAGE_URL = "PARAM_IMAGE_URL"
        const val PARAM_BUTTON_TEXT = "PARAM_BUTTON_TEXT"
        const val PARAM_BUTTON_CLICK_URL = "PARAM_BUTTON_CLICK_URL"
    }

    /**
     * Each extra is read on first access, which happens in onCreate once the intent is set. A
     * missing extra yields null.
     */
    internal val imageUrl: String? by lazy {
        intent.getStringExtra(WifiBindHelpActivity.PARAM_IMAGE_URL)
    }

    private val buttonText: String? by lazy {
        intent.getStringExtra(WifiBindHelpActivity.PARAM_BUTTON_TEXT)
    }

    private val buttonClickUrl:String? by lazy {
        intent.getStringExtra(WifiBindHelpActivity.PARAM_BUTTON_CLICK_URL)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.kernel_activity_wifi_bind_help)
        setTitle(getString(R.string.kernel_bind_help))

        UIUtils.loadImage(imageUrl, findViewById<CustomAdaptiveImageView>(R.id.image))
        // A null label leaves the button with empty text. The click target is passed to Entry.go
        // even when it is null.
        findViewById<Button>(R.id.go).text = buttonText
        findViewById<Button>(R.id.go).setOnClickListener {
            Entry.go(buttonClickUrl)
        }
    }
}
