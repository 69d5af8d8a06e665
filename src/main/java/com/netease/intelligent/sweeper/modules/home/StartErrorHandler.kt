/*
 * Error lambda: passes every throwable straight on to L.exception.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.base.util.L

internal val startErrorHandler = { e: Throwable -> L.exception(e) }
