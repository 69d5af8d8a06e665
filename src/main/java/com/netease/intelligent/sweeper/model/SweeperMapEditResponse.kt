/*
 * Wraps a map edit result code; rscode defaults to SUCCESS (0).
 */
package com.netease.intelligent.sweeper.model

data class SweeperMapEditResponse(
        var rscode: Int = SUCCESS
) {
    companion object{
        var SUCCESS = 0
        var FAIL = 1
    }

}
