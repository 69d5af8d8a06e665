/*
 * Immutable option that pairs an integer code with its description text.
 */
package com.netease.intelligent.kernel.presenter.entry

import java.io.Serializable

data class SmartOption(val code:Int, val desc:String): Serializable
