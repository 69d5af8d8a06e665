/*
 * Opens AddressPickDialog over a fresh activity and drives its province, city and district lists
 * by tapping rows by name, then checks the Address handed to the pick callback. The dialog's list
 * only has child views once it is laid out, so every read of the rows and every confirm first
 * idles the looper and lays the picker out at a fixed size. Locating takes the names from the
 * extras of the last known GPS fix. Without location permission it reports an error and opens a
 * FlyPlainDialogActivity.
 */
package com.netease.addresspick.address.view

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import code.solution.widget.dialog.FlyDialogConfig
import com.netease.addresspick.R
import com.netease.addresspick.address.AppProfile
import com.netease.intelligent.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(AppTestRunner::class)
class AddressPickDialogTest {
    private val app = RuntimeEnvironment.getApplication()
    private var picked: AddressPickDialog.Address? = null
    private lateinit var dialog: AddressPickDialog

    @Before
    fun open() {
        AppProfile.init(app)
        FlyDialogConfig.application = app
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The dialog starts from an empty Address; only the pick callback is recorded, and the
        // other four do nothing.
        dialog = AddressPickDialog(activity, AddressPickDialog.Address(), { picked = it }, {}, {}, {})
        dialog.show()
    }

    private fun layout() {
        ShadowLooper.idleMainLooper()
        // The picker is exactly 720 px wide and at most 1280 high: rows that would fall below that
        // height are not created, so pick cannot find them.
        dialog.picker.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST))
        dialog.picker.layout(0, 0, 720, dialog.picker.measuredHeight)
    }

    private fun rows(): List<TextView> {
        layout()
        val list = dialog.findViewById<RecyclerView>(R.id.rv_address_manage)
        // Reads the name text of each row the RecyclerView currently holds as a child.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById(R.id.tv_data_address_manage) }
    }

    /**
     * first throws NoSuchElementException when no laid-out row carries that name.
     */
    private fun pick(name: String) = rows().first { it.text == name }.performClick()

    private fun confirm() {
        layout()
        dialog.findViewById<View>(R.id.btn_confirm_address_manage).performClick()
    }

    @Test
    fun pickProvinceCityDistrict() {
        assertEquals(listOf("北京", "浙江", "广东"), rows().map { it.text.toString() })
        pick("浙江")
        // Choosing a province replaces the list with that province's cities.
        assertEquals(listOf("杭州", "宁波"), rows().map { it.text.toString() })
        pick("杭州")
        pick("滨江区")
        confirm()

        // Each level is a name with its numeric key, and confirming hands over the whole Address
        // and closes the dialog.
        assertEquals(AddressPickDialog.Address(
            AddressPickDialog.KeyValue("浙江", 33), AddressPickDialog.KeyValue("杭州", 3301),
            AddressPickDialog.KeyValue("滨江区", 330108)), picked)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun locateMeFillsTheAddressFromTheFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 30.2
            longitude = 120.2
            // The province, city and district names ride in the fix's extras.
            extras = Bundle().apply {
                putString("province", "广东")
                putString("city", "深圳")
                putString("district", "南山区")
            }
        })

        dialog.findViewById<View>(R.id.locate_current_wrapper).performClick()
        assertEquals(app.getString(R.string.address_locate_success),
            dialog.findViewById<TextView>(R.id.locate_current_text).text.toString())
        confirm()
        // The district arrives with its key, 440305, though the fix carried only its name.
        assertEquals(AddressPickDialog.KeyValue("南山区", 440305), picked!!.district)
    }

    @Test
    fun locateMeWithoutPermissionAsksForIt() {
        dialog.findViewById<View>(R.id.locate_current_wrapper).performClick()
        assertEquals(app.getString(R.string.address_locate_error),
            dialog.findViewById<TextView>(R.id.locate_current_text).text.toString())
        // Without location permission the dialog opens this activity from the application.
        assertEquals("code.solution.widget.dialog.FlyPlainDialogActivity",
            shadowOf(app).nextStartedActivity.component!!.className)
    }
}
