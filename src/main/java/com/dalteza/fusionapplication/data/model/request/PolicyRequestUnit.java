package com.dalteza.fusionapplication.data.model.request;

import com.dalteza.fusionapplication.data.policy.Policy;

/**
 * One entry of setPolicyAcceptance: the policy's id and whether it was accepted or refused.
 */
public class PolicyRequestUnit {
    public String id;
    public String selection;

    public PolicyRequestUnit(Policy policy) {
        this.id = policy.id;
        this.selection = policy.getAcceptanceStatus();
    }
}
