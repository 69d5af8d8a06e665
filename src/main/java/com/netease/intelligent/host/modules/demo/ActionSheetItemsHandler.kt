/*
 * Invoked with an index, it sets the model's otherItems to the list captured at construction,
 * possibly null, whatever index is passed.
 */
package com.netease.intelligent.host.modules.demo

import com.netease.intelligent.base.activity.ActionSheetModel
import com.netease.intelligent.base.activity.TitleItem

internal class ActionSheetItemsHandler(
    private val model: ActionSheetModel,
    private val items: List<TitleItem>?
) : Function1<Int, Unit> {
    override fun invoke(index: Int) {
        model.otherItems = items
        model.otherItems = items
    }
}
