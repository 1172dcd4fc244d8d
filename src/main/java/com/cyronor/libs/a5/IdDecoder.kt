package com.cyronor.libs.a5

import java.math.BigInteger

/** Decodes the 16-digit ids that CommonUtils.decodeStringId is given. */
object IdDecoder {
    /** Reads the digits as a decimal number and gives it back in hexadecimal. */
    @JvmStatic
    fun decode(digits: String): String = BigInteger(digits).toString(16)
}
