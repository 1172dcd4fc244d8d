package com.cyronor.libs.a5

import java.math.BigInteger

object z {
    /** Reads the digits as a decimal number and gives it back in hexadecimal. */
    @JvmStatic
    fun e(digits: String): String = BigInteger(digits).toString(16)
}
