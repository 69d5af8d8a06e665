/*
 * Shows a guide dialog, requests whichever runtime permissions are still missing, and reports the
 * outcome through the callbacks that FlyPermission placed in the companion fields. onCreate takes
 * and clears those fields. If nothing is missing it finishes at once with success; otherwise it
 * shows the guide text, and the OK button calls requestPermissionIfNotExist.
 * onRequestPermissionsResult either reports success or reuses the same dialog views to show a
 * failure message that links to settings. The success and fail callbacks are each invoked right
 * after finish.
 */
package code.solution.util.permission

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

/**
 * 内部使用的权限控制Activity
 */
internal class FlyPermissionRequestActivity : AppCompatActivity() {

    companion object {
        /** 权限请求回调码 */
        private const val REQUEST_PERMISSION_RESULT = 1024

        /**
         * Written by FlyPermission.requestPermissionIfNotGranted and cleared in onCreate, so they
         * carry only one request from launch to onCreate.
         */
        internal var flyPermissionsParam: List<FlyPermissionItem>? = null
        internal var successParam: (() -> Unit)? = null
        internal var failParam: (() -> Unit)? = null
    }

    private var flyPermissions: List<FlyPermissionItem> = emptyList()

    /** 需要申请的权限标记合集 */
    private lateinit var permissionTags: Array<String>

    /** 权限请求成功后回调 */
    private var success: (() -> Unit)? = null
    /** 权限请求失败后回调 */
    private var fail: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.permission_activity_permission_request)

        // 设置样式
        (findViewById(R.id.dialog_title) as TextView).setTextColor(resources.getColor(FlyPermissionConfig.titleTextColorRes))
        (findViewById(R.id.dialog_content) as TextView).setTextColor(resources.getColor(FlyPermissionConfig.contentTextColorRes))
        (findViewById(R.id.dialog_ok) as Button).setTextColor(resources.getColor(FlyPermissionConfig.okTextColorRes))
        (findViewById(R.id.dialog_ok) as Button).setBackgroundResource(FlyPermissionConfig.buttonBackgroundColorRes)
        (findViewById(R.id.dialog_cancel) as Button).setTextColor(resources.getColor(FlyPermissionConfig.cancelTextColorRes))
        (findViewById(R.id.dialog_cancel) as Button).setBackgroundResource(FlyPermissionConfig.buttonBackgroundColorRes)

        // Copies the callbacks into instance fields and clears the static ones before any early
        // return, so the companion no longer holds them once this activity owns them.
        success = successParam
        fail = failParam
        // 清理引用
        failParam = null
        successParam = null

        // A null or empty list counts as all granted and finishes immediately with success.
        if (flyPermissionsParam == null || flyPermissionsParam!!.isEmpty()) {
            requestPermissionSuccessBack()
            return
        }

        this.flyPermissions = flyPermissionsParam ?: flyPermissions
        // 清理引用
        flyPermissionsParam = null
        var onlyRequetAll = true
        // Holds the flags of every item, granted or not; requestPermissionIfNotExist filters out
        // the granted ones later.
        this.permissionTags = Array(flyPermissions.size) { "" }
        val builder = StringBuilder()
        var i = 0
        for (flyPermission in flyPermissions) {
            // A single denied flag is enough to show the guide dialog; if every flag is granted,
            // the dialog is skipped and success is reported.
            if (ContextCompat.checkSelfPermission(this, flyPermission.flag) == PackageManager.PERMISSION_DENIED) {
                onlyRequetAll = false
            }

            this.permissionTags[i] = flyPermission.flag
            // Each non-empty guideTips becomes one line, so tips "A" and "B" give "A\nB\n".
            if (!TextUtils.isEmpty(flyPermission.guideTips)) {
                builder.append(flyPermission.guideTips).append("\n")
            }
            i++
        }

        if (onlyRequetAll) {
            requestPermissionSuccessBack()
        } else {
            val str = builder.toString()
            if (TextUtils.isEmpty(str)) {
                // When some flag is missing and no item has guideTips, onCreate throws instead of
                // showing an empty dialog.
                throw RuntimeException("必须有前置引导弹框，否则某些机型会出问题")
            } else {
                (findViewById(R.id.dialog_mask) as RelativeLayout).setBackgroundResource(R.color.permission_bg_dialog)
                val wrapper = (findViewById(R.id.dialog_wrapper) as RelativeLayout)
                wrapper.visibility = View.VISIBLE
                (findViewById(R.id.dialog_content) as TextView).text = str
                (findViewById(R.id.dialog_ok) as Button).setOnClickListener {
                    (findViewById(R.id.dialog_wrapper) as RelativeLayout).visibility = View.GONE
                    // Hides the guide before the system permission prompt appears.
                    requestPermissionIfNotExist(permissionTags)
                }
                (findViewById(R.id.dialog_cancel) as Button).setOnClickListener { callFail() }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        if (requestCode == REQUEST_PERMISSION_RESULT) {
            val noPassList = ArrayList<String>()
            // grantResults[i] belongs to permissions[i]. An empty result array means the request
            // was interrupted and counts as failure.
            for (i in grantResults.indices) {
                // Collects the flags the user denied; any one of them leads to the failure dialog
                // instead of success.
                if (PackageManager.PERMISSION_DENIED == grantResults[i]) {
                    noPassList.add(permissions[i])
                }
            }
            if (noPassList.size > 0) {
                requestPermissionFailBack(noPassList.toTypedArray())
            } else if (grantResults.isEmpty()) {
                callFail()
            } else {
                requestPermissionSuccessBack()
            }
        }
    }

    /**
     * Back does nothing, so the dialog can be left only through its buttons or a permission
     * result.
     */
    override fun onBackPressed() {
        // 屏蔽返回键，只能通过对话框按钮关闭
    }

    override fun finish() {
        super.finish()
        // Applied after finish so the screen closes with the fade-out animation instead of the
        // default transition.
        overridePendingTransition(R.anim.permission_no_animate, R.anim.permission_fade_out)
    }

    /**
     * Finishes before invoking fail, in the same order requestPermissionSuccessBack uses for
     * success.
     */
    private fun callFail() {
        finish()
        fail?.invoke()
    }

    /**
     * 如果没给权限先去申请，否则直接执行操作
     *
     * @param permission 需要申请的权限
     */
    private fun requestPermissionIfNotExist(permission: Array<String>) {
        // Below Android M, permissions are granted at install time, so success is reported without
        // a prompt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            requestPermissionSuccessBack()
        } else {
            val noPassList = ArrayList<String>()
            for (tag in permission) {
                // Rechecks at click time so only the flags still missing are passed to
                // requestPermissions; if none remain, success is reported.
                if (!checkPermission(tag)) {
                    noPassList.add(tag)
                }
            }

            if (noPassList.size > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The result arrives in onRequestPermissionsResult under
                    // REQUEST_PERMISSION_RESULT.
                    requestPermissions(noPassList.toTypedArray(), REQUEST_PERMISSION_RESULT)
                } else {
                    requestPermissionSuccessBack()
                }
            } else {
                requestPermissionSuccessBack()
            }
        }
    }

    /**
     * 获取权限申请成功后回调
     */
    private fun requestPermissionSuccessBack() {
        finish()
        success?.invoke()
    }

    /**
     * 获取权限申请失败后回调
     */
    private fun requestPermissionFailBack(action: Array<String>?) {
        if (null != action && action.isNotEmpty()) {
            val nameList = ArrayList<String>()
            for (idx in action.indices) {
                // Maps each denied flag back to its item's name; items without a name are skipped.
                val name = flyPermissions.firstOrNull { it.flag == action[idx] }?.name
                if (name != null) {
                    nameList.add(name)
                }
            }
            nameList.toString()

            val lastIndex = nameList.size - 1
            var nameTxt = ""
            for ((index, name) in nameList.withIndex()) {
                // Joins the names with "、" and leaves no separator after the last one, so names X
                // and Y give "X、Y".
                nameTxt += "$name${if (index == lastIndex) "" else "、"}"
            }
            // With no names, the phrase around them is left out; the app label shown comes from
            // applicationInfo.
            val content = "未取得你的${if (!nameTxt.isBlank()) "${nameTxt}使用" else ""}权限，此功能无法使用。" +
                    "请到设置-应用-${applicationInfo.loadLabel(packageManager)}-权限中开启。"
            (findViewById(R.id.dialog_mask) as RelativeLayout).setBackgroundResource(R.color.permission_bg_dialog)
            val wrapper = (findViewById(R.id.dialog_wrapper) as RelativeLayout)
            wrapper.visibility = View.VISIBLE
            (findViewById(R.id.dialog_content) as TextView).text = content
            (findViewById(R.id.dialog_ok) as Button).text = "去设置"
            (findViewById(R.id.dialog_ok) as Button).setOnClickListener {
                // Finishes and runs fail first, then opens the settings screen using this activity
                // as the context.
                callFail()
                FlyPermission.openPermissionSetting(this)
            }
            (findViewById(R.id.dialog_cancel) as Button).text = "取消"
            (findViewById(R.id.dialog_cancel) as Button).setOnClickListener { callFail() }
        }
    }

    /**
     * 检测指定权限是否被授权
     *
     * @param permission 权限
     * @return 是否被授权
     */
    private fun checkPermission(permission: String): Boolean {
        // Checks against applicationContext and returns true only for PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(applicationContext, permission) == PackageManager.PERMISSION_GRANTED
    }
}
