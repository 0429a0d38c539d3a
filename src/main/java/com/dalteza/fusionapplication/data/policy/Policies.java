package com.dalteza.fusionapplication.data.policy;

import com.dalteza.fusionapplication.utility.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * stores the policies: one {@link #termsPolicy} for terms, one {@link #privacyPolicy} for privacy,
 * one {@link #generalVendorPolicy} for vendors in general and the per-vendor policies in
 * {@link Policies#vendorPolicies}.
 */
public class Policies implements Serializable {
    public Policy termsPolicy, privacyPolicy, generalVendorPolicy;

    public List<VendorPolicy> vendorPolicies;

    public Policies(Policy termsPolicy, Policy privacyPolicy, Policy generalVendorPolicy, List<VendorPolicy> vendorPolicies) {
        this.termsPolicy = termsPolicy;
        this.privacyPolicy = privacyPolicy;
        this.generalVendorPolicy = generalVendorPolicy;
        this.vendorPolicies = vendorPolicies;
    }

    /**
     * checks that all vendor policies are accepted
     *
     * @return true if all vendor policies are accepted, false otherwise
     */
    public boolean areAllVendorPoliciesAccepted() {
        // With no vendor policies this returns true. generalVendorPolicy is not checked here,
        // although setAllVendorPoliciesAccepted does update it.
        if (hasVendorPolicies()) {
            for (Policy policy : vendorPolicies)
                if (!policy.isAccepted())
                    return false;
        }
        return true;
    }

    /**
     * Sets every vendor policy, and generalVendorPolicy when present, to the same value.
     */
    public void setAllVendorPoliciesAccepted(boolean isAccepted) {
        if (hasVendorPolicies()) {
            for (Policy policy : vendorPolicies)
                policy.setAccepted(isAccepted);
        }
        if (generalVendorPolicy != null)
            generalVendorPolicy.setAccepted(isAccepted);
    }

    /**
     * tries to find the corresponding policy provided a [vendorId]
     *
     * @return the found {@link Policy} if found, if not, then the {@link #generalVendorPolicy}
     */
    public Policy findVendorPolicy(String vendorId) {
        if (hasVendorPolicies()) {
            for (VendorPolicy policy : vendorPolicies) {
                // The first match by vendorId wins, so later entries with the same id are never
                // returned.
                if (policy.vendorId.equals(vendorId)) {
                    return policy;
                }
            }
        }
        // May be null if no general vendor policy was given.
        return generalVendorPolicy;
    }

    public boolean hasVendorPolicies() {
        return StringUtils.isNotEmpty(vendorPolicies);
    }

    /**
     * counts how many vendor policies have been accepted
     *
     * @return number of vendor policies accepted
     */
    public int countAcceptedVendorPolicies() {
        // Counts only entries in vendorPolicies; generalVendorPolicy is not included.
        int counter = 0;
        if (hasVendorPolicies()) {
            for (Policy policy : vendorPolicies) {
                if (policy.isAccepted()) counter++;
            }
        }
        return counter;
    }

    public int getVendorPolicyCount() {
        if (hasVendorPolicies()) {
            return vendorPolicies.size();
        }
        return 0;
    }


}
