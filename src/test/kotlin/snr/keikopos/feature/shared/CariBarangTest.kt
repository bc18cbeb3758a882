package snr.keikopos.feature.shared

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.text.AnnotatedString
import io.ktor.client.HttpClient
import java.nio.file.Files
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.db.AppDatabase
import snr.keikopos.shared.repository.RepositorySwitcher
import kotlin.test.Test
import kotlin.test.assertEquals

/** The finder drawn off screen and driven by keys: Enter applies the search, Down moves, Enter picks. */
@OptIn(InternalComposeUiApi::class)
class CariBarangTest {
    @Test
    fun findsByCodeOrNameTwentyToAPage() {
        val db = AppDatabase(Files.createTempFile("cari", ".db").toString())
        db.execute(
            "WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 25) " +
                "INSERT INTO barang (kode, nama) SELECT printf('S%03d', i), 'Sabun ' || i FROM n"
        )
        db.execute("INSERT INTO barang (kode, nama) VALUES ('K777', 'Kopi')")
        var picked: String? = null
        val scene = ImageComposeScene(400, 1400) {
            CompositionLocalProvider(LocalRepositorySwitcher provides RepositorySwitcher(HttpClient(), "", "", db)) {
                CariBarang(onItemClick = { picked = it.kode })
            }
        }
        fun settle() = repeat(8) { scene.render(); Thread.sleep(40) }
        fun key(k: Key) = scene.sendKeyEvent(KeyEvent(k, KeyEventType.KeyDown)).also { scene.render() }
        fun find(text: String, downs: Int): String? {
            picked = null
            settle()
            val field = scene.semanticsOwners.flatMap { it.getAllSemanticsNodes(true) }.first { SemanticsActions.SetText in it.config }
            field.config[SemanticsActions.RequestFocus].action!!()
            field.config[SemanticsActions.SetText].action!!(AnnotatedString(text))
            key(Key.Enter)
            settle()
            repeat(downs) { key(Key.DirectionDown) }
            key(Key.Enter)
            return picked
        }
        assertEquals("K777", find("k777", 0))
        assertEquals("S020", find("sabun", 30))
        scene.close()
    }
}
