package snr.keikopos.hardware

/**
 * Definisi Perintah ESC/POS
 */
object EscPos {
    // --- PRINTER HARDWARE COMMANDS ---
    const val RESET = "\u001B@" // Initialize / Reset Printer
    
    // Alignment
    const val CENTER = "\u001B" + "a1" // Tengah
    /**
     * The ASCII digits '0'/'1'/'2' are valid ESC a parameters, just as the raw bytes 0/1/2 are.
     */
    const val LEFT   = "\u001B" + "a0" // Kiri (Default)
    const val RIGHT  = "\u001B" + "a2" // Kanan

    // Text Styles
    const val BOLD_ON      = "\u001B" + "E\u0001"
    const val BOLD_OFF     = "\u001B" + "E\u0000"
    const val DOUBLE_STRIKE_ON = "\u001B" + "G\u0001"
    const val DOUBLE_STRIKE_OFF = "\u001B" + "G\u0000"
    /**
     * ESC ! sets every print-mode bit at once, so each value here replaces the others. Double
     * width plus double height needs one ESC ! with both bits, and every *_OFF and NORMAL_TEXT
     * send the same bytes.
     */
    const val DOUBLE_WIDTH_ON  = "\u001B" + "!\u0020" // Teks membesar lebar
    const val DOUBLE_WIDTH_OFF = "\u001B" + "!\u0000"
    const val DOUBLE_HEIGHT_ON = "\u001B" + "!\u0010" // Teks membesar tinggi
    const val DOUBLE_HEIGHT_OFF = "\u001B" + "!\u0000"
    const val SMALL_TEXT   = "\u001B" + "!\u0001" // Teks Kecil (Font B)
    const val NORMAL_TEXT  = "\u001B" + "!\u0000" // Teks Normal (Font A)
    const val UNDERLINE_ON = "\u001B" + "-\u0001"
    const val UNDERLINE_OFF = "\u001B" + "-\u0000"

    // Flow Control
    const val CUT          = "\u001B" + "i"    // Cut Paper
    const val AUTOCUT      = "\u001B" + "m"    // Autocut
    
    // Peripherals
    const val DRAWER       = "\u001B" + "p\u0000\u0040\u0040" // Open Cash Drawer Pin 2
    
    // Raw Data Separators
    const val LINE_FEED    = "\n"
}
