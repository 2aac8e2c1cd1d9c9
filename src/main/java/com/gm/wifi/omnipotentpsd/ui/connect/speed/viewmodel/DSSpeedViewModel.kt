package com.gm.wifi.omnipotentpsd.ui.connect.speed.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.gm.wifi.omnipotentpsd.network.ApiClient
import com.gm.wifi.omnipotentpsd.network.ApiService
import com.gm.wifi.omnipotentpsd.vm.base.BaseViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Measures the connection against the backend's speed-test endpoints and reports each step:
 * [STEP_PING] carries the latency in ms (-1 when the ping fails), [STEP_DOWNLOADING] the download
 * rate so far in bytes per second, [STEP_FINISHED] the rate over the whole download.
 */
class DSSpeedViewModel : BaseViewModel() {

    /**
     * One reported step: its number and its measured value.
     */
    data class StepInfo(val step: Int, val data: Long)

    private val stepInfo = MutableLiveData<StepInfo>()
    private var testJob: Job? = null

    fun speedTestStepInfoLiveData(): LiveData<StepInfo> = stepInfo

    /**
     * Starts a test, replacing one still running. Steps are delivered on the main thread in order.
     */
    fun startTest() {
        testJob?.cancel()
        testJob = scope.launch {
            val api = ApiClient(1).createService()
            report(STEP_PING, measurePing(api))
            val speed = measureDownload(api)
            // A last step 5 with the final rate, so the screen always shows the measured value.
            report(STEP_DOWNLOADING, speed)
            report(STEP_FINISHED, speed)
        }
    }

    /**
     * Cancels the running test; no further steps are reported.
     */
    fun stopTest() {
        testJob?.cancel()
        testJob = null
    }

    private fun report(step: Int, data: Long) {
        stepInfo.value = StepInfo(step, data)
    }

    /**
     * The average round trip of [PING_COUNT] small requests, rounded up to whole ms; -1 if one
     * fails.
     */
    private suspend fun measurePing(api: ApiService): Long = withContext(Dispatchers.IO) {
        try {
            var total = 0L
            repeat(PING_COUNT) {
                val start = System.nanoTime()
                api.ping()
                total += System.nanoTime() - start
            }
            (total / PING_COUNT + NANOS_PER_MS - 1) / NANOS_PER_MS
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            -1L
        }
    }

    /**
     * Reads [DOWNLOAD_BYTES] from the download endpoint (at most [MAX_DOWNLOAD_MS] long), reporting
     * the rate every [REPORT_INTERVAL_MS]. Returns bytes per second over what arrived; a failed
     * download counts the bytes read before the failure.
     */
    private suspend fun measureDownload(api: ApiService): Long {
        var bytes = 0L
        val start = System.nanoTime()
        try {
            withContext(Dispatchers.IO) {
                api.download(DOWNLOAD_BYTES).use { body ->
                    val input = body.byteStream()
                    val buffer = ByteArray(BUFFER_SIZE)
                    var lastReport = start
                    while (true) {
                        ensureActive()
                        val read = input.read(buffer)
                        if (read < 0) break
                        bytes += read
                        val now = System.nanoTime()
                        if (now - lastReport >= REPORT_INTERVAL_MS * NANOS_PER_MS) {
                            lastReport = now
                            val rate = rate(bytes, now - start)
                            withContext(Dispatchers.Main) { report(STEP_DOWNLOADING, rate) }
                        }
                        if (now - start >= MAX_DOWNLOAD_MS * NANOS_PER_MS) break
                    }
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
        }
        return rate(bytes, System.nanoTime() - start)
    }

    private fun rate(bytes: Long, nanos: Long): Long =
        if (nanos <= 0) 0 else (bytes * 1_000_000_000.0 / nanos).toLong()

    companion object {
        const val STEP_PING = 3
        const val STEP_DOWNLOADING = 5
        const val STEP_FINISHED = 6
        private const val PING_COUNT = 3
        private const val DOWNLOAD_BYTES = 16L * 1024 * 1024
        private const val MAX_DOWNLOAD_MS = 10_000L
        private const val REPORT_INTERVAL_MS = 1000L
        private const val BUFFER_SIZE = 64 * 1024
        private const val NANOS_PER_MS = 1_000_000L
    }
}
