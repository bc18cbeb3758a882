package snr.keikopos.global

import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.round
import kotlin.math.roundToLong
import kotlin.time.Clock
import kotlin.time.Instant

import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.number
import kotlinx.datetime.toLocalDateTime

/**
 * Numbers are first rounded to two decimals and written as plain dot-decimal text, and any other
 * value goes through toString; the text is then normalized to a single dot decimal, stripped and
 * regrouped. For example, 1234567.891 rounds to 1234567.89, becomes "1234567.89" and ends as
 * "1.234.567,89".
 */
fun formatThousandSeparator(value: Any?): String {
    if (value == null || value == "") return ""
    
    val rawStr = if (value is Number) {
        val d = value.toDouble()
        if (d.isNaN() || d.isInfinite()) return ""
        
        val isNeg = d < 0
        val absD = abs(d)
        
        val cleanD = round(absD * 100.0) / 100.0
        val roundedLong = cleanD.roundToLong()
        // A whole value such as 12.0 gives "12" with no fraction.
        val res = if (abs(cleanD - roundedLong) < 0.000001) {
            roundedLong.toString()
        } else {
            val intPart = cleanD.toLong()
            // The fraction is taken in hundredths, zero-padded, then stripped of trailing zeros:
            // 3.05 gives "3.05" and 3.5 gives 50, which becomes "3.5".
            val fracPart = round((cleanD - intPart) * 100.0).toLong()
            if (fracPart == 0L) {
                 intPart.toString()
            } else {
                 intPart.toString() + "." + fracPart.toString().padStart(2, '0').trimEnd('0')
            }
        }
        if (isNeg && res != "0") "-$res" else res
    } else value.toString()

    if (rawStr.isEmpty()) return ""
    // The sign is taken off here and added back at the end, so the digit filters below never see
    // it.
    val isNegative = rawStr.startsWith("-")
    val rawContent = if (isNegative) rawStr.substring(1) else rawStr
    var normalized = rawContent

    // With both separators present the last one is the decimal separator; a lone dot
    // followed by exactly three digits (or several dots) is treated as a thousands separator.
    if (normalized.contains(",") && normalized.contains(".")) {
        // "1.234,56" has its comma last, so dots are dropped and the comma becomes the decimal,
        // giving "1234.56"; "1,234.56" drops the commas and gives the same value.
        normalized = if (normalized.lastIndexOf(",") > normalized.lastIndexOf(".")) {
            normalized.replace(".", "").replace(",", ".")
        } else {
            normalized.replace(",", "")
        }
    } else if (normalized.contains(".")) {
        val lastDotIndex = normalized.lastIndexOf(".")
        val digitsAfter = normalized.length - 1 - lastDotIndex
        // "1.234" becomes "1234", while "1.5" keeps its dot as a decimal.
        if (digitsAfter == 3) {
            normalized = normalized.replace(".", "")
        } else if (normalized.split(".").size > 2) {
            normalized = normalized.replace(".", "")
        }
    } else if (normalized.contains(",")) {
        // Lone commas become dots, so "12,5" is read as 12.5.
        normalized = normalized.replace(",", ".")
    }

    val parts = normalized.split(".")
    // Any non-digit character is dropped from each part, and only the first two parts after
    // splitting on dots are used.
    val integerPart = parts[0].replace(Regex("[^0-9]"), "")
    var decimalPart = if (parts.size > 1) parts[1].replace(Regex("[^0-9]"), "") else null

    // Extra decimals are cut, not rounded, so "0,239" keeps "23".
    if (decimalPart != null && decimalPart.length > 2) {
        decimalPart = decimalPart.take(2)
    }
    
    if (decimalPart != null) {
        // "5,00" loses its fraction entirely and prints as "5".
        decimalPart = decimalPart.trimEnd('0')
        if (decimalPart.isEmpty()) decimalPart = null
    }

    if (integerPart.isEmpty() && decimalPart == null) return if (isNegative) "-" else ""

    // toLongOrNull removes leading zeros, so "007" becomes "7"; a digit run too long for Long is
    // grouped as it stands. An empty integer part with a fraction, as in ",5", stays ",5".
    val formattedInteger = integerPart.toLongOrNull()?.toString()?.reversed()?.chunked(3)?.joinToString(".")?.reversed()
        ?: integerPart.reversed().chunked(3).joinToString(".").reversed()

    val result = if (decimalPart != null) "$formattedInteger,${decimalPart}" else formattedInteger
    return if (isNegative) "-$result" else result
}

/**
 * Formats the current local time in the system time zone as day, month abbreviation, year and
 * seconds; any exception returns a fixed placeholder string.
 */
fun getCurrentDateTimeString(): String {
    return try {
        val now = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
        val day = "${now.day}".padStart(2, '0')
        // Slot 0 is empty so the month number 1..12 indexes the table directly.
        val monthNames = listOf("", "Jan", "Feb", "Mar", "Apr", "Mei", "Jun", "Jul", "Agu", "Sep", "Okt", "Nov", "Des")
        val monthStr = monthNames.getOrNull(now.month.number) 
            ?: now.month.name.take(3).lowercase().replaceFirstChar { it.uppercase() }
        val year = now.year
        val hour = "${now.hour}".padStart(2, '0')
        val minute = "${now.minute}".padStart(2, '0')
        val second = "${now.second}".padStart(2, '0')
        "$day $monthStr $year $hour:$minute:$second"
    } catch (e: Exception) {
        "01 Jan 2026 00:00:00"
    }
}

/**
 * Tries instant, local date-time, space-separated and plain-date forms in that order. Date-times
 * print to the minute and dates print without a time. Any failure returns the input with "T"
 * replaced by a space, cut to 16 characters.
 */
fun formatDateTimeString(isoString: String?): String {
    if (isoString.isNullOrBlank()) return "-"
    val clean = isoString.trim()
    
    return try {
        val tz = TimeZone.currentSystemDefault()
        
        // A "+" or "-" offset or a trailing "Z" marks an instant, which is shifted into the
        // device's time zone before formatting.
        if (clean.contains("T") && (clean.endsWith("Z") || clean.contains("+") || Regex("-\\d{2}:\\d{2}$").containsMatchIn(clean))) {
            val instant = Instant.parse(clean)
            val now = instant.toLocalDateTime(tz)
            val day = "${now.day}".padStart(2, '0')
            val monthNames = listOf("", "Jan", "Feb", "Mar", "Apr", "Mei", "Jun", "Jul", "Agu", "Sep", "Okt", "Nov", "Des")
            val monthStr = monthNames.getOrNull(now.month.number) ?: now.month.name.take(3)
            val year = now.year
            val hour = "${now.hour}".padStart(2, '0')
            val minute = "${now.minute}".padStart(2, '0')
            return "$day $monthStr $year $hour:$minute"
        } 
        
        // Without an offset the value is formatted as written, with no time zone shift.
        if (clean.contains("T")) {
            val ldt = LocalDateTime.parse(clean)
            val day = "${ldt.day}".padStart(2, '0')
            val monthNames = listOf("", "Jan", "Feb", "Mar", "Apr", "Mei", "Jun", "Jul", "Agu", "Sep", "Okt", "Nov", "Des")
            val monthStr = monthNames.getOrNull(ldt.month.number) ?: ldt.month.name.take(3)
            val year = ldt.year
            val hour = "${ldt.hour}".padStart(2, '0')
            val minute = "${ldt.minute}".padStart(2, '0')
            return "$day $monthStr $year $hour:$minute"
        }

        // Handles "date time" text of at least 16 characters; the space becomes "T", and
        // everything from the first dot on is dropped so fractional seconds do not reach the
        // parser.
        if (clean.contains(" ") && clean.length >= 16) {
            return try {
                val normalized = clean.replace(" ", "T")
                val sample = normalized.takeWhile { it != '.' }
                val ldt = LocalDateTime.parse(sample)
                val day = "${ldt.day}".padStart(2, '0')
                val monthNames = listOf("", "Jan", "Feb", "Mar", "Apr", "Mei", "Jun", "Jul", "Agu", "Sep", "Okt", "Nov", "Des")
                val monthStr = monthNames.getOrNull(ldt.month.number) ?: ldt.month.name.take(3)
                val year = ldt.year
                val hour = "${ldt.hour}".padStart(2, '0')
                val minute = "${ldt.minute}".padStart(2, '0')
                "$day $monthStr $year $hour:$minute"
            } catch (e: Exception) {
                // If the date-time parse fails, the first ten characters are read as a date; a
                // failure here falls through to the outer catch.
                val date = LocalDate.parse(clean.take(10))
                val day = "${date.day}".padStart(2, '0')
                val monthNames = listOf("", "Jan", "Feb", "Mar", "Apr", "Mei", "Jun", "Jul", "Agu", "Sep", "Okt", "Nov", "Des")
                val monthStr = monthNames.getOrNull(date.month.number) ?: date.month.name.take(3)
                val year = date.year
                "$day $monthStr $year"
            }
        }

        if (clean.length >= 10) {
            val date = LocalDate.parse(clean.take(10))
            val day = "${date.day}".padStart(2, '0')
            val monthNames = listOf("", "Jan", "Feb", "Mar", "Apr", "Mei", "Jun", "Jul", "Agu", "Sep", "Okt", "Nov", "Des")
            val monthStr = monthNames.getOrNull(date.month.number) ?: date.month.name.take(3)
            val year = date.year
            return "$day $monthStr $year"
        }
        
        throw IllegalArgumentException("Invalid format")
    } catch (e: Exception) {
        clean.replace("T", " ").take(16)
    }
}

/**
 * Returns only the date part as "dd Mon yyyy". A string with a negative offset skips the instant
 * branch, and its LocalDateTime parse fails, so it falls back to its first ten characters
 * unshifted.
 */
fun formatDateStringRegional(isoString: String?): String {
    if (isoString.isNullOrBlank()) return "-"
    val clean = isoString.trim()
    
    return try {
        val date: LocalDate = if (clean.contains("T")) {
            try {
                if (clean.endsWith("Z") || clean.contains("+")) {
                    Instant.parse(clean).toLocalDateTime(TimeZone.currentSystemDefault()).date
                } else {
                    LocalDateTime.parse(clean).date
                }
            } catch (e: Exception) {
                LocalDate.parse(clean.take(10))
            }
        } else {
            LocalDate.parse(clean.take(10))
        }
        val monthNames = listOf("", "Jan", "Feb", "Mar", "Apr", "Mei", "Jun", "Jul", "Agu", "Sep", "Okt", "Nov", "Des")
        val monthStr = monthNames.getOrNull(date.month.number) ?: date.month.name.take(3)
        "${date.day.toString().padStart(2, '0')} $monthStr ${date.year}"
    } catch (e: Exception) {
        // The fallback splits the first ten characters on hyphens, maps the month number through
        // the table, keeps the raw month text when it is out of range, and keeps day and year as
        // given.
        println("SolleRo-Error: formatDateStringRegional failed for '$isoString'")
        val parts = clean.take(10).split("-")
        if (parts.size == 3) {
            val y = parts[0]
            val m = parts[1].toIntOrNull() ?: 0
            val d = parts[2]
            val monthStr = listOf("", "Jan", "Feb", "Mar", "Apr", "Mei", "Jun", "Jul", "Agu", "Sep", "Okt", "Nov", "Des").getOrNull(m) ?: parts[1]
            "$d $monthStr $y"
        } else {
            clean.take(10)
        }
    }
}

/**
 * Both wrappers pass the Double straight through, so they round to two decimals and return "" for
 * null, NaN or infinity.
 */
fun formatCurrency(value: Double?): String {
    return formatThousandSeparator(value)
}

fun formatNumber(value: Double?): String {
    return formatThousandSeparator(value)
}

/**
 * Produces editable text: rounded to two decimals, with a dot decimal and no grouping. For
 * example, 1234.5 gives "1234.5".
 */
fun formatInputNumber(value: Double?): String {
    if (value == null) return ""
    
    val isNeg = value < 0
    val absD = abs(value)
    val cleanD = round(absD * 100.0) / 100.0
    
    // A remainder under 1e-9 counts as a whole number and prints with no fraction.
    val res = if (cleanD % 1.0 < 1e-9) {
        cleanD.toLong().toString()
    } else {
        val intPart = cleanD.toLong()
        val fracPart = round((cleanD - intPart) * 100.0).toLong()
        if (fracPart == 0L) {
            intPart.toString()
        } else {
            intPart.toString() + "." + fracPart.toString().padStart(2, '0').trimEnd('0')
        }
    }
    
    return if (isNeg) "-$res" else res
}

fun formatDecimal(value: Double, decimals: Int = 2): String {
    val isNeg = value < 0
    val absD = abs(value)
    // The multiplier is 10 to the power decimals, so decimals = 3 rounds 1234.5678 to 1234.568.
    // That value becomes "1234,568" and is then cut to "1.234,56" downstream.
    val multiplier = 10.0.pow(decimals.toDouble())
    val cleanD = round(absD * multiplier) / multiplier
    
    val res = if (cleanD % 1.0 < 1e-9) {
        cleanD.toLong().toString()
    } else {
        val intPart = cleanD.toLong()
        val fracPart = round((cleanD - intPart) * multiplier).toLong()
        if (fracPart == 0L) {
            intPart.toString()
        } else {
            // The padding width follows decimals: with decimals 2, 2.05 gives fraction 5, which is
            // padded to "05".
            intPart.toString() + "." + fracPart.toString().padStart(decimals, '0').trimEnd('0')
        }
    }
    
    val finalRes = if (isNeg && res != "0") "-$res" else res
    
    // The decimal point goes in as a comma, so a three-digit fraction is not read as thousands;
    // the output never keeps more than two decimals whatever `decimals` is.
    return formatThousandSeparator(finalRes.replace('.', ','))
}

/**
 * Only the first character of each space-separated word is changed, so "hELLO world" becomes
 * "HELLO World"; runs of spaces survive because empty words are joined back.
 */
fun String.toProperCase(): String {
    if (isEmpty()) return this
    return split(" ").joinToString(" ") { word ->
        word.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
    }
}

/**
 * Reverses the grouped format: every dot is removed as a thousands mark and the comma becomes the
 * decimal, so "1.234,5" gives 1234.5 and "1.5" gives 15.0. Blank or unparseable text gives 0.0.
 */
fun String.toDoubleLocale(): Double {
    if (isBlank()) return 0.0
    val clean = replace(".", "").replace(",", ".")
    return clean.toDoubleOrNull() ?: 0.0
}

/** Same grouping as formatThousandSeparator, for text typed into a field ("1234,5" gives "1.234,5"). */
fun String.formatThousandSeparator(): String = formatThousandSeparator(this)
