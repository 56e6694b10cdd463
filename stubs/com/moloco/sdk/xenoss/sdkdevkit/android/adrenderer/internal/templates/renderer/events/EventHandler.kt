/* Stand-in for the Moloco ad SDK's handler type for events sent from an ad's JavaScript. */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.events

import org.json.JSONObject

interface EventHandler {
    fun getSupportedEvents(): Set<String>

    fun handleEvent(event: JSONObject)

    fun getName(): String
}
