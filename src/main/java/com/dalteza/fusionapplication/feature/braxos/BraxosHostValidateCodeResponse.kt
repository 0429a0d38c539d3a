/*
 * Gson maps the reply's user object onto tokens, which stays null when absent.
 */
package com.dalteza.fusionapplication.feature.braxos

import com.google.gson.annotations.SerializedName

data class BraxosHostValidateCodeResponse(
    @SerializedName("user")
    var tokens: BraxosToken? = null
)
