/*
 * Tests how CommonUtils.refreshLocation fills the shared DataHolder from one of three sources: the
 * preferences file, the device's last known fixes or the caller's CustomController. It also checks
 * that AES encryption to Base64 round-trips. reset clears the holder and the static controller,
 * since both outlive a single test.
 */
package com.cyronor.libs.util

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.cyronor.libs.core.CustomController
import com.cyronor.libs.core.SdkHelper
import com.cyronor.libs.holder.DataHolder
import com.cyronor.libs.location.LocationData
import com.cyronor.libs.storage.SharedPrefs
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationAndAesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences(SharedPrefs.FILE_NAME, Context.MODE_PRIVATE)
    private val holder = DataHolder.getInstance()

    @Before
    fun reset() {
        holder.location = null
        SdkHelper.customController = null
    }

    /**
     * Grants fine location and gives the GPS and network providers last fixes with longitudes 1.0
     * and 2.0 and the given times, in that order.
     */
    private fun deviceKnows(vararg times: Long) {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        for ((i, provider) in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).withIndex()) {
            manager.setProviderEnabled(provider, true)
            manager.setLastKnownLocation(provider, Location(provider).apply { longitude = i + 1.0; latitude = 2.0; time = times[i] })
        }
    }

    private fun controller(canUse: Boolean, location: LocationData?) = object : CustomController() {
        override fun isCanUseLocation() = canUse
        override fun getLocation() = location
    }

    @Test
    fun refreshLocationTakesTheStoredLocationWithoutPermission() {
        // No location permission is granted, so the stored JSON, whose keys match LocationData's
        // property names, is the only source.
        prefs.edit().putString("location", """{"type":0,"longitude":116.5,"latitude":39.5,"time":1700000000000}""").commit()
        CommonUtils.refreshLocation(context)
        val location = holder.location as LocationData
        assertEquals(116.5, location.longitude, 0.0)
        assertEquals(39.5, location.latitude, 0.0)
        assertEquals(1700000000000, location.time)
    }

    @Test
    fun refreshLocationTakesTheNewestFromTheDeviceAndStoresIt() {
        // The GPS fix at 2000 is newer than the network fix at 1000, so it is kept (longitude 1.0)
        // and written back as JSON.
        deviceKnows(2000, 1000)
        CommonUtils.refreshLocation(context)
        assertEquals(2000, (holder.location as LocationData).time)
        val stored = JSONObject(prefs.getString("location", "")!!)
        assertEquals(2000, stored.getLong("time"))
        assertEquals(1.0, stored.getDouble("longitude"), 0.0)
    }

    @Test
    fun refreshLocationFollowsTheController() {
        deviceKnows(1000, 2000)
        val newer = LocationData(0, 3.0, 4.0, 3000)
        // The controller's fix at 3000 is newer than both device fixes, and the holder must hold
        // that very object.
        SdkHelper.customController = controller(true, newer)
        CommonUtils.refreshLocation(context)
        assertSame(newer, holder.location)

        holder.location = null
        // A controller that refuses location leaves the holder null even though the permission and
        // device fixes exist.
        SdkHelper.customController = controller(false, null)
        CommonUtils.refreshLocation(context)
        assertNull(holder.location)
    }

    @Test
    fun aesRoundTrip() {
        val key = "0123456789abcdef"
        for (text in listOf("hello", "a longer text of more than one block")) {
            // One text is short and one is longer than a 16-byte block; the Base64 output must
            // have no line breaks.
            val encrypted = CommonUtils.aesEncryptBase64(key, text)!!
            assertFalse(encrypted.contains('\n'))
            assertEquals(text, CommonUtils.aesDecryptBase64(key, encrypted))
            assertNotEquals(text, CommonUtils.aesDecryptBase64("fedcba9876543210", encrypted))
        }
        // A 5-character key is not a valid AES key length, and encryption is expected to return
        // null.
        assertNull(CommonUtils.aesEncryptBase64("short", "hello"))
    }
}
