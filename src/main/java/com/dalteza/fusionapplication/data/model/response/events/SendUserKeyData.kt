/*
 * Holds a user's profile strings plus the list of completed custom fields that Gson reads from
 * capture_fields. There is no constructor parameter, so every property starts null and is set by
 * Gson or through the public setters. email, building and status are private, so outside code
 * cannot read them, but equals, hashCode and toString still include them.
 */
package com.dalteza.fusionapplication.data.model.response.events

import com.dalteza.fusionapplication.data.model.response.customfields.CompletedCustomField
import com.google.gson.annotations.SerializedName

class SendUserKeyData {

    @field:SerializedName("full_name")
    var fullName: String? = null

    @field:SerializedName("email")
    private var email: String? = null

    @field:SerializedName("company")
    var company: String? = null

    @field:SerializedName("building")
    private var building: String? = null

    @field:SerializedName("image_url")
    var imageUrl: String? = null

    @field:SerializedName("status")
    private var status: String? = null

    /**
     * The list is compared element by element in order, so the same fields in a different order
     * make two objects unequal.
     */
    @field:SerializedName("capture_fields")
    var customFieldList: ArrayList<CompletedCustomField>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SendUserKeyData) return false

        if (fullName != other.fullName) return false
        if (email != other.email) return false
        if (company != other.company) return false
        if (building != other.building) return false
        if (imageUrl != other.imageUrl) return false
        if (status != other.status) return false
        if (customFieldList != other.customFieldList) return false

        return true
    }

    /**
     * Same 31-multiplier fold as the other models, with 0 for each null property, over exactly the
     * seven properties that equals checks.
     */
    override fun hashCode(): Int {
        var result = fullName?.hashCode() ?: 0
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (company?.hashCode() ?: 0)
        result = 31 * result + (building?.hashCode() ?: 0)
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (customFieldList?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SendUserKeyData(fullName=$fullName, email=$email, company=$company, building=$building, imageUrl=$imageUrl, status=$status, customFieldList=$customFieldList)"
    }
}
