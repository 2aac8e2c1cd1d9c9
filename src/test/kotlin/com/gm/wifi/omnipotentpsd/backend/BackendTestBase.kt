package com.gm.wifi.omnipotentpsd.backend

import android.os.Looper
import com.gm.wifi.omnipotentpsd.server.LocalBackend
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Runs the local backend on the port api_base_url names, for the length of each test, on a copy of
 * its data files that the test may read and change.
 */
abstract class BackendTestBase {
    @get:Rule
    val folder = TemporaryFolder()
    lateinit var backend: LocalBackend
    val dataDir: File get() = backend.dataDir

    @Before
    fun startBackend() {
        val dir = folder.newFolder("server-data")
        File("stubs/server-data").copyRecursively(dir)
        backend = LocalBackend(dir).start()
    }

    @After
    fun stopBackend() {
        backend.stop()
    }

    /** Lets the main looper run (its clock moving on by [stepMs] a round) while IO threads talk to the server. */
    fun waitFor(what: String, stepMs: Long = 0, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            if (condition()) return
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }
}
