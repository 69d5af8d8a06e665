/*
 * Immutable event value holding a single login flag, compared by value.
 */
package com.netease.intelligent.kernel.auth

data class AuthEvent(val login: Boolean)
