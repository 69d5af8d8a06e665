/*
 * Sort directions, descending or ascending, for ordering query results.
 */
package com.netease.intelligent.kernel.store.database

/**
 * Query order
 */
enum class Order {
    DESC,
    ASC
}
