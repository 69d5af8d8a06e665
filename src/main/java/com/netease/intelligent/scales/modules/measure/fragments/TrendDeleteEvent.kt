package com.netease.intelligent.scales.modules.measure.fragments

/**
 * Posted on EventBus when a trend point is deleted, so every trend tab redraws.
 */
class TrendDeleteEvent(val type: Int)
