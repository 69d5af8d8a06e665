/*
 * Serializable command with a required code string and an integer type defaulting to zero.
 */
package com.netease.intelligent.kernel.presenter.entry

import java.io.Serializable

data class Command(val type: Int = 0, val code: String) : Serializable
