// Stand-in for a utility class of an outside ad SDK that can't be had here:
// only what CommonUtils calls, read from the device's own services.
package com.octopus.ad.utils

import android.content.Context
import android.telephony.TelephonyManager

class OctUtil private constructor() {
    /** 1001: the SIM operator code (MCC and MNC); null for any other key. */
    fun b(context: Context, key: Int): String? =
        if (key == 1001) (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.simOperator else null

    companion object {
        private val instance = OctUtil()

        @JvmStatic
        fun a(): OctUtil = instance
    }
}
