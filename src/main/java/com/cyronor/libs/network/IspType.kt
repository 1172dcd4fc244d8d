package com.cyronor.libs.network

/** value: what CommonUtils.cacheNetworkAndIsp stores under "isp". */
enum class IspType(val value: Int) {
    ISP_UNKNOWN(0),
    ISP_CN_MOBILE(1),
    ISP_CN_UNICOM(2),
    ISP_CN_TEL(3),
    ISP_OTHER(4),
}
