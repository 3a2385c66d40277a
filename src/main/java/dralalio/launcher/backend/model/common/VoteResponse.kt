/*
 * Serializable response variant tagged "vote" that carries only a status.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vote")
data class VoteResponse(override val status: Int) : WebSocketResponse()
