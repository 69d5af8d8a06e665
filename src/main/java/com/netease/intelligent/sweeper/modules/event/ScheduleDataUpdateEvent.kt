/*
 * Holds one mutable schedule data value, which may be null.
 */
package com.netease.intelligent.sweeper.modules.event

import com.netease.intelligent.sweeper.model.SweeperScheduleData

class ScheduleDataUpdateEvent(var sweeperScheduleData: SweeperScheduleData?)
