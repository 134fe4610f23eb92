package support

import java.io.File
import java.net.Socket
import java.nio.file.Files

/** Starts the API server stand-in (stubs/server/ApiServer.java) on the port the app data names, once per test JVM. */
object TestServer {
    const val PORT = 18080
    private var process: Process? = null
    val dataDir: File by lazy { Files.createTempDirectory("api-server").toFile() }

    @Synchronized
    fun start() {
        if (process?.isAlive == true) return
        process = ProcessBuilder("java", "stubs/server/ApiServer.java", PORT.toString(), dataDir.path)
            .redirectErrorStream(true).redirectOutput(File(dataDir, "server.log")).start()
        Runtime.getRuntime().addShutdownHook(Thread { process?.destroy() })
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            try { Socket("localhost", PORT).close(); return } catch (e: Exception) { Thread.sleep(100) }
        }
        error("API server stand-in did not start")
    }

    @Synchronized
    fun stop() {
        process?.destroy(); process?.waitFor(); process = null
    }

    /** The events the server stored (one JSON object a line). */
    fun events(): List<String> = File(dataDir, "events.jsonl").takeIf { it.exists() }?.readLines() ?: emptyList()
}
