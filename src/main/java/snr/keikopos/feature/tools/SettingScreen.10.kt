package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.ThousandSeparatorTransformation

class SettingScreen : Screen {

    // Title plus the upsell inputs (pulsa, postpaid, PLN, e-money, data, game, voucher,
    // PGN, e-meterai and other), followed by a spacer.
    @Composable
    private fun ContentWithBackUpsellSettings(
        pulsaUpsell: MutableState<String>,
        postpaidUpsell: MutableState<String>,
        plnUpsell: MutableState<String>,
        etollUpsell: MutableState<String>,
        dataUpsell: MutableState<String>,
        gameUpsell: MutableState<String>,
        voucherUpsell: MutableState<String>,
        pgnUpsell: MutableState<String>,
        emeteraiUpsell: MutableState<String>,
        otherUpsell: MutableState<String>
    ) {
        Text(
            "Atur Margin Mobile Pulsa",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        // Each field writes the raw text straight into the caller's MutableState, so the caller
        // owns these values and sees every keystroke; nothing here trims, parses or clamps them.
        // KeyboardType.Number only asks for a numeric keyboard and does not stop pasted or
        // non-digit text, so readers of these states must handle empty or non-numeric strings.
        CommonCompactOutlinedInput(
            value = pulsaUpsell.value,
            onValueChange = { pulsaUpsell.value = it },
            label = "Pulsa Upselling",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            visualTransformation = ThousandSeparatorTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number, imeAction = ImeAction.Next
            ),

            )
        CommonCompactOutlinedInput(
            value = postpaidUpsell.value,
            onValueChange = { postpaidUpsell.value = it },
            label = "Postpaid Upselling",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            visualTransformation = ThousandSeparatorTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number, imeAction = ImeAction.Next
            ),

            )
        CommonCompactOutlinedInput(
            value = plnUpsell.value,
            onValueChange = { plnUpsell.value = it },
            label = "PLN Upselling",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            visualTransformation = ThousandSeparatorTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number, imeAction = ImeAction.Next
            )

        )
        CommonCompactOutlinedInput(
            value = etollUpsell.value,
            onValueChange = { etollUpsell.value = it },
            label = "E-Money Upselling",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            visualTransformation = ThousandSeparatorTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number, imeAction = ImeAction.Next
            )
        )
        CommonCompactOutlinedInput(
            value = dataUpsell.value,
            onValueChange = { dataUpsell.value = it },
            label = "Data Upselling",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            visualTransformation = ThousandSeparatorTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number, imeAction = ImeAction.Next
            )
        )
        CommonCompactOutlinedInput(
            value = gameUpsell.value,
            onValueChange = { gameUpsell.value = it },
            label = "Game Upselling",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            visualTransformation = ThousandSeparatorTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number, imeAction = ImeAction.Next
            )
        )
        CommonCompactOutlinedInput(
            value = voucherUpsell.value,
            onValueChange = { voucherUpsell.value = it },
            label = "Voucher Upselling",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            visualTransformation = ThousandSeparatorTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number, imeAction = ImeAction.Next
            )
        )
        CommonCompactOutlinedInput(
            value = pgnUpsell.value,
            onValueChange = { pgnUpsell.value = it },
            label = "PGN Upselling",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            visualTransformation = ThousandSeparatorTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number, imeAction = ImeAction.Next
            )
        )
        CommonCompactOutlinedInput(
            value = emeteraiUpsell.value,
            onValueChange = { emeteraiUpsell.value = it },
            label = "E-Meterai Upselling",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            visualTransformation = ThousandSeparatorTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number, imeAction = ImeAction.Next
            )
        )
        // This is the only field with ImeAction.Done, so the keyboard's action closes input here
        // instead of moving on. Every field above uses Next. If fields are reordered or one is
        // added after this, the Done action must move to whichever field ends up last.
        CommonCompactOutlinedInput(
            value = otherUpsell.value,
            onValueChange = { otherUpsell.value = it },
            label = "Other Upselling (%)",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            visualTransformation = ThousandSeparatorTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number, imeAction = ImeAction.Done
            )
        )
        // Keeps 16 dp between the last input and whatever the caller places after this block.
        Spacer(Modifier.height(16.dp))
    }

}
