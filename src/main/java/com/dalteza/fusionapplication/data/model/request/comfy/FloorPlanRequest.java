package com.dalteza.fusionapplication.data.model.request.comfy;

/**
 * getFloorplan: the floor plans of the user's tenancy.
 */
public class FloorPlanRequest {
    public String tenantId;

    public FloorPlanRequest(String tenantId) {
        this.tenantId = tenantId;
    }
}
