/*
 * An immutable three-component vector with a static dot product of two vectors.
 */
package com.cyronor.libs.math

class Vector3(val x: Double, val y: Double, val z: Double) {
    companion object {
        @JvmStatic
        fun dot(a: Vector3, b: Vector3): Double = a.x * b.x + a.y * b.y + a.z * b.z
    }
}
