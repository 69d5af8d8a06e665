/*
 * Process-wide singleton settings: text color resources, an application used as fallback context,
 * and a URL callback.
 */
package code.solution.widget.dialog

import android.app.Application

object FlyDialogConfig {
    var titleTextColorRes = 0
    var contentTextColorRes = 0
    var cancelTextColorRes = 0
    var okTextColorRes = 0
    var application: Application? = null
    var urlHandler: ((String) -> Unit)? = null
}
