/*
 * Sealed serializable base with no members; its subclasses become polymorphic request variants.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.Serializable

@Serializable
sealed class WebSocketRequest
