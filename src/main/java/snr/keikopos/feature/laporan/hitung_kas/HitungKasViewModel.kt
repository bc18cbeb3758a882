package snr.keikopos.feature.laporan.hitung_kas

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import snr.keikopos.data.SessionManager
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.repository.DailyUserRepository
import snr.keikopos.util.DateTimeUtils

/** Counts the drawer's cash by rupiah denomination; saving records the total as today's setoran. */
class HitungKasViewModel(private val repository: DailyUserRepository, private val sessionManager: SessionManager) {
    val denominations = listOf(100000, 50000, 20000, 10000, 5000, 2000, 1000, 500, 200, 100)

    /** The typed count of each denomination, as typed. */
    var counts by mutableStateOf(denominations.associateWith { "" })
        private set

    val total: Double get() = denominations.sumOf { d -> d * (counts[d]?.toLongOrNull() ?: 0L) }.toDouble()

    fun onCountChange(denomination: Int, text: String) {
        counts = counts + (denomination to text.filter { it.isDigit() })
    }

    /** Saves the total as the signed-in cashier's setoran for today; returns the message to show. */
    suspend fun save(): String {
        repository.saveSetoran(DateTimeUtils.getCurrentDate(), sessionManager.userId ?: "", total)
        if (sessionManager.operationMode != "STAND_ALONE") BackgroundSyncManager.triggerImmediateSync()
        return "Setoran tersimpan"
    }
}
