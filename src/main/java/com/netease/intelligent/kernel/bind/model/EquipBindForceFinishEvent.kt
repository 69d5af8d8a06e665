package com.netease.intelligent.kernel.bind.model

/**
 * 配网过程强制退出通知
 */
class EquipBindForceFinishEvent
