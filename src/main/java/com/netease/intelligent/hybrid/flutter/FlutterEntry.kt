/*
 * Builds Intents that open FlutterContainerActivity with action ACTION_RUN and a route extra
 * naming the Flutter page to show. Page arguments travel either as a query string appended to the
 * route or as separate extras, depending on the builder. Builders without a Context parameter use
 * the application context from BaseApplication, while the others use the one passed in. Nothing is
 * started here; callers launch the returned Intent.
 */
package com.netease.intelligent.hybrid.flutter

import android.content.Context
import android.content.Intent

import code.solution.base.BaseApplication

import com.netease.intelligent.kernel.presenter.entry.Product
import com.netease.intelligent.kernel.store.entry.Equip

object FlutterEntry {

    /**
     * Routes for pages that read their arguments from separate extras, or need none.
     */
    private const val Route_Wifi_Config_Help = "/wifi_help"
    private const val Route_Wifi_Config_Help_Detail = "/wifi_help_detail"
    private const val Route_Generic_Setting_Page = "/setting_generic"
    private const val Route_User_Info_Collecting_Page = "/user_collect"
    private const val Route_User_Info_Detail = "/user_detail"
    private const val Route_BridgeTest = "BridgeTest"
    private const val Route_About_Sweeper = "/sweeper_about"
    private const val Route_Sweeper_Offline = "/sweeper_offline"

    /**
     * Family routes carry their arguments as a query string; FAMILY_MANAGEMENT is public, so other
     * code can refer to this route.
     */
    const val FAMILY_MANAGEMENT = "/smart_family_management"
    private const val FAMILY_ENVIRONMENT = "/smart_family_env"
    private const val FAMILY_SCENES = "/smart_family_scenes"
    private const val MANUAL_SCENE_DETAIL = "/smart_family_manual_scene"
    private const val AUTO_SCENE_CATEGORY = "/smart_family_auto_category"

    /**
     * Example: showInvitation true gives the route /smart_family_management?showInvitation=true,
     * and the default false is written out as well.
     */
    fun buildFamilyManagementIntent(showInvitation: Boolean = false) =
        Intent(BaseApplication.getContext(), FlutterContainerActivity::class.java).apply {
            action = Intent.ACTION_RUN
            putExtra("route", "$FAMILY_MANAGEMENT?showInvitation=$showInvitation")
        }

    fun buildEnvInfoIntent(context: Context, familyId: Long) =
        Intent(context, FlutterContainerActivity::class.java).apply {
            action = Intent.ACTION_RUN
            putExtra("route", "$FAMILY_ENVIRONMENT?familyId=$familyId")
        }

    /**
     * Example: familyId 12 and sceneSubId 3 give
     * /smart_family_manual_scene?familyId=12&sceneSubId=3; the Longs are inserted as decimal text
     * with no encoding.
     */
    fun buildManualSceneIntent(context: Context, familyId: Long, sceneSubId: Long) =
        Intent(context, FlutterContainerActivity::class.java).apply {
            action = Intent.ACTION_RUN
            putExtra("route", "$MANUAL_SCENE_DETAIL?familyId=$familyId&sceneSubId=$sceneSubId")
        }

    fun buildAutoSceneIntent(context: Context, familyId: Long, sceneTmplId: Long) =
        Intent(context, FlutterContainerActivity::class.java).apply {
            action = Intent.ACTION_RUN
            putExtra("route", "$AUTO_SCENE_CATEGORY?familyId=$familyId&sceneTmplId=$sceneTmplId")
        }

    fun buildFamilyScenesIntent(context: Context, familyId: Long) =
        Intent(context, FlutterContainerActivity::class.java).apply {
            action = Intent.ACTION_RUN
            putExtra("route", "$FAMILY_SCENES?familyId=$familyId")
        }

    /**
     * The product id goes in as an Int extra under productId instead of in the route.
     */
    fun buildSweeperAboutIntent(productId: Int) =
        Intent(BaseApplication.getContext(), FlutterContainerActivity::class.java).apply {
            action = Intent.ACTION_RUN
            putExtra("productId", productId)
            putExtra("route", Route_About_Sweeper)
        }

    fun buildSweeperOfflineIntent(productId: Int, offlineTitle: String) =
        Intent(BaseApplication.getContext(), FlutterContainerActivity::class.java).apply {
            action = Intent.ACTION_RUN
            putExtra("route", Route_Sweeper_Offline)
            putExtra("productId", productId)
            putExtra("offlineTitle", offlineTitle)
        }

    /**
     * The serial number is stored under the extra key Device_Sn, spelled unlike the other keys.
     */
    fun buildWifiConfigHelpIntent(productId: Int, equipSn: String) =
        Intent(BaseApplication.getContext(), FlutterContainerActivity::class.java).apply {
            action = Intent.ACTION_RUN
            putExtra("route", Route_Wifi_Config_Help)
            putExtra("productId", productId)
            putExtra("Device_Sn", equipSn)
        }

    fun buildWifiConfigHelpDetailIntent() = Intent(
        BaseApplication.getContext(),
        FlutterContainerActivity::class.java
    ).apply {
        action = Intent.ACTION_RUN
        putExtra("route", Route_Wifi_Config_Help_Detail)
    }

    /**
     * The only builder whose route comes from the caller; Equip and Product must be Parcelable or
     * Serializable for these putExtra calls to compile.
     */
    fun buildEquipmentHomeIntent(equip: Equip, product: Product, route: String) =
        Intent(BaseApplication.getContext(), FlutterContainerActivity::class.java).apply {
            action = Intent.ACTION_RUN
            putExtra("equipment", equip)
            putExtra("product", product)
            putExtra("route", route)
        }

    fun buildBridgeTestIntent() = Intent(BaseApplication.getContext(), FlutterContainerActivity::class.java).apply {
        action = Intent.ACTION_RUN
        putExtra("route", Route_BridgeTest)
    }

    /**
     * Carries the same equipment and product extras as buildEquipmentHomeIntent, but with the
     * fixed generic settings route.
     */
    fun buildGenericSettingIntent(equip: Equip, product: Product) =
        Intent(BaseApplication.getContext(), FlutterContainerActivity::class.java).apply {
            action = Intent.ACTION_RUN
            putExtra("route", Route_Generic_Setting_Page)
            putExtra("equipment", equip)
            putExtra("product", product)
        }

    /**
     * Both arguments are passed as primitive extras for the page to read.
     */
    fun buildUserInfoCollectingIntent(requiredUserInfo:Int, isRequired:Boolean) =
        Intent(BaseApplication.getContext(), FlutterContainerActivity::class.java).apply {
            action = Intent.ACTION_RUN
            putExtra("route", Route_User_Info_Collecting_Page)
            putExtra("requiredUserInfo", requiredUserInfo)
            putExtra("isRequired", isRequired)
        }

    /**
     * Like buildWifiConfigHelpDetailIntent, this carries only the route.
     */
    fun buildUserEditIntent() =
        Intent(BaseApplication.getContext(), FlutterContainerActivity::class.java).apply {
            action = Intent.ACTION_RUN
            putExtra("route", Route_User_Info_Detail)
        }
}
