/*
 * Stand-in for the app's backend (stubs/, see README): starts the server in a JVM of its own for
 * the tests and the launcher, once, and reads its console (where the OTP codes go).
 */
package backend

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

object BackendProcess {
    private val console = CopyOnWriteArrayList<String>()

    /** The server's address, after starting it on first use. */
    val url: String by lazy {
        val classpath = "target/test-classes" + File.pathSeparator + File("target/server.classpath").readText().trim()
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(java, "-cp", classpath, "backend.BackendKt").redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val reader = process.inputStream.bufferedReader()
        val started = generateSequence { reader.readLine() }.firstOrNull { it.contains("listening on ") }
            ?: throw IllegalStateException("the backend stand-in did not start")
        thread(isDaemon = true) { reader.forEachLine { console += it; println("[backend] $it") } }
        started.substringAfter("listening on ").trim()
    }

    /** The OTP codes the server has "sent" to this phone number so far, oldest first. */
    fun otpsSentTo(phone: String): List<String> =
        console.filter { it.startsWith("OTP for +$phone: ") }.map { it.substringAfterLast(' ') }
}
