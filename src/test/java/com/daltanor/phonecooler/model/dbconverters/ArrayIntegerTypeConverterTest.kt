/*
 * Pins the text form of an int-array column: values are written as signed decimals joined by
 * commas and parsed back in the same order.
 */
package com.daltanor.phonecooler.model.dbconverters

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ArrayIntegerTypeConverterTest {
    private val converter = ArrayIntegerTypeConverter()

    @Test
    fun storesArraysAsCommaSeparatedDecimalsAndReadsThemBack() {
        assertEquals("3,-1,7", converter.convertToDatabaseValue(intArrayOf(3, -1, 7)))
        assertArrayEquals(intArrayOf(3, -1, 7), converter.convertToEntityProperty("3,-1,7"))
    }

    @Test
    fun emptyAndMalformedValuesReadAsNull() {
        // An empty array writes as empty text, yet empty text reads back as null, so an empty
        // array does not survive a round trip.
        assertEquals("", converter.convertToDatabaseValue(intArrayOf()))
        assertNull(converter.convertToEntityProperty(""))
        // One empty field between commas makes the whole value null rather than a shorter array.
        assertNull(converter.convertToEntityProperty("1,,2"))
    }
}
