package com.dalteza.fusionapplication.data.policy;

/**
 * A policy that belongs to one vendor; Policies.findVendorPolicy picks it by vendorId.
 */
public class VendorPolicy extends Policy {
    public final String vendorId;

    public VendorPolicy(String id, String link, boolean isMandatory, boolean isEnforced, String status, String title, String vendorId) {
        super(id, link, isMandatory, isEnforced, status, title);
        this.vendorId = vendorId;
    }
}
