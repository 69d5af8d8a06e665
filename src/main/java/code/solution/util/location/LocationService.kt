package code.solution.util.location

import android.content.Context

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient

/**
 * One location fix from AMap, answered on the listener: success with the fix, or error with AMap's code
 * and message.
 */
object LocationService {

    interface Listener {
        fun success(location: AMapLocation)

        fun error(errorCode: Int, errorMessage: String?)
    }

    fun getLocationFromAmap(context: Context, listener: Listener) {
        AMapLocationClient(context).requestOnce(object : AMapLocationClient.Listener {
            override fun onLocationChanged(location: AMapLocation) = listener.success(location)

            override fun onError(errorCode: Int, errorInfo: String?) = listener.error(errorCode, errorInfo)
        })
    }
}
