/*
 * Supplies a new 24-hour "HH:mm" SimpleDateFormat each time it is invoked.
 */
package com.netease.intelligent.sweeper.modules.setting

import java.text.SimpleDateFormat

//region 排程编辑页面
// 定时 日期格式化
object MDateFormatInitializer : Function0<SimpleDateFormat> {
    override fun invoke(): SimpleDateFormat {
        return SimpleDateFormat("HH:mm")
    }
}
