/*
 * Base for the pager fragments; each supplies the tab title that CustomAdapter shows.
 */
package com.netease.intelligent.host.modules.shareequip.home.base

import com.netease.intelligent.base.framework.base.BaseFragment

abstract class BaseShareEquipFragment : BaseFragment() {

    abstract fun getFragmentTitle(): String

}
