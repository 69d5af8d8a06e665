/*
 * Immutable name and value pair for one HTTP header.
 */
package com.netease.intelligent.kernel.network

data class Header(val name: String, val value: String)
