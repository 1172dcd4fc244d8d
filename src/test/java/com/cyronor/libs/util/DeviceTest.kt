/*
 * Tests how CommonUtils reads the network type and SIM operator, caches them in NetworkInfoHolder
 * and the library's preferences file, and converts dp to pixels. Robolectric shadows set the
 * permissions, radio type, Wi-Fi state and SIM operator. The holder and SdkConfig are process-wide
 * singletons, so reset clears them before every test.
 */
package com.cyronor.libs.util

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import com.cyronor.libs.config.SdkConfig
import com.cyronor.libs.holder.NetworkInfoHolder
import com.cyronor.libs.network.IspType
import com.cyronor.libs.network.NetworkType
import com.cyronor.libs.storage.SharedPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class DeviceTest {
    private val context = RuntimeEnvironment.getApplication()
    private val telephony = shadowOf(context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
    private val prefs = context.getSharedPreferences(SharedPrefs.FILE_NAME, Context.MODE_PRIVATE)
    private val holder = NetworkInfoHolder.getInstance()

    @Before
    fun reset() {
        holder.networkType = null
        holder.ispType = null
        SdkConfig.getInstance().cacheLevel = 0
        SdkConfig.getInstance().ispQueryEnabled = true
    }

    @Test
    fun getNetworkType() {
        // READ_PHONE_STATE has not been granted yet, so the radio type can't be read and the
        // result is NET_UNKNOWN.
        assertEquals(NetworkType.NET_UNKNOWN, CommonUtils.getNetworkType(context))
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // With the permission granted, each radio type maps to a class: LTE to 4G, EDGE to 2G,
        // UMTS to 3G and IWLAN to NET_OTHER.
        val expected = mapOf(TelephonyManager.NETWORK_TYPE_LTE to NetworkType.NET_4G, TelephonyManager.NETWORK_TYPE_EDGE to NetworkType.NET_2G,
            TelephonyManager.NETWORK_TYPE_UMTS to NetworkType.NET_3G, TelephonyManager.NETWORK_TYPE_IWLAN to NetworkType.NET_OTHER)
        for ((type, networkType) in expected) {
            telephony.setNetworkType(type)
            assertEquals(networkType, CommonUtils.getNetworkType(context))
        }
        shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // A connected Wi-Fi network wins over the cellular type, which is still set to IWLAN.
        assertEquals(NetworkType.NET_WIFI, CommonUtils.getNetworkType(context))
    }

    @Test
    fun cacheNetworkAndIspAsksTheDeviceAndStores() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
        // With cacheLevel at 0, every call asks the device again: 46001 gives Unicom, 46000 gives
        // Mobile and an empty operator gives ISP_UNKNOWN, and each result is stored as its enum
        // value.
        for ((operator, isp) in listOf("46001" to IspType.ISP_CN_UNICOM, "46000" to IspType.ISP_CN_MOBILE, "" to IspType.ISP_UNKNOWN)) {
            telephony.setSimOperator(operator)
            CommonUtils.cacheNetworkAndIsp(context)
            assertEquals(NetworkType.NET_4G, holder.networkType)
            assertEquals(isp, holder.ispType)
            assertEquals(NetworkType.NET_4G.value, prefs.getInt("net", -1))
            assertEquals(isp.value, prefs.getInt("isp", -1))
        }
    }

    @Test
    fun cacheNetworkAndIspTakesStoredValues() {
        // Since 2 is over 1, the stored values 3 and 3 are used, giving NET_5G and ISP_CN_TEL
        // rather than the Unicom that the SIM operator would give.
        SdkConfig.getInstance().cacheLevel = 2
        prefs.edit().putInt("net", 3).putInt("isp", 3).commit()
        telephony.setSimOperator("46001")
        CommonUtils.cacheNetworkAndIsp(context)
        assertEquals(NetworkType.NET_5G, holder.networkType)
        assertEquals(IspType.ISP_CN_TEL, holder.ispType)
    }

    @Test
    fun cacheNetworkAndIspWithoutIspQueryOrContext() {
        // A null context changes nothing, so the network type stays null.
        CommonUtils.cacheNetworkAndIsp(null)
        assertNull(holder.networkType)
        SdkConfig.getInstance().ispQueryEnabled = false
        CommonUtils.cacheNetworkAndIsp(context)
        // With the ISP query off, the network is still worked out (NET_UNKNOWN, since no
        // permission is granted), but the ISP stays null and nothing is stored under isp.
        assertEquals(NetworkType.NET_UNKNOWN, holder.networkType)
        assertNull(holder.ispType)
        assertEquals(-1, prefs.getInt("isp", -1))
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun dpToPx() {
        assertEquals(0, CommonUtils.dpToPx(null, 10f))
        // xhdpi has a density of 2, so 10 dp is 20 px, while a null context gives 0.
        assertEquals(20, CommonUtils.dpToPx(context, 10f))
    }
}
