package snr.keikopos.theme

// Lower-case names some screens import; each is the same value as its capitalised name in Color.kt.
val primary = Primary
val successSoft = SuccessSoft
val neonAqua = NeonAqua
val errorSoft = ErrorSoft
val night700 = Night700
val night800 = Night800
val orangeMaterial = OrangeMaterial
