package com.cyronor.libs.storage

import android.content.Context

/** The library's values, in the preferences file that CommonUtils.cacheNetworkAndIsp reads. */
object SharedPrefs {
    const val FILE_NAME = "octopus_sdk_config"

    /** The stored string, empty when there is none. */
    @JvmStatic
    fun getString(context: Context, key: String): String =
        prefs(context).getString(key, "") ?: ""

    @JvmStatic
    fun put(context: Context, key: String, value: String) {
        prefs(context).edit().putString(key, value).apply()
    }

    @JvmStatic
    fun put(context: Context, key: String, value: Int) {
        prefs(context).edit().putInt(key, value).apply()
    }

    private fun prefs(context: Context) = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /** The code's hidden strings are left hidden: this decodes nothing and gives s back as it is. */
    @JvmStatic
    fun decodeString(s: String): String = s
}
