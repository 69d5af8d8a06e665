/*
 * Marker API that only holds the UserProperty enum of five profile fields.
 */
package com.netease.intelligent.components.kernel

import com.netease.intelligent.components.ComponentApi

interface KernelUserApi : ComponentApi {

    enum class UserProperty {
        Name,
        Gender,
        Birthday,
        Height,
        Weight
    }

}
