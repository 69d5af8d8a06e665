package com.netease.intelligent.scales.modules.user.event

/**
 * @description 用户删除成功通知事件
 */
class UserDeleteEvent(uuid:String){
}
