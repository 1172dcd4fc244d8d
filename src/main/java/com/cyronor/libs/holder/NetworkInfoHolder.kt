/*
 * A single shared holder for the latest network type and ISP; both stay null until something sets
 * them.
 */
package com.cyronor.libs.holder

import com.cyronor.libs.network.IspType
import com.cyronor.libs.network.NetworkType

class NetworkInfoHolder {
    var networkType: NetworkType? = null
    var ispType: IspType? = null

    companion object {
        private val instance = NetworkInfoHolder()

        @JvmStatic
        fun getInstance(): NetworkInfoHolder = instance
    }
}
