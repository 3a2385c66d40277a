package dralalio.launcher.backend.model.common

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * One option of a vote post; data is the option's JSON content.
 */
@Serializable
data class VoteOption(val id: Int, val data: JsonElement)
