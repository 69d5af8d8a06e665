package com.netease.intelligent.kernel.bind.model

/**
 * 正在进入配网页面
 */
class EnterProcessEvent
