/*
 * Unit tests for the static helpers in CommonUtils, run under Robolectric so that Android calls
 * such as Process.myPid work on the JVM. Each test feeds one helper hand-built input and checks
 * its result or the exception it throws. No test depends on another, and the matrix test writes
 * into a fresh DataHolder rather than the shared one.
 */
package com.cyronor.libs.util

import android.os.Process
import com.cyronor.libs.holder.DataHolder
import com.cyronor.libs.math.Vector3
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommonUtilsTest {
    @Test
    fun decodeStringId() {
        // A 16-digit id is read as decimal and given back in hex, since 12345 is 0x3039; shorter
        // input is handled differently, with "17" giving "15" and the other cases coming back
        // unchanged.
        assertEquals("3039", CommonUtils.decodeStringId("0000000000012345"))
        assertEquals("15", CommonUtils.decodeStringId("17"))
        for (given in listOf("19", "ab1", "", null)) {
            assertEquals(given, CommonUtils.decodeStringId(given))
        }
    }

    @Test
    fun castToType() {
        CommonUtils.castToType(String::class, "text")
        try {
            // A mismatched value must fail with a ClassCastException whose message names
            // kotlin.String.
            CommonUtils.castToType(String::class, 1)
            fail()
        } catch (e: ClassCastException) {
            assertTrue(e.message!!.contains("kotlin.String"))
        }
    }

    @Test
    fun throwOnFailureRethrowsWhatCreateFailureWraps() {
        val cause = IllegalStateException("boom")
        try {
            // The same exception instance must come back, not a wrapper, and a plain value must
            // pass without throwing.
            CommonUtils.throwOnFailure(CommonUtils.createFailure(cause))
            fail()
        } catch (e: IllegalStateException) {
            assertSame(cause, e)
        }
        CommonUtils.throwOnFailure("a value")
    }

    @Test
    fun deepEquals() {
        // Two separately built trees of maps, lists, object arrays and primitive arrays are equal
        // only if the arrays are compared by content.
        val a = mapOf("k" to listOf(arrayOf<Any>(byteArrayOf(1), intArrayOf(2), longArrayOf(3), doubleArrayOf(4.0))))
        val b = mapOf("k" to listOf(arrayOf<Any>(byteArrayOf(1), intArrayOf(2), longArrayOf(3), doubleArrayOf(4.0))))
        assertTrue(CommonUtils.deepEquals(a, b))
        assertFalse(CommonUtils.deepEquals(a, mapOf("k" to listOf(arrayOf<Any>(byteArrayOf(1), intArrayOf(9))))))
        assertFalse(CommonUtils.deepEquals(arrayOf(1, 2), arrayOf(1, 3)))
        assertFalse(CommonUtils.deepEquals(listOf(1, 2), listOf(1)))
        assertFalse(CommonUtils.deepEquals(mapOf("k" to 1), mapOf("j" to 1)))
        assertFalse(CommonUtils.deepEquals(mapOf("k" to 1), mapOf("k" to 2)))
    }

    @Test
    fun arrayToString() {
        val self = ArrayList<Any>()
        // The third argument is a count: start 1 with count 2 over a, b, c, d gives b and c, and
        // an element that is the passed collection prints as (this Collection).
        assertEquals("[b, c]", CommonUtils.arrayToString(arrayOf("a", "b", "c", "d"), 1, 2, self))
        assertEquals("[x, (this Collection)]", CommonUtils.arrayToString(arrayOf("x", self), 0, 2, self))
    }

    @Test
    fun getDefaultTypeCast() {
        assertEquals(Integer::class.java, CommonUtils.getDefaultTypeCast(Int::class))
        assertEquals(String::class.java, CommonUtils.getDefaultTypeCast(String::class))
    }

    @Test
    fun appendProcessId() {
        val builder = StringBuilder("pid:")
        CommonUtils.appendProcessId(builder, "-x")
        assertEquals("pid:" + Process.myPid() + "-x", builder.toString())
    }

    @Test
    @OptIn(ExperimentalCoroutinesApi::class)
    fun awaitClose() = runBlocking {
        var closed = false
        lateinit var producer: ProducerScope<Int>
        withTimeout(5000) {
            coroutineScope {
                produce<Int> {
                    producer = this
                    // A child coroutine closes the channel so that awaitClose can resume and run
                    // its block; withTimeout stops a hang.
                    launch { channel.close() }
                    CommonUtils.awaitClose(this) { closed = true }
                }
            }
        }
        assertTrue(closed)
        try {
            // Called outside the producer's coroutine after it has finished, awaitClose must throw
            // IllegalStateException.
            CommonUtils.awaitClose(producer) { }
            fail()
        } catch (e: IllegalStateException) {
        }
    }

    @Test
    fun applyQuaternion() {
        // A vector of (0, 0, π/2) gives a quarter turn about z, with cos 90° = 0 on the diagonal
        // and −1 and 1 off it; a zero vector gives the identity.
        assertMatrix(arrayOf(doubleArrayOf(0.0, -1.0, 0.0), doubleArrayOf(1.0, 0.0, 0.0), doubleArrayOf(0.0, 0.0, 1.0)),
            Vector3(0.0, 0.0, Math.PI / 2))
        assertMatrix(arrayOf(doubleArrayOf(1.0, 0.0, 0.0), doubleArrayOf(0.0, 1.0, 0.0), doubleArrayOf(0.0, 0.0, 1.0)),
            Vector3(0.0, 0.0, 0.0))
    }

    private fun assertMatrix(expected: Array<DoubleArray>, vector: Vector3) {
        val holder = DataHolder()
        CommonUtils.applyQuaternion(vector, holder)
        for (row in 0..2) {
            // The 1e-9 tolerance absorbs rounding, since cos(π/2) in doubles is about 6e-17 rather
            // than 0.
            assertArrayEquals(expected[row], DoubleArray(3) { holder.get(row, it) }, 1e-9)
        }
    }

    @Test
    fun getDefaultHosts() {
        assertEquals(3, CommonUtils.getDefaultHosts().size)
    }
}
