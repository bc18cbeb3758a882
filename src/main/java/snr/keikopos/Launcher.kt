/*
 * Runs before the real application to check for updates using update4j, then starts it. It first
 * decides whether it is running from a jar and skips everything when it is not. Otherwise it walks
 * up from the jar to find the install folder, sets `user.dir` to it and opens a log there. Next it
 * fetches `config.xml` and checks each listed file against local copies, then asks the user
 * whether to update. A yes hands over to `performUpdateWithProgress`, which prunes stale jars and
 * exits; a no, or any failure, goes to `startApp`, which loads `snr.keikopos.MainKt` on a new
 * thread.
 */
package snr.keikopos

import java.awt.BorderLayout
import java.awt.GridLayout
import java.io.File
import java.io.InputStreamReader
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardOpenOption
import java.security.MessageDigest
import java.time.Instant
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.JProgressBar
import javax.swing.SwingUtilities
import javax.swing.border.EmptyBorder
import org.update4j.Configuration
import org.update4j.FileMetadata
import org.update4j.LaunchContext
import org.update4j.service.UpdateHandler

/** Anchors the launcher's own class location (Launcher::class) for the install-dir lookup. */
class Launcher

/**
 * Set only by `initLogger`. When `log` runs before that, reading this throws
 * `UninitializedPropertyAccessException`, which `log` catches and turns into a console line, so
 * development mode only prints.
 */
private lateinit var logFilePath: Path

/**
 * Creates `<installDir>/logs/launcher.log` if needed and writes a start banner. Errors are printed
 * here and never rethrown, so the caller's own catch almost never fires.
 */
private fun initLogger(installDir: Path) {
    try {
        val logs = installDir.resolve("logs")
        if (!Files.exists(logs)) Files.createDirectories(logs)
        logFilePath = logs.resolve("launcher.log")
        if (!Files.exists(logFilePath)) Files.createFile(logFilePath)
        log("=== Launcher started: ${Instant.now()} ===")
    } catch (e: Exception) {
        println("Failed init logger: ${e.message}")
    }
}

/**
 * Opens, appends one timestamped line to, and closes the log file on every call. No writer is left
 * open between calls. `CREATE` brings the file back if it was deleted after `initLogger`. Any
 * failure, including an uninitialized path, becomes a console message instead of an exception.
 */
fun log(msg: String) {
    try {
        val ts = Instant.now().toString()
        val line = "[$ts] $msg${System.lineSeparator()}"
        Files.newBufferedWriter(logFilePath, StandardOpenOption.CREATE, StandardOpenOption.APPEND)
            .use { it.write(line) }
    } catch (e: Exception) {
        println("Failed write log: ${e.message}")
    }
}

/**
 * Order matters: the install dir and `user.dir` must be set before the logger starts and before
 * `pruneAppDirectory`, which reads `user.dir` back. Every path that does not return early ends in
 * `startApp`, with or without a config.
 */
fun main(args: Array<String>) {
    // Cek apakah ini mode development (IDE) atau debug via Command Line
    val location = Launcher::class.java.protectionDomain.codeSource.location.toURI().toString()
    // A code source that is a classes folder, such as `.../build/classes/kotlin/main/`, does not
    // end in `.jar`, so this counts as development.
    val isDevelopment = !location.endsWith(".jar")
    
    // Cek argument "debug" manual atau property java
    val isDebugArg = args.contains("debug") || 
                    System.getProperty("debug") == "true" || 
                    System.getProperty("idea.debugger.active") == "true" ||
                    System.getProperty("visualvm.id") != null
    
    // Skips the install-dir lookup and logger setup too, so the app starts through
    // `startApp(null)` and its `Class.forName` path.
    if (isDevelopment || isDebugArg) {
        println("Mode Debug/Development terdeteksi. Melewati pemeriksaan update...")
        startApp()
        return
    }

    // Pastikan install dir = root folder install (parent dari app)
    val jarPath = Path.of(Launcher::class.java.protectionDomain.codeSource.location.toURI())

    // Tentukan install dir dengan mencari ancestor yang memiliki folder 'app'.
    var installDir: Path = jarPath.parent.parent
    // Walks upward, starting with the jar's own folder, to the first folder that holds an `app`
    // directory. For a jar at `C:/X/app/launcher.jar`, `C:/X/app` has no `app` child, but `C:/X`
    // does, so `C:/X` is the result.
    try {
        var candidate: Path? = jarPath.parent
        var found: Path? = null
        while (candidate != null) {
            val appCandidate = candidate.resolve("app")
            if (Files.exists(appCandidate) && Files.isDirectory(appCandidate)) {
                found = candidate
                break
            }
            candidate = candidate.parent
        }
        if (found != null) installDir = found
        else println("Warning: tidak menemukan folder 'app' di ancestor jar; menggunakan parent.parent: ${installDir}")
    } catch (e: Exception) {
        println("Warning: gagal mencari install dir secara rekursif: ${e.message}")
    }

    // The rest of `main` and `pruneAppDirectory` read the install dir back from this property, not
    // from `installDir`.
    System.setProperty("user.dir", installDir.toAbsolutePath().toString())
    
    // init logger after setting install dir
    try { initLogger(installDir) } catch (e: Exception) { println("Logger init failed: ${e.message}") }

    val workingMsg = "Working Directory set ke: ${System.getProperty("user.dir")}"
    println(workingMsg)
    try { log(workingMsg) } catch (_: Exception) {}

    val configUrlBase = "https://updater.example/share/updater/sollero/"
    val configUrl = "${configUrlBase}config.xml"

    // Coba baca config.xml dari URL secara online
    var config: Configuration? = null
    try {
        val checkMsg = "Memeriksa update dari $configUrl..."
        println(checkMsg)
        try { log(checkMsg) } catch (_: Exception) {}
        // Baca konfigurasi langsung dari URL

        config = java.net.URI.create(configUrl).toURL().openStream().use { Configuration.read(InputStreamReader(it)) }
        // Everything below is only diagnosis and the prompt. If it fails, the app still launches
        // with this non-null config.
        if (config != null) {
            val cfgMsg = "Config berhasil diunduh. Base URI di config: ${config.baseUri}"
            println(cfgMsg)
            try { log(cfgMsg) } catch (_: Exception) {}

            // Diagnostic: bandingkan metadata config dengan file lokal di direktori app
            try {
                // Lists possible folders in order of preference. `listOfNotNull` drops the
                // `LOCALAPPDATA` entry when that variable is unset.
                val userDirPath = Paths.get(System.getProperty("user.dir"))
                // Kandidat direktori app (urutkan dari paling plausible -> fallback)
                val localAppData = System.getenv("LOCALAPPDATA")
                val appDataCandidate = localAppData?.let { Paths.get(it).resolve("SolleRo").resolve("app") }

                val candidates = listOfNotNull(
                    appDataCandidate,
                    userDirPath.resolve("app"),
                    userDirPath.resolve("build").resolve("app"),
                    userDirPath.resolve("build").resolve("updates").resolve("app"),
                    userDirPath.resolve("compose").resolve("binaries").resolve("main").resolve("app").resolve("SolleRo").resolve("app")
                )

                // When no candidate exists, the first one is used anyway, so every file then
                // reports `exists=false size=-1`.
                val baseDir = candidates.firstOrNull { Files.exists(it) && Files.isDirectory(it) } ?: candidates.first()

                val resolvedMsg = "Resolved baseDir for update check: $baseDir (candidates checked: ${candidates.joinToString(", ")})"
                println(resolvedMsg)
                try { log(resolvedMsg) } catch (_: Exception) {}

                val differing = mutableListOf<String>()

                // A file lands in `differing` when `requiresUpdate` is true, when it throws, or
                // when anything else in its check throws. Size and the local hash are only logged
                // and do not affect the decision.
                for (meta in config.files) {
                    try {
                        val pathStr = meta.path.toString().replace("/", File.separator)
                        // If `pathStr` is already absolute, `Path.resolve` returns it unchanged
                        // and `baseDir` has no effect.
                        val local = baseDir.resolve(pathStr)
                        val exists = Files.exists(local)
                        val size = if (exists) Files.size(local) else -1L

                        // Cek apakah update benar-benar diperlukan menurut update4j
                        val needs = try { meta.requiresUpdate() } catch (_: Exception) { true }

                        val uc = "Update check: ${meta.path} -> local=$local exists=$exists size=$size requiresUpdate=$needs"
                        println(uc)
                        try { log(uc) } catch (_: Exception) {}

                        if (needs) {
                            try {
                                val info = StringBuilder()
                                info.append("Metadata: ")
                                // Logs every public no-argument getter, plus `size` and
                                // `checksum`, by reflection; `getClass` matches as well. A getter
                                // that throws is skipped silently so the rest still print.
                                meta::class.java.methods.filter { m -> m.parameterCount == 0 }.filter { m -> m.name.startsWith("get") || listOf("size", "checksum").contains(m.name) }.forEach { m ->
                                    try { val v = m.invoke(meta); info.append("${m.name}=").append(v).append(" ") } catch (_: Throwable) {}
                                }
                                val infoStr = info.toString(); println(infoStr); try { log(infoStr) } catch (_: Exception) {}
                            } catch (e: Exception) { println("Gagal ambil metadata via refleksi: ${e.message}") }

                            if (exists) {
                                try {
                                    // Hashes the file in 8 KiB chunks. `read` returns -1 at end of
                                    // file, which ends the loop.
                                    val sha = MessageDigest.getInstance("SHA-256")
                                    Files.newInputStream(local).use { fis ->
                                        val buf = ByteArray(8 * 1024)
                                        var r = fis.read(buf)
                                        while (r > 0) { sha.update(buf, 0, r); r = fis.read(buf) }
                                    }
                                    // `%02x` on a `Byte` prints it unsigned, so -1 gives `ff` and
                                    // 10 gives `0a`. The 32-byte digest becomes 64 hex characters.
                                    val localHash = sha.digest().joinToString("") { b -> "%02x".format(b) }
                                    val lh = "Local SHA-256: $localHash"
                                    println(lh)
                                    try { log(lh) } catch (_: Exception) {}
                                } catch (e: Exception) { println("Gagal hitung checksum lokal: ${e.message}") }
                            }

                            differing.add(meta.path.toString())
                        }
                    } catch (e: Exception) {
                        println("Error while checking file ${meta.path}: ${e.message}")
                        differing.add(meta.path.toString())
                    }
                }

                if (differing.isNotEmpty()) {
                    val diffHeader = "Update terdeteksi! File yang berbeda (${differing.size}):"
                    println(diffHeader)
                    try { log(diffHeader) } catch (_: Exception) {}
                    differing.forEach { item -> println(" - $item"); try { log(" - $item") } catch (_: Exception) {} }
                    val preview = differing.take(10).joinToString("\n")
                    // The dialog shows at most 10 paths. For example, 12 differing files show the
                    // first 10, then `...`, with the count 12 in the text.
                    val msg = if (differing.size > 10) "Update baru tersedia untuk ${differing.size} file. Contoh:\n$preview\n...\n\nUnduh sekarang?" else "Update baru tersedia untuk ${differing.size} file:\n$preview\n\nUnduh sekarang?"

                    // Closing the dialog returns `CLOSED_OPTION`, which is handled the same as No.
                    val choice = JOptionPane.showConfirmDialog(null, msg, "Update Tersedia", JOptionPane.YES_NO_OPTION)
                    if (choice == JOptionPane.YES_OPTION) {
                        performUpdateWithProgress(config)
                        // Returns without launching. From here the update thread either exits the
                        // JVM or starts the app itself.
                        return
                    } else {
                        // After a decline, control falls through to `startApp(config)`, which runs
                        // whatever local files exist.
                        println("User menolak update. File yang berbeda menurut Hash/Size:")
                        try { log("User menolak update. File yang berbeda menurut Hash/Size:") } catch (_: Exception) {}
                        differing.forEach { item -> println(" -> $item"); try { log(" -> $item") } catch (_: Exception) {} }
                    }
                }

            } catch (e: Exception) {
                println("Diagnostic check failed: ${e.message}")
            }
        }
    } catch (e: Exception) {
        // Reached when the config could not be fetched or parsed; `config` is still null here.
        val infoMsg = "Info: Gagal mengecek update (${e.message}). Menjalankan versi lokal..."
        println(infoMsg)
        try { log(infoMsg) } catch (_: Exception) {}
    }

    val runMsg = "Menjalankan aplikasi..."
    println(runMsg)
    try { log(runMsg) } catch (_: Exception) {}
    try {
        // `startApp` only starts a thread, so this catch sees only failures to start it. Launch
        // errors are handled inside the thread.
        startApp(config)
    } catch (e: Exception) {
        e.printStackTrace()
        JOptionPane.showMessageDialog(null, "Gagal menjalankan aplikasi: ${e.message}")
    }
}

/**
 * With a config, the app is loaded through update4j's class loader, which can see the jars listed
 * in the config. Without one, it is loaded through the launcher's own class path. Both branches
 * prefer `startApp()` and fall back to `main(String[])`.
 */
fun startApp(config: Configuration? = null) {
    // Dijalankan di thread terpisah agar tidak memblokir
    Thread {
        try {
            if (config != null) {
                val startMsg = "Memulai aplikasi menggunakan Update4j Launcher..."
                println(startMsg)
                try { log(startMsg) } catch (_: Exception) {}
                // Gunakan Anonymous Object untuk menangkap error (seperti ClassNotFound) di dalam proses launch
                config.launch(object : org.update4j.service.Launcher {
                    override fun run(context: LaunchContext) {
                        try {
                            // Kita WAJIB menggunakan ClassLoader dari Update4j agar bisa membaca file .jar yang ada di folder app
                            val loader = context.classLoader
                            
                            val tryingLoad = "Mencoba memuat snr.keikopos.MainKt dari Update4j ClassLoader..."
                            println(tryingLoad)
                            try { log(tryingLoad) } catch (_: Exception) {}
                            // Fails with `ClassNotFoundException` when none of the config's jars
                            // holds `MainKt`.
                            val mainClass = loader.loadClass("snr.keikopos.MainKt")
                            // Logs where the class came from, showing which jar was actually
                            // loaded.
                            val loadedFrom = "Aplikasi dimuat dari: ${mainClass.protectionDomain.codeSource?.location}"
                            println(loadedFrom)
                            try { log(loadedFrom) } catch (_: Exception) {}
                            
                            // Cari method startApp atau main untuk dipanggil
                            val startMethod = try {
                                mainClass.getMethod("startApp")
                            } catch (e: NoSuchMethodException) {
                                mainClass.getMethod("main", Array<String>::class.java)
                            }

                            // Both methods are invoked on `null`, which works only because they
                            // are static, as Kotlin top-level functions in `MainKt` are.
                            if (startMethod.parameterCount == 1) {
                                startMethod.invoke(null, emptyArray<String>())
                            } else {
                                startMethod.invoke(null)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // Log stacktrace lengkap
                            try {
                                val sw = java.io.StringWriter()
                                e.printStackTrace(java.io.PrintWriter(sw))
                                log("Error Launching App: ${e.message}\n$sw")
                            } catch (_: Exception) {}
                            // Reflection wraps the app's own exception in
                            // `InvocationTargetException`, so the cause's message is the one worth
                            // showing.
                            val detailError = e.cause?.message ?: e.message
                            // The dialog is posted to the Swing event thread, not shown from this
                            // launch thread.
                            SwingUtilities.invokeLater {
                                JOptionPane.showMessageDialog(null, "Error Launching App: $detailError")
                            }
                        }
                    }
                })
            } else {
                val fallbackMsg = "Memulai aplikasi secara langsung (fallback)..."
                println(fallbackMsg)
                try { log(fallbackMsg) } catch (_: Exception) {}
                // Succeeds only when `MainKt` is on the launcher's own class path, as it is in
                // development mode.
                val mainClass = Class.forName("snr.keikopos.MainKt")
                val fallbackLoaded = "Aplikasi (fallback) dimuat dari: ${mainClass.protectionDomain.codeSource?.location}"
                println(fallbackLoaded)
                try { log(fallbackLoaded) } catch (_: Exception) {}
                
                val startMethod = try {
                    mainClass.getMethod("startApp")
                } catch (e: NoSuchMethodException) {
                    mainClass.getMethod("main", Array<String>::class.java)
                }

                if (startMethod.parameterCount == 1) {
                    startMethod.invoke(null, emptyArray<String>())
                } else {
                    startMethod.invoke(null)
                }
            }
        } catch (e: Exception) {
            // Catches failures in either branch that happen outside update4j's `run`.
            e.printStackTrace()
            try {
                val sw = java.io.StringWriter()
                e.printStackTrace(java.io.PrintWriter(sw))
                log("Gagal menjalankan aplikasi: ${e.message}\n$sw")
            } catch (_: Exception) {}
            SwingUtilities.invokeLater {
                JOptionPane.showMessageDialog(null, "Gagal menjalankan aplikasi: ${e.message}")
            }
        }
    }.start()
}

/**
 * Shows a small progress window, then runs `config.update` on a background thread. The outcome is
 * one of three: exit after a successful download, launch without a config after a reported
 * failure, or launch with the current config after a thrown exception.
 */
fun performUpdateWithProgress(config: Configuration) {
    val frame = JFrame("Mengunduh Update")
    val progressBar = JProgressBar(0, 100)
    val statusLabel = JLabel("Menyiapkan unduhan...")
    val currentFileLabel = JLabel(" ")
    
    // Stays indeterminate the whole time, because no callback here reports progress.
    progressBar.isIndeterminate = true
    progressBar.isStringPainted = false

    val panel = JPanel(BorderLayout(10, 10))
    panel.border = EmptyBorder(20, 20, 20, 20)
    
    val infoPanel = JPanel(GridLayout(2, 1, 5, 5))
    infoPanel.add(statusLabel)
    infoPanel.add(currentFileLabel)
    
    panel.add(infoPanel, BorderLayout.NORTH)
    panel.add(progressBar, BorderLayout.CENTER)
    
    frame.contentPane = panel
    frame.pack()
    frame.setSize(450, 150)
    frame.setLocationRelativeTo(null)
    // Closing this window ends the whole JVM, even in the middle of a download.
    frame.defaultCloseOperation = JFrame.EXIT_ON_CLOSE
    frame.isVisible = true

    Thread {
        // Captured by the handler below. `failed` sets it and `stop` reads it, so `stop` does
        // nothing after a failure.
        var hasFailed = false
        try {
            config.update(object : UpdateHandler {
                // update4j calls this on the update thread, so the label changes are posted to the
                // event thread.
                override fun startDownloadFile(meta: FileMetadata) {
                    SwingUtilities.invokeLater {
                        statusLabel.text = "Mengunduh file..."
                        currentFileLabel.text = "${meta.path.fileName}"
                    }
                }

                override fun doneDownloadFile(meta: FileMetadata, path: Path) {}

                // Closes the window, reports the error, then starts the app with no config,
                // through the launcher's own class path.
                override fun failed(t: Throwable) {
                    hasFailed = true
                    SwingUtilities.invokeLater {
                        frame.dispose()
                        JOptionPane.showMessageDialog(null, "Gagal mengunduh update: ${t.message}", "Error Update", JOptionPane.ERROR_MESSAGE)
                        startApp()
                    }
                }

                // When no failure was reported, prunes stale jars and exits. The user has to start
                // the program again to run the new files.
                override fun stop() {
                    if (!hasFailed) {
                        // Bersihkan file lama yang tidak sesuai dengan konfigurasi baru
                        try {
                            pruneAppDirectory(config)
                        } catch (e: Exception) {
                            println("Warning: gagal membersihkan file lama: ${e.message}")
                        }

                        SwingUtilities.invokeLater {
                            frame.dispose()
                            JOptionPane.showMessageDialog(null, 
                                "Update berhasil diunduh. Aplikasi akan ditutup.\n" +
                                "Silakan buka kembali aplikasi untuk menggunakan versi terbaru.", 
                                "Update Selesai", JOptionPane.INFORMATION_MESSAGE)
                            // Runs only after the user dismisses the modal message.
                            System.exit(0)
                        }
                    }
                }
            })
        } catch (e: Exception) {
            // Exceptions thrown out of `update`, rather than reported through `failed`, launch the
            // app with the current config, using whatever files are on disk.
            e.printStackTrace()
            SwingUtilities.invokeLater {
                 frame.dispose()
                 startApp(config)
            }
        }
    }.start()
}

// Fungsi untuk menghapus file JAR yang tidak ada di config.xml
fun pruneAppDirectory(config: Configuration) {
    // Deletes `.jar` files under `<user.dir>/app` that the config does not list. Other file types
    // are never touched. It depends on `main` having set `user.dir` to the install folder. Any
    // error is printed and stops the pruning.
    try {
        // The install dir that main resolved (the jar's ancestor holding 'app') and set as user.dir
        val installDir = Path.of(System.getProperty("user.dir"))

        // Returns without deleting anything when the `app` folder is missing.
        val appDir = installDir.resolve("app").toFile()
        if (!appDir.exists() || !appDir.isDirectory) {
            println("pruneAppDirectory: folder app tidak ditemukan di: ${appDir.absolutePath}")
            return
        }

        // Ambil daftar file yang valid dari config (normalize separators)
        val expectedPaths = config.files.map { appDir.toPath().relativize(it.path).toString().replace("\\", "/") }.toSet()

        // Each config path is made relative to `appDir` with forward slashes, so
        // `C:/X/app/lib/a.jar` becomes `lib/a.jar`. `relativize` throws when only one of the two
        // paths is absolute, which ends the whole method in its catch.
        println("Memulai pembersihan folder app. File valid menurut config: ${expectedPaths.size}")

        // Walks subfolders too, so jars in nested folders are compared by their full relative
        // path.
        appDir.walkTopDown().forEach { f ->
            if (f.isFile && f.extension.equals("jar", true)) {
                // `invariantSeparatorsPath` always uses `/`, matching the form of `expectedPaths`.
                // The match is exact and case-sensitive.
                val relativePath = f.relativeTo(appDir).invariantSeparatorsPath
                if (!expectedPaths.contains(relativePath)) {
                    println("MENGHAPUS JAR USANG: $relativePath")
                    // A jar still held open cannot be deleted on some systems. `deleteOnExit`
                    // tries again when the JVM shuts down, which `stop` triggers soon after.
                    if (!f.delete()) {
                        println("Gagal menghapus $relativePath (sedang digunakan), akan dihapus saat restart.")
                        f.deleteOnExit()
                    }
                }
            }
        }
    } catch (e: Exception) {
        println("pruneAppDirectory error: ${e.message}")
    }
}
