/*
 * A concrete BaseSyncEvent, distinguishable from SyncStartEvent only by its class.
 */
package com.netease.intelligent.kernel.store.event

class SyncEndEvent(
    type: BaseSyncEvent.Type
) : BaseSyncEvent(type)
