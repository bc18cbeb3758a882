/*
 * Keeps the ids of open Penjualan windows in a Compose state list; ids come from a counter
 * starting at 1 that only increases.
 */
package snr.keikopos.desktop

import androidx.compose.runtime.mutableStateListOf

object PenjualanWindowManager {
    val openWindowIds = mutableStateListOf<Int>()
    private var nextId = 1

    fun openWindow() {
        val id = nextId++
        openWindowIds.add(id)
    }

    fun closeWindow(windowId: Int) {
        openWindowIds.remove(windowId)
    }
}
