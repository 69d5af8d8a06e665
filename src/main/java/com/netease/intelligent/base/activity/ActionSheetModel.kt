package com.netease.intelligent.base.activity

/**
 * 模拟iOS的actionSheet
 */
class ActionSheetModel(var titleItem: TitleItem? = null//标题，可不设置
                       , var cancelItem: TitleItem? = null//底部按钮
                       , var otherItems: List<TitleItem>? = null) //除cancelItem外的其他按钮
