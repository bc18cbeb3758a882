package snr.keikopos.global

import kotlin.test.Test
import kotlin.test.assertEquals

class SharedFunctionTest {
    @Test
    fun numbersAreGroupedTheIndonesianWay() {
        assertEquals("1.234.567,5", formatThousandSeparator(1234567.5))
        assertEquals("-1.000", formatCurrency(-1000.0))
        // 2.999 rounds to a whole number, shown without decimals.
        assertEquals("3", formatNumber(2.999))
        assertEquals("", formatCurrency(Double.NaN))
        // Typed text: a dot before three digits groups thousands, a comma is the decimal point.
        assertEquals("12.345", "12345".formatThousandSeparator())
        assertEquals("12.345", "12.345".formatThousandSeparator())
        assertEquals("1.234,5", "1234,5".formatThousandSeparator())
        // Typed text keeps two decimal digits by dropping the rest: "1,239" becomes "1,23", not
        // "1,24".
        assertEquals("1,23", "1,239".formatThousandSeparator())
        assertEquals("1234.5", formatInputNumber(1234.5))
        assertEquals("1,23", formatDecimal(1.234, 3))
    }

    @Test
    fun typedNumbersAreReadBack() {
        assertEquals(1234.5, "1.234,5".toDoubleLocale())
        // Text that cannot be parsed reads as 0.0 instead of throwing.
        assertEquals(0.0, "abc".toDoubleLocale())
        assertEquals(1500000.0, formatCurrency(1500000.0).toDoubleLocale())
    }

    @Test
    fun datesUseIndonesianMonthNames() {
        assertEquals("05 Agu 2026 14:30", formatDateTimeString("2026-08-05T14:30:00"))
        // Seconds and fractions are dropped, not rounded, so 14:30:59 still shows 14:30.
        assertEquals("05 Agu 2026 14:30", formatDateTimeString("2026-08-05 14:30:59.123"))
        assertEquals("17 Des 2026", formatDateStringRegional("2026-12-17"))
        assertEquals("-", formatDateTimeString(null))
        assertEquals("Budi Santoso", "budi santoso".toProperCase())
    }
}
