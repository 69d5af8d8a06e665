/*
 * Pairs a string code with a value of any type that can be reassigned after construction.
 */
package com.netease.intelligent.kernel.store.equip.entity

data class OperationStatus(val code: String, var value: Any)
