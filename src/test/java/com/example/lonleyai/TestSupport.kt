/*
 * Helpers for the Robolectric tests: start a StubBackend and point AppSettings at it, then poll
 * for a condition while advancing the paused main looper by hand. settled() is the usual extra
 * condition, true only when OkHttp runs no call and the main looper has nothing due.
 * signedUpViewModel chains these to give a view model that already has bots and a feed.
 */
package com.example.lonleyai

import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.onAllNodesWithText
import com.example.lonleyai.data.AppSettings
import com.example.lonleyai.data.NetworkModule
import com.example.lonleyai.engine.ChaosViewModel
import com.example.lonleyai.stubs.StubBackend
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Inits AppSettings with the test Application, starts a stand-in backend on 127.0.0.1 and points
 * the app at it. The caller stops it.
 */
fun startBackend(): StubBackend {
    AppSettings.init(RuntimeEnvironment.getApplication())
    val backend = StubBackend()
    // The value start() returns becomes the server address override used by the repositories built
    // afterwards.
    AppSettings.serverOverride = backend.start()
    return backend
}

/**
 * Waits until [condition] holds, or fails naming [what]. The main looper is paused under
 * Robolectric, so each round advances it a little (coroutine delays on Main, Compose) and sleeps a
 * little (the backend and the HTTP calls run in real time).
 */
fun waitFor(what: String, timeoutMs: Long = 20_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        // idleFor runs main-looper tasks due within the next 100 ms of Robolectric's clock, so
        // delays on Main advance although little real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (condition()) return
        // The condition is tested before the deadline, so it gets at least one check even with
        // timeoutMs 0; the default 20_000 is real time, not looper time.
        if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
        // The sleep gives the backend and OkHttp threads real time to progress between rounds.
        Thread.sleep(20)
    }
}

/** Every call answered and every answer handled, so no load still running can overwrite state. */
fun settled() =
    NetworkModule.okHttpClient.dispatcher.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle

/**
 * The view model as the app makes it, signed up once the start-up load is done; it returns when
 * the bots and their posts have loaded.
 */
fun signedUpViewModel(username: String, displayName: String): ChaosViewModel {
    val vm = ChaosViewModel(RuntimeEnvironment.getApplication())
    // Waiting for the start-up load first keeps it from finishing after createProfile and
    // overwriting the sign-up's state.
    waitFor("the start-up load") { settled() }
    vm.createProfile(username, displayName, "", "", "")
    waitFor("the sign-up") { vm.state.value.run { bots.isNotEmpty() && feed.isNotEmpty() } && settled() }
    return vm
}

/** True while a node with [text] is drawn. */
fun SemanticsNodeInteractionsProvider.shows(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
