/*
 * Defines top-level Compose color constants for dark and light palettes, brand accents, text tones
 * and component surfaces. Each literal is 0xAARRGGBB, so a leading FF makes the color fully
 * opaque.
 */
package snr.keikopos.theme

import androidx.compose.ui.graphics.Color

// ==============================================
// DARK THEME
// ==============================================
val DarkBackground = Color(0xFF1C1B1F)
val Night800       = Color(0xFF191A1C)
val Night700       = Color(0xFF0F2138)
val SurfaceDark    = Color(0xFF293445)
val SurfaceDarkAlt = Color(0xFF354257)

// Accents de la marca
val Primary        = Color(0xFF4FC3F7)
/**
 * Same ARGB value as OrangeMaterial, but a separate literal, so changing one leaves the other as
 * it is.
 */
val Secondary      = Color(0xFFFF9800)              // naranja
val Violet         = Color(0xFF8B78FF)
val NeonAqua       = Color(0xFF6CD6FF)

// Texto / helpers
val TextHighDark   = Color(0xFFF2F6FF)
val TextMediumDark = Color(0xFFB7C6DE)
val TextMutedDark  = Color(0xFF8F9DB6)
val ErrorSoft      = Color(0xFFFF7A90)
val SuccessSoft    = Color(0xFF41D39B)

// ==============================================
// LIGHT THEME
// ==============================================
val LightBackground      = Color(0xDAF5F7FA)
val LightSurface         = Color(0xFFF7F8FA)
val LightSurfaceAlt      = Color(0xFFE1E6ED)
val LightOnSurface       = Color(0xFF1B1B1F)
val LightOnSurfaceVariant= Color(0xFF44474E)

// ==============================================
// COMPONENT COLORS 
// ==============================================
val OrangeMaterial = Color(0xFFFF9800)
val OrangeSoft     = Color(0xFFFFF3E0)
/**
 * Derived from Primary with alpha 0.24f (about 61 of 255), so it follows any change to Primary.
 */
val AccentGlow     = Primary.copy(alpha = 0.24f)    // primary glow base

/**
 * Darker and lighter steps around SurfaceDark, for layering surfaces.
 */
val SurfaceDarkLow  = Color(0xFF161E2E)
val SurfaceDarkHigh = Color(0xFF323F52)
val TextHighDarkMuted = Color(0xFFD1D9E6)

val LightSurfaceLow = Color(0xFFF0F4F8)

/**
 * Pastel surfaces are light, opaque tints of violet, pink and blue.
 */
val SurfacePurplePastel = Color(0xFFEBE8FF)
val SurfacePinkPastel   = Color(0xFFFCE4EC)
val SurfaceBluePastel   = Color(0xFFE1F5FE)
