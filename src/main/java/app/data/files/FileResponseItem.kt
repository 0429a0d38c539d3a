package app.data.files

import com.google.gson.annotations.SerializedName

/**
 * One file the uploadFile action stored: its id (sent on with the form), name and address.
 */
data class FileResponseItem(
    @SerializedName("id")
    val id: Long,
    @SerializedName("name")
    val name: String?,
    @SerializedName("url")
    val url: String?,
)
