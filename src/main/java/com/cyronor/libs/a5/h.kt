package com.cyronor.libs.a5

import com.cyronor.libs.util.CommonUtils

/** A read-only list over [length] elements of [array], starting at [offset]. */
class h<E>(private val array: Array<out E>, private val offset: Int, private val length: Int) : AbstractList<E>() {
    override val size: Int
        get() = length

    override fun get(index: Int): E {
        java.util.Objects.checkIndex(index, length)
        return array[offset + index]
    }

    override fun toString(): String = CommonUtils.arrayToString(array, offset, length, this)
}
