/*
 * Opens the URL carried by a "launchUrl" event through the external link handler.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.events.handlers

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.events.EventHandler
import org.json.JSONObject

class LaunchUrlHandler(
    private val externalLinkHandler: ExternalLinkHandler,
) : EventHandler {
    
    override fun getSupportedEvents(): Set<String> = setOf("launchUrl")
    
    override fun handleEvent(event: JSONObject) {
        // getString throws a JSONException when "url" is absent, so openLink is not called; the
        // event name itself is never checked.
        val url = event.getString("url")
        externalLinkHandler.openLink(url)
    }
    
    override fun getName(): String = "LaunchUrlHandler"
}
