/*
 * One library of documents, grouped in a nullable map from a string key to a list of Document;
 * Gson reads name and total but keeps them private.
 */
package com.dalteza.fusionapplication.data.model.response.documents

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Library(
    @SerializedName("name") private val name: String,
    @SerializedName("title") val title: String,
    @SerializedName("documents") val documents: Map<String, List<Document>>?,
    @SerializedName("total") private val total: Int
) : Serializable
