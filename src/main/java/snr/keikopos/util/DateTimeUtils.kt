package snr.keikopos.util

import kotlin.time.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.minus
import kotlinx.datetime.number
import kotlinx.datetime.toLocalDateTime

/**
 * Timestamps for stored records. They are sortable text ("2026-01-05 14:03:09"), the form
 * formatDateTimeString reads back and the history date ranges compare against.
 */
object DateTimeUtils {
    private fun now(): LocalDateTime = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())

    private fun Int.pad2() = toString().padStart(2, '0')

    /** "yyyy-MM-dd HH:mm:ss" in the device's time zone. */
    fun getCurrentDateTimeString(): String {
        val now = now()
        return "${now.date} ${now.hour.pad2()}:${now.minute.pad2()}:${now.second.pad2()}"
    }

    /** "yyyy-MM-dd" in the device's time zone. */
    fun getCurrentDate(): String = now().date.toString()

    /** "yyMM", the year and month part of a transaction number, as IdGenerator writes dates. */
    fun currentYearMonth(): String {
        val now = now()
        return (now.year % 100).pad2() + now.month.number.pad2()
    }
}

/**
 * The history date filters, one per label in the screens' historyDateOptions.
 */
enum class DateFilter { TODAY, YESTERDAY, THIS_WEEK, THIS_MONTH, LAST_MONTH, THIS_YEAR, CUSTOM }

/**
 * Inclusive range: [from] is a "yyyy-MM-dd" date and [to] is "yyyy-MM-dd 23:59:59", so stored
 * timestamps of the last day still compare as inside.
 */
data class DateRange(val from: String, val to: String)

/**
 * Maps a filter label to its filter; an unknown label means today.
 */
fun mapLabelToDateFilter(label: String): DateFilter = when (label.trim()) {
    "Kemarin" -> DateFilter.YESTERDAY
    "Minggu Ini" -> DateFilter.THIS_WEEK
    "Bulan Ini" -> DateFilter.THIS_MONTH
    "Bulan Lalu" -> DateFilter.LAST_MONTH
    "Tahun Ini" -> DateFilter.THIS_YEAR
    "Custom" -> DateFilter.CUSTOM
    else -> DateFilter.TODAY
}

/**
 * The dates [filter] covers as seen on [today]. The week starts on Monday. CUSTOM reads [start]
 * and [end] as "yyyy-MM-dd" (any time after the date is ignored); a blank or unreadable one
 * falls back to today.
 */
fun resolveDateRange(filter: DateFilter, today: LocalDate, start: String, end: String): DateRange {
    val firstOfMonth = LocalDate(today.year, today.month, 1)
    val (from, to) = when (filter) {
        DateFilter.TODAY -> today to today
        DateFilter.YESTERDAY -> today.minus(1, DateTimeUnit.DAY).let { it to it }
        DateFilter.THIS_WEEK -> today.minus(today.dayOfWeek.isoDayNumber - 1, DateTimeUnit.DAY) to today
        DateFilter.THIS_MONTH -> firstOfMonth to today
        DateFilter.LAST_MONTH -> firstOfMonth.minus(1, DateTimeUnit.MONTH) to firstOfMonth.minus(1, DateTimeUnit.DAY)
        DateFilter.THIS_YEAR -> LocalDate(today.year, 1, 1) to today
        DateFilter.CUSTOM -> parseDateOr(start, today) to parseDateOr(end, today)
    }
    return DateRange(from = from.toString(), to = "$to 23:59:59")
}

private fun parseDateOr(text: String, fallback: LocalDate): LocalDate =
    runCatching { LocalDate.parse(text.trim().take(10)) }.getOrDefault(fallback)
