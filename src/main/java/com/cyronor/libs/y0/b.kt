/*
 * Declares an interface with no members for types to implement.
 */
package com.cyronor.libs.y0

interface b
