/*
 * Static helpers for an SDK: decoding digit-only ids, AES-CBC encryption of strings to and from
 * Base64, picking the newest location and storing it in the DataHolder singleton and SharedPrefs
 * under "location", and classifying network and ISP into the NetworkInfoHolder singleton with
 * "net" and "isp" cached in preferences. Other helpers build a rotation matrix from a rotation
 * vector, compare nested containers structurally, format arrays, convert dp to pixels, box
 * primitive classes and wrap or rethrow failures. cacheNetworkAndIsp depends on getNetworkType,
 * and createFailure pairs with throwOnFailure.
 */
package com.cyronor.libs.util

import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Process
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Base64
import android.util.TypedValue

import androidx.core.content.ContextCompat

import com.cyronor.libs.Z4.Failure
import com.cyronor.libs.a5.IdDecoder
import com.cyronor.libs.config.SdkConfig
import com.cyronor.libs.core.SdkHelper
import com.cyronor.libs.holder.DataHolder
import com.cyronor.libs.holder.NetworkInfoHolder
import com.cyronor.libs.location.LocationData
import com.cyronor.libs.math.Vector3
import com.cyronor.libs.network.IspType
import com.cyronor.libs.network.NetworkType
import com.cyronor.libs.storage.SharedPrefs
import com.cyronor.libs.y0.b
import com.octopus.ad.utils.OctUtil

import java.math.BigInteger
import java.util.Arrays

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.reflect.KClass
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.suspendCancellableCoroutine

import org.json.JSONObject

abstract class CommonUtils : b {
    companion object {
        const val defaultMode: Int = 0

        @JvmField
        var cachedLocation: CacheEntry? = null
        @JvmField
        var cachedText: String? = null
        @JvmField
        var netChecked = false

        @JvmField
        var sdkReady = false
        @JvmField
        var debugEnabled = false

        // All-digit ids: 16 digits are decoded, any other length is read as octal.
        @JvmStatic
        fun decodeStringId(str: String?): String? {
            // A null id comes back as null, an empty id comes back unchanged, and any id
            // containing a non-digit character is returned untouched by the loop below.
            val separate = str ?: return str
            if (separate.isEmpty()) {
                return separate
            }
            for (element in separate) {
                if (element !in '0'..'9') {
                    return separate
                }
            }
            if (separate.length == 16) {
                try {
                    // If IdDecoder throws for a 16-digit id, the id is returned as it was.
                    return IdDecoder.decode(separate)
                } catch (e: Exception) {
                    return separate
                }
            }
            val tempStr =
                if (separate.trim() != "") {
                    try {
                        // Digits 8 and 9 are not valid in base 8, so parsing throws and the
                        // fallback below returns the input. For example "777" becomes "511", while
                        // "789" stays "789".
                        BigInteger(separate.trim(), 8).toString(10)
                    } catch (e: NumberFormatException) {
                        ""
                    }
                } else {
                    ""
                }
            return if (tempStr.isEmpty()) separate else tempStr
        }

        @JvmStatic
        fun aesEncryptBase64(key: String?, plainText: String?): String? {
            try {
                val iv =
                    IvParameterSpec("abcdefgh1jklmnop".toByteArray(Charsets.UTF_8))
                val secretKey =
                    SecretKeySpec(key!!.toByteArray(Charsets.UTF_8), "AES")

                (Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
                    init(Cipher.ENCRYPT_MODE, secretKey, iv)
                }
                    .doFinal(plainText!!.toByteArray())).let {
                    // NO_WRAP keeps the Base64 output on one line with no trailing newline.
                    return Base64.encodeToString(it, Base64.NO_WRAP)
                }
            } catch (e: Exception) {
                return null
            }
        }

        @JvmStatic
        fun refreshLocation(context: Context) {
            val holder = DataHolder.getInstance()
            try {
                val cached = holder.location as LocationData?
                val controller = SdkHelper.customController
                var latest: LocationData? = null
                // Device and stored sources are consulted only when no custom controller exists or
                // the controller allows location. Otherwise only the controller's own location,
                // checked below, can supply a value.
                if (controller == null || controller.isCanUseLocation()) {
                    // An existing in-memory location takes priority over stored and device
                    // sources. It can only be replaced by a newer controller location.
                    if (cached != null) {
                        latest = cached
                    } else if (context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
                        && context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED
                    ) {
                        // Without location permission fall back to the last stored location
                        val json = SharedPrefs.getString(context, "location")
                        // Both an empty string and an empty JSON object count as "nothing stored".
                        // A parse failure leaves latest null.
                        if (!TextUtils.isEmpty(json) && json != "{}") {
                            var parsed: LocationData? = null
                            try {
                                parsed = SdkHelper.fromJson(JSONObject(json), LocationData::class.java, null)
                            } catch (e: Exception) {
                            }
                            latest = parsed
                        }
                    } else {
                        val locationManager = context.getSystemService("location") as LocationManager
                        // Scans every enabled provider and keeps the fix with the largest
                        // timestamp. Providers with no last known fix are skipped.
                        for (provider in locationManager.getProviders(true)) {
                            val lastKnown = locationManager.getLastKnownLocation(provider) ?: continue
                            if (latest == null || lastKnown.time > latest.time) {
                                latest = LocationData(0, lastKnown.longitude, lastKnown.latitude, lastKnown.time)
                            }
                        }
                    }
                }
                val currentController = SdkHelper.customController
                // The controller's location wins whenever it is strictly newer than the candidate
                // found above. This is checked even when the controller refused location use
                // above.
                if (currentController != null && currentController.getLocation() != null) {
                    val location = SdkHelper.customController.getLocation()
                    if (latest == null || location.time > latest.time) {
                        latest = location
                    }
                }
                // The identity check means an unchanged cached object is neither reassigned nor
                // rewritten to preferences. Only a newly chosen location is stored and persisted.
                if (latest != null && latest !== cached) {
                    holder.location = latest
                    val json = SdkHelper.toJson(latest)
                    if (!TextUtils.isEmpty(json) && json != "{}") {
                        SharedPrefs.put(context, "location", json)
                    }
                }
            } catch (e: Exception) {
            }
        }

        @JvmStatic
        fun aesDecryptBase64(
            key: String?,
            encryptedText: String?): String? {
            try {
                val iv =
                    IvParameterSpec("abcdefgh1jklmnop".toByteArray(Charsets.UTF_8))
                val secretKey =
                    SecretKeySpec(key!!.toByteArray(Charsets.UTF_8), "AES")

                (Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
                    init(Cipher.DECRYPT_MODE, secretKey, iv)
                }
                    .doFinal(Base64.decode(encryptedText, Base64.DEFAULT))).let {
                    return String(it)
                }
            } catch (e: Exception) {
                return null
            }
        }
        @JvmStatic
        fun getNetworkType(application: Context): NetworkType {
            var connectivityManager =
                application.getApplicationContext().getSystemService("connectivity") as ConnectivityManager?
            if (connectivityManager != null &&
                (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.isConnected ?: false)
            ) {
                return NetworkType.NET_WIFI
            }
            val telephonyManager =
                application.getSystemService("phone") as TelephonyManager?
            try {
                if (ContextCompat.checkSelfPermission(
                        application, "android.permission.READ_PHONE_STATE")
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    when (telephonyManager!!.getNetworkType()) {
                        // CDMA-family and older GSM data types are grouped as 2G, and UMTS, HSPA,
                        // EVDO and eHRPD variants as 3G.
                        TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
                        TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> {
                            return NetworkType.NET_2G
                        }
                        TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
                        TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
                        TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP -> {
                            return NetworkType.NET_3G
                        }
                        TelephonyManager.NETWORK_TYPE_LTE -> {
                            return NetworkType.NET_4G
                        }
                        TelephonyManager.NETWORK_TYPE_NR -> {
                            return NetworkType.NET_5G
                        }
                        else -> {
                            // Any code not listed above, including an unknown network type, is
                            // reported as NET_OTHER rather than NET_UNKNOWN.
                            return NetworkType.NET_OTHER
                        }
                    }
                }
            } catch (e: Exception) {
            }
            return NetworkType.NET_UNKNOWN
        }


        // Writes the rotation matrix of the rotation vector into holder (Rodrigues' formula).
        @JvmStatic
        fun applyQuaternion(vector3: Vector3, holder: DataHolder) {
            // The squared angle is compared against small thresholds so that sin and cos are
            // replaced by series terms near zero. Here js is sin(θ)/θ and a is (1−cos θ)/θ², where
            // θ is the vector length.
            val angleSquared = Vector3.dot(vector3, vector3)
            val result = sqrt(angleSquared)
            var a = 0.5
            val js: Double
            // Below 1e-8 only the first series term of sin(θ)/θ is kept and a stays 0.5. A zero
            // vector therefore gives js = 1 and a = 0.5, and all products vanish, so the holder
            // receives the identity matrix.
            if (angleSquared < 1.0E-8) {
                js = 1.0 - angleSquared * 0.1666666716337204
            } else if (angleSquared < 1.0E-6) {
                a = 0.5 - 0.0416666679084301 * angleSquared
                val scaled = angleSquared * 0.1666666716337204
                js = 1.0 - (1.0 - scaled) * scaled
            } else {
                val inverse = 1.0 / result
                js = sin(result) * inverse
                a = inverse * inverse * (1.0 - cos(result))
            }
            val d = vector3.x
            val d2 = vector3.y
            val d3 = vector3.z
            val d4 = (d2 * d2) + (d3 * d3)
            // Each diagonal entry is 1 minus a times the sum of the squares of the two other
            // components. The first and third arguments of set index the cell.
            holder.set(0, 1.0 - (d4 * a), 0)
            val d5 = (d * d) + (d3 * d3)
            holder.set(1, 1.0 - (d5 * a), 1)
            val d6 = (d * d) + (d2 * d2)
            holder.set(2, 1.0 - (d6 * a), 2)
            // Each off-diagonal pair shares the symmetric part a·(product of two components). The
            // skew part js·(remaining component) is subtracted above the diagonal and added below
            // it for (0,1)/(1,0) and (1,2)/(2,1). For (0,2)/(2,0) the sign is reversed.
            val d7 = (vector3.x * vector3.y * a) - (vector3.z * js)
            holder.set(0, d7, 1)
            val d8 = (vector3.x * vector3.y * a) + (vector3.z * js)
            holder.set(1, d8, 0)
            val d9 = (vector3.x * vector3.z * a) + (vector3.y * js)
            holder.set(0, d9, 2)
            val d10 = (vector3.x * vector3.z * a) - (vector3.y * js)
            holder.set(2, d10, 0)
            val d11 = (vector3.y * vector3.z * a) - (vector3.x * js)
            holder.set(1, d11, 2)
            val d12 = (vector3.y * vector3.z * a) + (vector3.x * js)
            holder.set(2, d12, 1)
        }

        @JvmStatic
        fun  appendProcessId(builder:StringBuilder ,str:String?    ){
            // The current process id goes first, then str. A null str appends the text "null", as
            // StringBuilder does.
            builder.append(Process.myPid())
            builder.append(str)
        }

        @JvmStatic
        fun cacheNetworkAndIsp(context: Context?) {
            if (context == null) {
                return
            }
            val networkInfo = NetworkInfoHolder.getInstance()
            var netValue = -1
            var ispValue = -1
            try {
                // At cache level 1 or below both values stay −1, which forces a fresh network
                // check and, if ISP query is enabled, a fresh ISP lookup.
                if (SdkConfig.getInstance().cacheLevel > 1) {
                    netValue = context.getSharedPreferences("octopus_sdk_config", Context.MODE_PRIVATE)
                        .getInt("net", -1)

                    ispValue = context.getSharedPreferences("octopus_sdk_config", Context.MODE_PRIVATE)
                        .getInt("isp", -1)
                }

                if (netValue == -1) {
                    val networkType = CommonUtils.getNetworkType(context)
                    networkInfo.networkType = networkType
                    // The enum's value is stored so that the number-to-type mapping below can
                    // restore it on the next call. A stored number outside 0..6 sets the network
                    // type to null.
                    SharedPrefs.put(context, "net", networkType.value)
                }
                else{
                    networkInfo.networkType  = when (netValue) {
                        0 -> NetworkType.NET_UNKNOWN
                        1 -> NetworkType.NET_3G
                        2 ->   NetworkType.NET_4G
                        3 -> NetworkType.NET_5G
                        4 ->NetworkType.NET_WIFI
                        5 ->   NetworkType.NET_OTHER
                        6 ->   NetworkType.NET_2G
                        else -> null
                    }
                }
            } catch (e: Throwable) {
                return
            }

            val ispUnknown  = IspType.ISP_UNKNOWN
            val mobile = IspType.ISP_CN_MOBILE
            val unicom = IspType.ISP_CN_UNICOM
            val telecom = IspType.ISP_CN_TEL
            val other = IspType.ISP_OTHER

            try {
                // 检查是否需要从本地读取ISP信息
                if (ispValue != -1 || !SdkConfig.getInstance().ispQueryEnabled) {
                    networkInfo.ispType = when (ispValue) {
                        0 -> ispUnknown
                        1 -> mobile
                        2 -> unicom
                        3 -> telecom
                        4 -> other
                        else -> null
                    }
                } else {
                    // The operator string is looked up through OctUtil with the request code
                    // shown. An empty result counts as an unknown ISP.
                    val simOperator = OctUtil.a().b(context, 1001)
                    val isp = if (!TextUtils.isEmpty(simOperator)) {
                        val operatorCode = when (simOperator) {
                            "46000" -> 0
                            "46002" -> 1
                            "46007" -> 2
                            "46001" -> 3
                            "46003" -> 4
                            else -> -1
                        }
                        // Codes 46000, 46002 and 46007 map to the mobile ISP, 46001 to unicom and
                        // 46003 to telecom. Any other non-empty operator becomes ISP_OTHER.
                        when (operatorCode) {
                            0, 1, 2 -> mobile
                            3 -> unicom
                            4 -> telecom
                            else -> other
                        }
                    } else {
                        ispUnknown
                    }
                    networkInfo.ispType = isp
                    SharedPrefs.put(context, "isp", isp.value)
                }
            } catch (e: Throwable) {
            }
        }

        @JvmStatic
        suspend fun awaitClose(scope: ProducerScope<*>, block: () -> Unit) {
            // Throws IllegalStateException when called from any coroutine other than the producer
            // itself, since the producer scope is its own Job.
            check(coroutineContext[Job] === scope) { "awaitClose() can only be invoked from the producer context" }
            try {
                // invokeOnClose resumes the continuation once the channel is closed.
                suspendCancellableCoroutine<Unit> { cont ->
                    scope.invokeOnClose { cont.resume(Unit) }
                }
            } finally {
                block()
            }
        }

        @JvmStatic
        fun castToType(kclass: KClass<*>, obj: Any?) {
            if (!kclass.isInstance(obj)) {
                throw ClassCastException("Value cannot be cast to ${kclass.qualifiedName}")
            }
        }

        @JvmStatic
        fun createFailure(exception: Throwable): Failure {
            return Failure(exception)
        }


        @JvmStatic
        fun getDefaultHosts(): ArrayList<String> {
            var arrayList = ArrayList<String>(3)
            arrayList.add(
                SharedPrefs.decodeString("").replace("https://", ""))
            arrayList.add(
                SharedPrefs.decodeString("").replace("https://", ""))
            arrayList.add(
                SharedPrefs.decodeString("").replace("https://", ""))
            return arrayList
        }


        /**
         * Structural equality. ByteArray, IntArray, LongArray and DoubleArray are compared
         * element-wise, object arrays and lists are compared index by index with recursion, and
         * maps are compared key by key. Everything else, including other primitive array types and
         * mismatched container kinds, falls back to ==.
         */
        @JvmStatic    fun deepEquals(a: Any?, b: Any?): Boolean {
            // For example, listOf(byteArrayOf(1)) against another listOf(byteArrayOf(1)) gives
            // true here, because the recursion reaches Arrays.equals. With == the two inner arrays
            // would compare by reference.
            return if (a is ByteArray && b is ByteArray) {
                Arrays.equals(a, b)
            } else if (a is IntArray && b is IntArray) {
                Arrays.equals(a, b)
            } else if (a is LongArray && b is LongArray) {
                Arrays.equals(a, b)
            } else if (a is DoubleArray && b is DoubleArray) {
                Arrays.equals(a, b)
            } else if (a is Array<*> && b is Array<*>) {
                if (a.size != b.size) {
                    return false
                }
                val iterator = a.indices
                var isEqual = true
                for (i in iterator) {
                    val aItem = a[i]
                    val bItem = b[i]
                    if (!deepEquals(aItem, bItem)) {
                        isEqual = false
                        break
                    }
                }
                isEqual
            } else if (a is List<*> && b is List<*>) {
                if (a.size != b.size) {
                    return false
                }
                val iterator = a.indices
                var isEqual = true
                for (i in iterator) {
                    val aItem = a[i]
                    val bItem = b[i]
                    if (!deepEquals(aItem, bItem)) {
                        isEqual = false
                        break
                    }
                }
                isEqual
            } else if (!(a is Map<*, *> && b is Map<*, *>)) {
                a == b
            } else if (a.size != b.size) {
                false
            } else {
                if (a.isNotEmpty()) {
                    val iterator = a.entries.iterator()
                    var isEqual = true
                    while (iterator.hasNext()) {
                        val entry = iterator.next()
                        val key = entry.key
                        // Every key of a must exist in b with a deeply equal value. Combined with
                        // the size check, b cannot hold extra keys. Two empty maps are equal.
                        if (!b.containsKey(key)) {
                            isEqual = false
                            break
                        }
                        val valueA = entry.value
                        val valueB = b[entry.key]
                        if (!deepEquals(valueA, valueB)) {
                            isEqual = false
                            break
                        }
                    }
                    isEqual
                } else {
                    true
                }
            }
        }
        @JvmStatic
        fun arrayToString(
            array: Array<*>,
            offset: Int,
            length: Int,
            thisCollection: Collection<*>): String {
            // A negative length makes this capacity negative, so the StringBuilder constructor
            // throws before any output is built.
            StringBuilder(length * 3 + 2).also { sb ->
                sb.append("[")
                for (i in 0 until length) {
                    if (i > 0) {
                        sb.append(", ")
                    }
                    val element = array[offset + i]
                    // The owning collection is printed as a placeholder instead of being appended,
                    // which avoids endless recursion when a collection contains itself.
                    if (element === thisCollection) {
                        sb.append("(this Collection)")
                    } else {
                        sb.append(element)
                    }
                }
                sb.append("]")
                return sb.toString()
            }
        }

        @JvmStatic
        fun dpToPx(context: Context?, dp: Float): Int {
            if (context == null) {
                return 0
            }
            val displayMetrics = context.resources.displayMetrics
            val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics)
            return px.toInt()
        }

        // Returns the boxed Java class for primitive types, the class itself otherwise.
        @JvmStatic
        fun  getDefaultTypeCast(kclass: KClass<*>):Class<*>{
            kclass.java.let {
                return if (it.isPrimitive) {
                    // Primitive classes are told apart by their Java names, so Int::class, whose
                    // Java class is the primitive int, yields java.lang.Integer. Any other class,
                    // arrays included, is returned unchanged.
                    when (it.name) {
                        "boolean" -> Boolean::class.javaObjectType
                        "char" -> Char::class.javaObjectType
                        "byte" -> Byte::class.javaObjectType
                        "short" -> Short::class.javaObjectType
                        "int" -> Int::class.javaObjectType
                        "float" -> Float::class.javaObjectType
                        "long" -> Long::class.javaObjectType
                        "double" -> Double::class.javaObjectType
                        "void" -> Void::class.javaObjectType
                        else -> it
                    }
                } else {
                    it
                }
            }
        }


        @JvmStatic
        fun  throwOnFailure(obj: Any?  ) {
            if (obj is Failure) throw obj.exception
        }




    }
}
