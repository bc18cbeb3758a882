package snr.keikopos.feature.laporan.rekap_kasir

import snr.keikopos.models.RSalesDailyUser

/**
 * State for Rekap Kasir (Cashier Summary) feature
 */
data class RekapKasirState(
    val isLoading: Boolean = false,
    val data: List<RSalesDailyUser> = emptyList(),
    val selectedDate: String = "",
    val message: Pair<String, Boolean>? = null
)
