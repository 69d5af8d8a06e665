/*
 * Holds no fields, so an instance conveys meaning only through its type.
 */
package com.netease.intelligent.host.modules.shareequip.sharemanager.models

class ShareEquipUserManagerRefreshEvent
