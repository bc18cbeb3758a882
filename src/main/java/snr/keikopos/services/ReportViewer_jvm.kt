/*
 * Declares five private composable helpers, each a one-line wrapper around the Material3 Icon with
 * a fixed glyph and label, so they can be used only within this file.
 */
package snr.keikopos.services

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * These toolbar icons are tinted white, and their descriptions are the labels accessibility
 * services read out.
 */
@Composable
private fun ZoomOutIcon() = Icon(Icons.Default.Remove, "Zoom Out", tint = Color.White)

/**
 * The Add glyph serves as zoom-in, mirroring the Remove glyph used for zoom-out above.
 */
@Composable
private fun ZoomInIcon() = Icon(Icons.Default.Add, "Zoom In", tint = Color.White)

@Composable
private fun PrintIcon() = Icon(Icons.Default.Print, "Cetak", tint = Color.White)

@Composable
private fun SaveIcon() = Icon(Icons.Default.Save, "Simpan PDF", tint = Color.White)

/**
 * Like the others, this emits UI and so must be called from a composable.
 */
@Composable
private fun CloseIcon() = Icon(Icons.Default.Close, "Tutup", tint = Color.White)
