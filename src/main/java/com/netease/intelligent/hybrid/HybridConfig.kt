/*
 * An empty singleton object with no members in the hybrid package.
 */
package com.netease.intelligent.hybrid

object HybridConfig
