/*
 * Supplier that builds a new default Gson instance on every call.
 */
package com.netease.intelligent.sweeper.modules.util

import com.google.gson.Gson

object GsonFactory : () -> Gson {
    override fun invoke(): Gson {
        return Gson()
    }
}
