/*
 * Feeds notification bytes straight into the two chair parsers, with no device or screen involved.
 * The carry parser turns a two-byte frame into a running or stopped state, and the heat parser
 * must find its frame even behind stray leading bytes.
 */
package com.netease.intelligent.massage

import com.netease.intelligent.massage.model.CarryControlState
import com.netease.intelligent.massage.model.ControlState
import com.netease.intelligent.massage.model.HeatControlState
import com.netease.intelligent.massage.modules.bluetooth.CarryNotifyDataParser
import com.netease.intelligent.massage.modules.bluetooth.HeatNotifyDataParser
import org.junit.Assert.assertEquals
import org.junit.Test

class ProtocolTest {

    @Test
    fun carryStatesDecodeEveryPartIncludingTheLimbs() {
        // (Limb 3 * 5 + Tapping 5) << 3 | 7 = 0xA7: a byte past 0x7F.
        val limb = CarryNotifyDataParser().parse(listOf(0x02, 0xA7).map { it.toByte() }).single() as CarryControlState
        assertEquals(listOf(ControlState.State.Running, ControlState.Part.Limb, ControlState.Mode.Tapping, 7),
            listOf(limb.state, limb.part, limb.mode, limb.strength))
        // A first byte of 0x03 with a zero second byte decodes as Stop, where 0x02 above gave
        // Running.
        val stopped = CarryNotifyDataParser().parse(listOf(0x03, 0x00).map { it.toByte() }).single() as CarryControlState
        assertEquals(ControlState.State.Stop, stopped.state)
    }

    @Test
    fun heatFramesAreFoundAfterStrayBytes() {
        // The leading 0x00 is the stray byte; the parser must skip it and still return exactly one
        // frame.
        val frames = HeatNotifyDataParser().parse(listOf(0x00, 0x48, 0x48, 0x4D, 0x53, 0x41, 0x05).map { it.toByte() })
        val state = frames.single() as HeatControlState
        assertEquals(listOf(ControlState.Part.Shoulder, ControlState.Mode.Auto, 5), listOf(state.part, state.mode, state.strength))
    }
}
