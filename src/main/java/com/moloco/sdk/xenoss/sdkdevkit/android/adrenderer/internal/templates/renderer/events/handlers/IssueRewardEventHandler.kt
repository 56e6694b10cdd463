/*
 * Turns an "issueReward" event from JavaScript into a Unit emission on a shared flow that reward
 * listeners collect through rewards. handleEvent checks the event name, then emits from a
 * coroutine launched in the injected scope, which defaults to the main dispatcher.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.events.handlers

import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.scheduling.GlobalDispatchers
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.events.EventHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

class IssueRewardEventHandler(
    private val scope: CoroutineScope = CoroutineScope(GlobalDispatchers.provider().main),
) : EventHandler {
    
    /**
     * With no replay or buffer, a reward emitted while nothing is collecting is dropped.
     */
    private val rewardEvents = MutableSharedFlow<Unit>()
    val rewards: SharedFlow<Unit> = rewardEvents.asSharedFlow()
    
    override fun getSupportedEvents(): Set<String> = setOf("issueReward")
    
    override fun handleEvent(event: JSONObject) {
        // getString throws a JSONException when "event" is absent.
        val eventName = event.getString("event")
        // The supported set has one entry, so first() is always "issueReward".
        if (eventName != getSupportedEvents().first()) {
            MolocoLogger.debug(getName(), "Event not supported: $eventName")
            return
        }
        
        MolocoLogger.debug(getName(), "issueReward event received from JavaScript")
        // Emission suspends until collectors receive it, so it runs in the handler's scope
        scope.launch {
            rewardEvents.emit(Unit)
        }
    }
    
    override fun getName(): String = "IssueRewardEventHandler"
}
