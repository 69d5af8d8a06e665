/*
 * Holds a mutable map id that defaults to -1 when none is passed.
 */
package com.netease.intelligent.sweeper.modules.event

class RefreshMemoryMapListEvent(var mapId: Long = -1L)
