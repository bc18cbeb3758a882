package snr.keikopos.feature.master

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import snr.keikopos.data.HakAksesKeys
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.shared.repository.HakAksesRepository

/** The access set with [key] granted or withdrawn. */
fun HakAksesEntity.withPermission(key: String, granted: Boolean): HakAksesEntity {
    val keys = Json.decodeFromString<List<String>>(permissions)
    return copy(permissions = Json.encodeToString(if (granted) (keys + key).distinct() else keys - key))
}

/**
 * Access sets by level. After a change the signed-in user's own set is read again, so the menus
 * follow it at once.
 */
fun hakAksesEditor(repo: HakAksesRepository, session: SessionManager, sync: suspend (suspend () -> Unit) -> Unit) = MasterEditor(
    empty = HakAksesEntity("", "", "[]"),
    load = { repo.getAllHakAkses().sortedBy { it.level } },
    store = { repo.saveHakAkses(it) },
    remove = { repo.deleteHakAkses(it.id) },
    check = { if (it.level.isBlank()) "Level tidak boleh kosong!" else null },
    afterChange = { reload ->
        sync(reload)
        session.level?.let { level -> session.currentHakAkses = repo.getAllHakAkses().find { it.level == level } }
    }
)

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun HakAksesScreen(onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    val toast = remember { MasterToast(scope) }
    val editor = remember {
        hakAksesEditor(RepositoryHelper.getSwitcher().hakAksesRepository, SessionManager.getInstance()) { reload ->
            runThenTriggerMasterSync { reload() }
        }
    }
    val groups = listOf(
        "Transaksi" to HakAksesKeys.transaksi, "Laporan" to HakAksesKeys.laporan,
        "Master Data" to HakAksesKeys.masterData, "Lainnya" to HakAksesKeys.lainnya
    )

    MasterCrudLayout(
        title = "Hak Akses",
        editor = editor,
        toast = toast,
        itemKey = { it.id },
        itemTitle = { it.level },
        itemSubtitle = { hak -> "${HakAksesKeys.getAllKeys().count { hasPermission(hak, it) }} hak akses" },
        onBack = onClose,
        onSave = { scope.launch { toast.run("Hak akses tersimpan") { editor.save() } } },
        onDelete = { scope.launch { toast.run("Hak akses dihapus") { editor.delete(); null } } }
    ) {
        val hak = editor.form
        CommonCompactOutlinedInput(hak.level, { editor.form = hak.copy(level = it) }, "Level", Modifier.fillMaxWidth())
        groups.forEach { (group, keys) ->
            Text(group, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
            FlowRow {
                keys.forEach { key ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(
                            checked = hasPermission(hak, key),
                            onCheckedChange = { editor.form = hak.withPermission(key, it) }
                        )
                        Text(key, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}
