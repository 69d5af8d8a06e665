/*
 * Function object with an empty invoke, usable wherever a no-argument Unit callback is expected.
 */
package com.netease.intelligent.sweeper.modules.home

object MapUpdateNoop : () -> Unit {

    override fun invoke() {
        //Do nothing
    }
}
