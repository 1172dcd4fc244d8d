package com.cyronor.libs.config

/** Settings that the library's caller may change. */
class SdkConfig {
    /** Over 1: the network and ISP stored before are used instead of asking the device. */
    var cacheLevel: Int = 0

    /** Whether the ISP is worked out from the SIM operator when none is stored. */
    var ispQueryEnabled: Boolean = true

    companion object {
        private val instance = SdkConfig()

        @JvmStatic
        fun getInstance(): SdkConfig = instance
    }
}
