/*
 * Pairs a family id with its environment list, which may be null.
 */
package com.netease.intelligent.kernel.store.entry

/**
 * 家庭数据
 */
data class FamilyEnv(
    val familyId: Long,
    val list: MutableList<EnvInfo>?
) {
    constructor() : this(0L, null)
}
