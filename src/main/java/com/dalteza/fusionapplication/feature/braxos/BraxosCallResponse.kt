/*
 * Gson-mapped call result with an optional car string and an optional error object.
 */
package com.dalteza.fusionapplication.feature.braxos

import com.google.gson.annotations.SerializedName

data class BraxosCallResponse(@SerializedName("car") var car: String?, @SerializedName("error_api") var error: BraxosErrorApi?)
