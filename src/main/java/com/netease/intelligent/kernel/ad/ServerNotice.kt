/*
 * Notice record; isEmpty holds only when id, title and url are all null.
 */
package com.netease.intelligent.kernel.ad

data class ServerNotice(
      var id: String?,  // 通知ID
      var title: String?, // 通知标题
      var url: String?
) {
      val isEmpty: Boolean
            get() = id == null && title == null && url == null
}
