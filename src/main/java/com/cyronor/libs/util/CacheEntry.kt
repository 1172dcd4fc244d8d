/*
 * Declares an empty class with no fields, constructor arguments or methods.
 */
package com.cyronor.libs.util

class CacheEntry
