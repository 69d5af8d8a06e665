/*
 * Stores app settings as key–value pairs in one MMKV store named DEFAULT_FILE, behind a single
 * instance from getInstance. Creating that instance copies the legacy SharedPreferences file of
 * the same name into MMKV, then empties that file. Getters fall back to the caller's default for
 * absent keys, setters overwrite, and the companion constants name the keys.
 */
package com.netease.intelligent.base.framework

import android.content.Context
import code.solution.base.BaseException
import code.solution.base.CustomContext
import com.tencent.mmkv.MMKV

class SharedPrefsManager private constructor(context: Context?) {

    /**
     * The first read happens in init when a context is given, so MMKV must already be initialized
     * in the process before the instance is built.
     */
    private val mmkv by lazy {
        MMKV.mmkvWithID(DEFAULT_FILE)
    }

    // Migrate legacy SharedPreferences data into MMKV and clear the old file
    init {
        val oldSp = context?.getSharedPreferences(DEFAULT_FILE, Context.MODE_PRIVATE)
        // The import comes before the clear so values are copied before being erased; a null
        // context skips both, because oldSp is then null.
        if (context != null) {
            mmkv.importFromSharedPreferences(oldSp)
        }
        oldSp?.edit()?.clear()?.apply()
    }

    @Throws(BaseException::class)
    fun getBooleanFiled(field: String,
                        def: Boolean = false): Boolean
    {
        return mmkv.decodeBool(field, def)
    }

    fun getInt(field: String,
                        def: Int = 0): Int
    {
        return mmkv.decodeInt(field, def)
    }

    @Throws(BaseException::class)
    fun getFloat(field: String,
               def: Float = 0F): Float
    {
        return mmkv.decodeFloat(field, def)
    }

    @Throws(BaseException::class)
    fun getLong(field: String,
                 def: Long = 0): Long
    {
        return mmkv.decodeLong(field, def)
    }

    @Throws(BaseException::class)
    fun getString(field: String,
                          def: String = ""): String
    {
        // A missing key already yields def; the elvis only covers a null returned by decodeString,
        // and turns it into an empty string rather than into def.
        return mmkv.decodeString(field, def) ?: ""
    }

    fun setBoolean(field: String, value: Boolean) {
        mmkv.encode(field, value)
    }

    fun setInt(field: String, value: Int) {
        mmkv.encode(field, value)
    }

    fun setFloat(field: String, value: Float) {
        mmkv.encode(field, value)
    }

    fun setLong(field: String, value: Long) {
        mmkv.encode(field, value)
    }

    fun setString(field: String, value: String) {
        mmkv.encode(field, value)
    }

    fun remove(field: String) {
        mmkv.removeValueForKey(field)
    }

    fun contains(field: String): Boolean {
        return mmkv.containsKey(field)
    }

    /**
     * Reads true until something stores false, so a fresh install or an emptied store counts as
     * new.
     */
    var isNew: Boolean
        get() = mmkv.decodeBool(NEW, true)
        set(value) {
            mmkv.encode(NEW, value)
        }

    companion object {
        /**
         * The stored key is each constant's string value, not its name (LOGIN_TOKEN is stored as
         * ONE_TOKEN), so changing a value orphans data saved under the old one.
         */
        const val DEFAULT_FILE = "appsp"
        const val NEW = "NEW"
        const val PRODUCT_LIST = "PRODUCT_LIST"
        const val MAP_ROOM_RENAME = "MAP_ROOM_RENAME"
        const val LOGIN_TOKEN = "ONE_TOKEN"
        const val LOGIN_TOKEN_ID = "ONE_TOKEN_ID"
        const val USER_INFO = "USER_INFO"
        const val FIRM_WARE_VERSION = "FIRM_WARE_VERSION"
        const val HAS_SHOW_PROTOCOL = "HAS_SHOW_PROTOCOL"
        const val DEVICE_ID = "DEVICE_ID"
        const val FIRST_TIME = "FIRST_TIME"
        const val LOADING_INFO_LIST = "LOADING_INFO_LIST"
        const val TUYA_HOME_ID_SYNC_WITH_CLOUD = "TUYA_HOME_ID_SYNC_WITH_CLOUD"
        const val LAST_USER_ID = "LAST_USER_ID"
        const val CURRENT_FAMILY_ID = "CURRENT_FAMILY_ID"
        const val HAS_SHOW_GUIDE_WELCOME = "HAS_SHOW_GUIDE_WELCOME"
        const val HAS_SHOW_GUIDE_ADD_PRODUCT = "HAS_SHOW_GUIDE_ADD_PRODUCT"
        const val HAS_SHOW_GUIDE_AUTO_SCENE = "HAS_SHOW_GUIDE_AUTO_SCENE"
        const val HAS_SHOW_GUIDE_MANUAL_SCENE = "HAS_SHOW_GUIDE_MANUAL_SCENE"
        const val SHOW_SYS_NOTIFICATION = "SHOW_SYS_NOTIFICATION"
        const val MEMORY_MAP_ITEM_WIDTH = "MEMORY_MAP_ITEM_WIDTH"
        const val FIRST_ENTER_SWEEPER_HOME_PAGE = "FIRST_ENTER_SWEEPER_HOME_PAGE"

        const val TUYA_HOME_ID = "TUYA_HOME_ID"
        const val LAST_EQUIP_DATA_SYNC_TIME = "LAST_EQUIP_DATA_SYNC_TIME"
        const val GUIDE_AUTO_CLEAN = "GUIDE_AUTO_CLEAN"
        const val GUIDE_AUTO_PATROL = "GUIDE_AUTO_PATROL"
        const val GUIDE_AUTO_MOP = "GUIDE_AUTO_MOP"
        const val GUIDE_SIDE_CLEAN = "GUIDE_SIDE_CLEAN"
        /**
         * Templates for String.format: formatting with an identifier such as "abc" gives the key
         * LAST_SETUP_NETWORK_TIME_abc, one entry per identifier.
         */
        const val LAST_SETUP_NETWORK_TIME = "LAST_SETUP_NETWORK_TIME_%s"
        const val LAST_FIRMWARE_VERSION = "LAST_FIRMWARE_VERSION_%s"
        const val SYNC_TO_KEFU = "SYNC_TO_KEFU"
        const val NOTIFY_PERMISSION_HINT_TIME = "NOTIFY_PERMISSION_HINT_TIME"
        const val TEST_ENVIRONMENT_HOST_PREFIX = "TEST_ENVIRONMENT_HOST_PREFIX"

        private var mInstance: SharedPrefsManager? = null

        /**
         * Synchronized so concurrent first calls build one instance and run the migration once.
         * Only the first call's context is used: a null context there throws from !!, and later
         * calls ignore the argument.
         */
        @Synchronized
        fun getInstance(context: CustomContext?): SharedPrefsManager {
            if (mInstance == null) {
                mInstance = SharedPrefsManager(context!!.appContext)
            }
            return mInstance as SharedPrefsManager
        }
    }
}
