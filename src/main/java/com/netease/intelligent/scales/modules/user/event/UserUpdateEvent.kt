package com.netease.intelligent.scales.modules.user.event

/**
 *@description 用户更新通知事件
 */
class UserUpdateEvent(var uuid: String) {
}
