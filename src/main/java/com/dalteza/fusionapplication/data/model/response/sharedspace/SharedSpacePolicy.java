package com.dalteza.fusionapplication.data.model.response.sharedspace;

import com.dalteza.fusionapplication.data.model.response.policy.PolicyUnit;

import dh.c_2;

import java.io.Serializable;

/**
 * Either unit may be absent. SharedSpace maps a null unit to a null policy.
 */
public class SharedSpacePolicy implements Serializable {

    @c_2("space_privacy")
    PolicyUnit privacy;

    @c_2("space_terms")
    PolicyUnit terms;

}
