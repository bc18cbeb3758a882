package snr.keikopos.feature.tools

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.core.screen.Screen
import sollero.composeapp.generated.resources.Res
import sollero.composeapp.generated.resources.ic_eyes
import org.jetbrains.compose.resources.painterResource
import snr.keikopos.db.entities.UserEntity

class SettingScreen : Screen {

    /**
     * Upsell input keeps only digit characters, so "1.500" becomes "1500", "-25" becomes "25", and
     * text with no digits becomes empty. The six handlers below filter the same way.
     */
    private fun contentWithBackUpsellLambda204(etollUpsell: MutableState<String>, it: String) {
        contentWithBackLambda109(etollUpsell, it.filter { ch -> ch.isDigit() })
    }

    private fun contentWithBackUpsellLambda205(dataUpsell: MutableState<String>, it: String) {
        contentWithBackLambda112(dataUpsell, it.filter { ch -> ch.isDigit() })
    }

    private fun contentWithBackUpsellLambda206(gameUpsell: MutableState<String>, it: String) {
        contentWithBackLambda115(gameUpsell, it.filter { ch -> ch.isDigit() })
    }

    private fun contentWithBackUpsellLambda207(voucherUpsell: MutableState<String>, it: String) {
        contentWithBackLambda118(voucherUpsell, it.filter { ch -> ch.isDigit() })
    }

    private fun contentWithBackUpsellLambda208(pgnUpsell: MutableState<String>, it: String) {
        contentWithBackLambda121(pgnUpsell, it.filter { ch -> ch.isDigit() })
    }

    private fun contentWithBackUpsellLambda209(emeteraiUpsell: MutableState<String>, it: String) {
        contentWithBackLambda124(emeteraiUpsell, it.filter { ch -> ch.isDigit() })
    }

    private fun contentWithBackUpsellLambda210(otherUpsell: MutableState<String>, it: String) {
        contentWithBackLambda127(otherUpsell, it.filter { ch -> ch.isDigit() })
    }

    /**
     * Unlike the upsell amounts, the phone and API key are passed on unfiltered, keeping spaces,
     * letters and symbols.
     */
    private fun contentWithBackIakLambda212(iakPhone: MutableState<String>, it: String) {
        contentWithBackLambda79(iakPhone, it)
    }

    private fun contentWithBackIakLambda213(iakApiKey: MutableState<String>, it: String) {
        contentWithBackLambda82(iakApiKey, it)
    }

    @Composable
    private fun contentWithBackIakLambda214(showApiKey: MutableState<Boolean>) {
        // Each click passes the negation of the current value, so repeated clicks alternate
        // between the two states.
        IconButton(onClick = { contentWithBackLambda85(showApiKey, !contentWithBackLambda84(showApiKey)) }) {
            // The label names the action a click performs: "Hide" while the value read is true,
            // "Show" while it is false.
            val icon = if (contentWithBackLambda84(showApiKey)) "Hide" else "Show"
            Icon(painterResource(Res.drawable.ic_eyes), contentDescription = icon)
        }
    }

    private fun contentWithBackLambda217_0_0(selectedAuthUser: MutableState<UserEntity>, user: UserEntity) {
        contentWithBackLambda151(selectedAuthUser, user)
    }

    private fun contentWithBackLambda217_1_0(authPasswordInput: MutableState<String>, pwd: String) {
        contentWithBackLambda154(authPasswordInput, pwd)
    }

    private fun contentWithBackLambda217_4_0_3_0_0(selectedSettingTab: MutableState<String>, it: String) {
        contentWithBackLambda217_4_0_2(selectedSettingTab, it)
    }
}
