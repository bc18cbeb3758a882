package snr.keikopos.global

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import snr.keikopos.feature.NavigationItem

/**
 * Manages application-wide state as single source of truth.
 * This object contains global states/variables for the app where other elements can
 * easily access or change them reactively, without needing callbacks.
 */
internal object AppState {
    /**
     * Backing states stay private so only the setters below can write them. Readers get read-only
     * State, which Compose can observe for changes.
     */
    private val _isWideScreen = mutableStateOf(false)
    private val _isHardwareKeyboardAvailable = mutableStateOf(false)
    private val _bluetoothPermissionGranted = mutableStateOf(false)
    /**
     * Home is the selection until something assigns selectedNavigationItem.
     */
    private val _selectedNavigationItem = mutableStateOf<NavigationItem>(NavigationItem.Home)

    /**
     * Whether the current window width corresponds to wide-screen layouts.
     */
    val isWideScreenState : State<Boolean>
        get() = _isWideScreen

    /**
     * Whether a hardware keyboard is currently available.
     */
    val isHardwareKeyboardAvailableState : State<Boolean>
        get() = _isHardwareKeyboardAvailable

    /**
     * Shared state of the Bluetooth permission.
     */
    val bluetoothPermissionGrantedState : State<Boolean>
        get() = _bluetoothPermissionGranted

    /**
     * Currently selected navigation item used across screens to drive nav UI
     * and navigation logic.
     */
    val selectedNavigationItemState: State<NavigationItem>
        get() = _selectedNavigationItem

    /**
     * These delegate to the same states, so reading them inside a composable still subscribes to
     * changes. Assigning one recomposes every reader, whether it used the property or the State.
     */
    var isWideScreen: Boolean
        get() = _isWideScreen.value
        set(value) { _isWideScreen.value = value }

    var isHardwareKeyboardAvailable: Boolean
        get() = _isHardwareKeyboardAvailable.value
        set(value) { _isHardwareKeyboardAvailable.value = value }

    var bluetoothPermissionGranted: Boolean
        get() = _bluetoothPermissionGranted.value
        set(value) { _bluetoothPermissionGranted.value = value }

    var selectedNavigationItem: NavigationItem
        get() = _selectedNavigationItem.value
        set(value) { _selectedNavigationItem.value = value }
}
