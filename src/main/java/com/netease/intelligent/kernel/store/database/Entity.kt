package com.netease.intelligent.kernel.store.database

/**
 * Base Entity
 */
interface Entity
