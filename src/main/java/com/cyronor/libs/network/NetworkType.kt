package com.cyronor.libs.network

/** value: what CommonUtils.cacheNetworkAndIsp stores under "net". */
enum class NetworkType(val value: Int) {
    NET_UNKNOWN(0),
    NET_3G(1),
    NET_4G(2),
    NET_5G(3),
    NET_WIFI(4),
    NET_OTHER(5),
    NET_2G(6),
}
