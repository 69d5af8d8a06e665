package com.netease.intelligent.scales.modules.user.event

/**
 *@description 用户添加成功通知事件
 */
class UserAddEvent
