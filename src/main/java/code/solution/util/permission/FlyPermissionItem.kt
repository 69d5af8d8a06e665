package code.solution.util.permission

/**
 * 权限实体类
 * @param flag 权限标记
 * @param guideTips 对话框提示信息
 * @param name 权限名称
 */
data class FlyPermissionItem(
        /** 权限标记 */
        val flag: String,
        /** 对话框提示信息 */
        val guideTips: String? = null,
        /** 权限名称 */
        val name: String? = null
)
