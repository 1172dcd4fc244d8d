package com.cyronor.libs.Z4

/** A failed result: holds the exception that CommonUtils.throwOnFailure rethrows. */
class Failure(val exception: Throwable)
