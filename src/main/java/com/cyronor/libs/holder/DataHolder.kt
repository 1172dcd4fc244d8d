package com.cyronor.libs.holder

class DataHolder {
    /** The newest known location (a LocationData), or null. */
    var location: Any? = null

    private val matrix = Array(3) { DoubleArray(3) }

    /** Sets an element of the 3x3 matrix. */
    fun set(row: Int, value: Double, col: Int) {
        matrix[row][col] = value
    }

    fun get(row: Int, col: Int): Double = matrix[row][col]

    companion object {
        private val instance = DataHolder()

        @JvmStatic
        fun getInstance(): DataHolder = instance
    }
}
