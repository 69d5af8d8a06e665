/*
 * Overrides Component's life() and name(), returning fixed strings for the verify component.
 */
package com.netease.intelligent.components.verify

import com.netease.intelligent.components.Component

class VerifyComponent : Component() {
    override fun life(): String = "com.netease.intelligent.verify.common.api.VerifyLife"

    override fun name(): String = "VerifyComponent"
}
