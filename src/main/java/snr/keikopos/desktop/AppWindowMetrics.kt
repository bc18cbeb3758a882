/*
 * Holds a window's position, pixel size and density, used when placing Penjualan windows.
 */
package snr.keikopos.desktop

data class AppWindowMetrics(
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
    val density: Float
)
