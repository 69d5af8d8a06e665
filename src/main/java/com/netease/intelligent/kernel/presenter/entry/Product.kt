/*
 * Holds one product's catalogue data as a Serializable entity, covering naming, category, vendor,
 * view type and connection settings. Wi-Fi and BLE setup data are stored as AES-encrypted JSON
 * strings. The decrypt helpers turn those strings into WifiConfig and BleConfig on demand, using
 * Aes.aesDecrypt and the shared Gson instance. Nothing decoded is cached, so each call decrypts
 * and parses again, and parse failures are logged through L and give null.
 */
package com.netease.intelligent.kernel.presenter.entry

import com.google.gson.reflect.TypeToken
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.util.L
import com.netease.intelligent.util.ciphers.Aes
import java.io.Serializable

class Product : Serializable {
    var id: Int = 0

    /**
     * 产品名称
     */
    var name: String = ""

    var displayName: String = ""

    /**
     * 产品别名
     */
    var type: String = ""

    /**
     * 产品标识
     */
    var productSign: String = ""

    var platformProductKey: String? = ""

    var model: String = ""
    /**
     * Both categories are never null; when no category is known, their defaults carry id -1 and
     * empty strings.
     */
    val category: ProductCategory = ProductCategory()
    val categoryLv2: ProductCategoryLv2 = ProductCategoryLv2()


    var config: Map<String, Any>? = null
    var commands: List<Command>? = null
    var smartOptions: List<SmartOption>? = null
    /**
     * The default of 0 equals VIEW_TYPE_NATIVE.
     */
    var viewType: Int = 0
    var wapUrl: String? = null

    @Deprecated("")
    var wifiConfig: String? = null

    /**
     * The setter is private and nothing in this class assigns it, so the value stays null unless
     * something writes the field directly.
     */
    var bindConfig: ProductDetail? = null
        private set
    var bleConfig: String? = null

    /**
     * 控制平台
     * 0：默认自研SDK（非mideaSDK）
     * 1：涂鸦控制
     * 2：美的控制
     * 3：阿里控制
     */
    var vender: Int = VENDER_DEFAULT

    /**
     * 控制平台为其他时平台的一些额外配置
     */
    var venderConfig: Any? = null

    companion object {
        const val DEV_TYPE_WIFI: Int = 1
        const val DEV_TYPE_BLE: Int = 2
        const val DEV_TYPE_WIFI_DIRECT: Int = 3

        const val CONNECT_MODE_SCAN: Int = 1
        const val CONNECT_MODE_OTHER: Int = 1024

        const val VIEW_TYPE_NATIVE: Int = 0
        const val VIEW_TYPE_WEB: Int = 1
        const val VIEW_TYPE_FLUTTER: Int = 3

        const val VENDER_DEFAULT = 0
        const val VENDER_TUYA = 1
        const val VENDER_MIDEA = 2
        const val VENDER_ALI = 3

        const val RV02: Int = 9
        const val MASSAGE_CHAIR: Int = 13
        const val BLACK_HEAD_REMOVER: Int = 17
        const val AIR_DETECTOR: Int = 19
        const val MOXIBUSTIONI: Int = 14
        const val AIR_PURIFIER: Int = 22
        const val FZ_ELETRIC_HEATER: Int = 23
        const val BFS_01: Int = 24
        const val BFS_02: Int = 29
        const val RV03: Int = 26
    }

    var available: Boolean = true
    /**
     * The default of -1 matches none of the DEV_TYPE_ constants.
     */
    var devType: Int = -1
    var imageUrl: String = ""
    var connectMode: Int = 0

    /**
     * Always read back from the encrypted [wifiConfig]; the stored value is not returned.
     */
    @Deprecated("")
    var wifiConfigModel: WifiConfig? = null
        get() {
            return decryptedWifiConfig()
        }
        set(value) {
            field = value
        }

    /**
     * Returns null for a null or blank wifiConfig. Decryption and parsing share one try, so an
     * error from either is logged and yields null.
     */
    fun decryptedWifiConfig(): WifiConfig? {
        if (wifiConfig.isNullOrBlank().not()) {
            try {
                return GsonUtil.gson.fromJson(
                    Aes.aesDecrypt(wifiConfig ?: ""),
                    object : TypeToken<WifiConfig>() {}.type
                )
            } catch (e: Throwable) {
                L.exception(e)
            }
        }
        return null
    }

    /**
     * Decrypts first, then parses only plaintext longer than two characters; for example, a
     * decrypted "{}" (length 2) skips Gson and returns null. Only the parse step is inside the
     * try.
     */
    fun decryptedBleConfig(): BleConfig? {
        if (this.bleConfig.isNullOrBlank().not()) {
            val str = Aes.aesDecrypt(this.bleConfig ?: "")
            if (str != null && str.length > 2) {
                try {
                    return GsonUtil.gson.fromJson(str, object : TypeToken<BleConfig>() {}.type)
                } catch (e: Throwable) {
                    L.exception(e)
                }
            }
        }
        return null
    }
}
