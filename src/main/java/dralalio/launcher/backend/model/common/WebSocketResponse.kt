/*
 * Sealed serializable base for responses; every variant must supply an integer status.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.Serializable

@Serializable
sealed class WebSocketResponse {
    abstract val status: Int
}
