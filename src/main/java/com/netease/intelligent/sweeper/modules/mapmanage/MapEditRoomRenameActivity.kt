/*
 * Declares a class with no members, so it holds no state and does nothing.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

class MapEditRoomRenameActivity {


}
