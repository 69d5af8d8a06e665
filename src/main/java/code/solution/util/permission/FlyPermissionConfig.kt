package code.solution.util.permission

/**
 * Holds mutable resource ids that FlyPermissionRequestActivity reads in onCreate to style its
 * dialog text and buttons.
 */
object FlyPermissionConfig {
    /** 按钮背景 */
    var buttonBackgroundColorRes: Int = R.drawable.permission_background_bordered
    var okTextColorRes: Int = R.color.permission_txt_title
    var cancelTextColorRes: Int = R.color.permission_txt_title
    var titleTextColorRes: Int = R.color.permission_txt_title
    var contentTextColorRes: Int = R.color.permission_txt_content
}
