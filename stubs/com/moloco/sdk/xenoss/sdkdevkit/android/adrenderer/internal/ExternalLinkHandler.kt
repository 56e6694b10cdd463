/* Stand-in for the Moloco ad SDK's link opener type; the SDK hands an implementation in. */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal

interface ExternalLinkHandler {
    fun openLink(url: String)
}
