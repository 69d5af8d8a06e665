/*
 * Maps device product signs to the component class and API class that handle them. The mapping is
 * a fixed in-memory table that both lookups scan in order. Each lookup returns the first entry
 * whose sign list contains the given sign, or null if none does, so the component and API class
 * for a sign always come from the same entry.
 */
package com.netease.intelligent.host.config

import com.netease.intelligent.components.Component
import com.netease.intelligent.components.EquipComponentApi
import com.netease.intelligent.components.massage.Massage
import com.netease.intelligent.components.massage.MassageApi
import com.netease.intelligent.components.router.Router
import com.netease.intelligent.components.router.RouterApi
import com.netease.intelligent.components.scales.Scales
import com.netease.intelligent.components.scales.ScalesApi
import com.netease.intelligent.components.sweeper.Sweeper
import com.netease.intelligent.components.sweeper.SweeperApi
import kotlin.reflect.KClass

object ProductComponentManifest {
  /**
   * Each entry pairs a component with its API and lists its signs. For example, "EP02" resolves to
   * Massage and MassageApi. If a sign appeared in two entries, the earlier one would win.
   */
  private val manifest = arrayOf(
      ManifestObject(Scales::class, ScalesApi::class, arrayOf("KREScales")),
      ManifestObject(Router::class, RouterApi::class, arrayOf("RT01")),
      ManifestObject(Massage::class, MassageApi::class, arrayOf(
          "EP01",
          "EP02"
      )),
      ManifestObject(Sweeper::class, SweeperApi::class, arrayOf(
          "RV02",
          "RV03"
      ))
  )

  /**
   * The match uses String equality, so it is exact and case-sensitive: "rt01" returns null while
   * "RT01" returns Router.
   */
  fun getComponent(productSign: String): KClass<out Component>? {
    var result: KClass<out Component>? = null
    for (item in manifest) {
      if (item.productSignArray.contains(productSign)) {
        result = item.componentClass
        break
      }
    }
    return result
  }

  /**
   * This lookup repeats the scan in getComponent but returns the API class of the matching entry.
   */
  fun getComponentApi(productSign: String): KClass<out EquipComponentApi>? {
    var result: KClass<out EquipComponentApi>? = null
    for (item in manifest) {
      if (item.productSignArray.contains(productSign)) {
        result = item.componentApiClass
        break
      }
    }
    return result
  }

  /**
   * This private holder keeps each component, its API class and its signs together so that a sign
   * cannot be paired with the wrong API.
   */
  private class ManifestObject(
      val componentClass: KClass<out Component>,
      val componentApiClass: KClass<out EquipComponentApi>,
      val productSignArray: Array<String>
  )
}
