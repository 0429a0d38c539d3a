/*
 * Request body listing access right ids under "accessRightIds", with the same key for Jackson
 * constructor binding and Gson field output.
 */
package tortanix

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.annotations.SerializedName
import java.io.Serializable

internal open class AccessRightIdsRequest(
    @param:JsonProperty("accessRightIds") @field:SerializedName(
        "accessRightIds"
    ) private val accessRights: Array<String>
) : Serializable
