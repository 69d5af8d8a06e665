/*
 * Empty marker event that the share result screen posts on EventBus.
 */
package com.netease.intelligent.host.modules.shareequip

class OnShareEquipResultEvent()
