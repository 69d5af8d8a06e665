/*
 * A concrete BaseSyncEvent, distinguishable from SyncEndEvent only by its class.
 */
package com.netease.intelligent.kernel.store.event

class SyncStartEvent(
    type: BaseSyncEvent.Type
) : BaseSyncEvent(type)
