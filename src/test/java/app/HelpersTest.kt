/*
 * Robolectric tests of small helpers. IssueRewardEventHandler must count one reward for an
 * issueReward event and none for close, and LaunchUrlHandler must pass the event's url to the
 * ExternalLinkHandler it was built with. The back-callback, string-joiner, typeface-span and
 * signal-handler helpers are checked together in one test. Work posted to the main looper,
 * including coroutines launched on Dispatchers.Main, runs only when idle drains it, so the tests
 * call idle between steps.
 */
package app

import android.graphics.Typeface
import android.os.Looper
import android.window.OnBackInvokedCallback
import app.back.BackCallbackCasts
import app.back.BackCallbacks
import app.signal.SignalHandlerStub
import app.text.StringJoiners
import app.text.TypefaceSpans
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.events.handlers.IssueRewardEventHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.events.handlers.LaunchUrlHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sun.misc.Signal

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    /**
     * Runs every task queued on the main looper, which is where collectors launched on
     * Dispatchers.Main execute.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun issueRewardEmitsOnceForItsOwnEventOnly() {
        val handler = IssueRewardEventHandler()
        var rewards = 0
        val collector = CoroutineScope(Dispatchers.Main).launch { handler.rewards.collect { rewards++ } }
        // Lets the launched collector start before any event is handled.
        idle()
        handler.handleEvent(JSONObject("""{"event":"issueReward"}"""))
        handler.handleEvent(JSONObject("""{"event":"close"}"""))
        // Delivers what the two events emitted: issueReward gives one reward and close gives none,
        // so the count is 1.
        idle()
        assertEquals(1, rewards)
        // Cancels the collector so it does not outlive the test.
        collector.cancel()
    }

    @Test
    fun launchUrlOpensTheLinkThroughTheHandedInHandler() {
        val opened = mutableListOf<String>()
        // This handler records each url it is given instead of opening it.
        LaunchUrlHandler(object : ExternalLinkHandler {
            override fun openLink(url: String) {
                opened += url
            }
        }).handleEvent(JSONObject("""{"url":"https://example.com/x"}"""))
        assertEquals(listOf("https://example.com/x"), opened)
    }

    @Test
    fun smallHelpersDoWhatTheirCommentsSay() {
        val callback = OnBackInvokedCallback {}
        assertTrue(BackCallbacks.isBackCallback(callback))
        assertFalse(BackCallbacks.isBackCallback("back"))
        assertSame(callback, BackCallbackCasts.asBackCallback(callback))
        assertThrows(ClassCastException::class.java) { BackCallbackCasts.asBackCallback("back") }
        // An empty joiner prints only its prefix and suffix.
        assertEquals("[]", StringJoiners.newStringJoiner(",", "[", "]").toString())
        assertEquals("[a,b]", StringJoiners.newStringJoiner(",", "[", "]").add("a").add("b").toString())
        assertThrows(NullPointerException::class.java) { StringJoiners.newStringJoiner(",", null, "]") }
        assertSame(Typeface.MONOSPACE, TypefaceSpans.newTypefaceSpan(Typeface.MONOSPACE).typeface)
        // SIGHUP would otherwise start the JVM's shutdown
        val hup = Signal("HUP")
        val previous = Signal.handle(hup, SignalHandlerStub())
        Signal.raise(hup)
        // The signal is delivered on another thread, so the test waits for the stub to run before
        // restoring the previous handler.
        Thread.sleep(300)
        Signal.handle(hup, previous)
    }
}
