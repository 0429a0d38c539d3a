/*
 * Holds the space's privacy and terms policy units, package-private so SharedSpace.toBookSpaceItem
 * can read them; either may be null and is then left out.
 */
package com.dalteza.fusionapplication.data.model.response.sharedspace;

import com.dalteza.fusionapplication.data.model.response.policy.PolicyUnit;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SharedSpacePolicy implements Serializable {

    @SerializedName("space_privacy")
    PolicyUnit privacy;

    @SerializedName("space_terms")
    PolicyUnit terms;

}
