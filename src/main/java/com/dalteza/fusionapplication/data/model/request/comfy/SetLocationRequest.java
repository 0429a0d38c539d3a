package com.dalteza.fusionapplication.data.model.request.comfy;

/**
 * comfy setLocation: the point picked on a floor plan of the target (tenant).
 */
public class SetLocationRequest {
    public String targetId;
    public int x;
    public int y;
    public String floorName;

    public SetLocationRequest(String targetId, int x, int y, String floorName) {
        this.targetId = targetId;
        this.x = x;
        this.y = y;
        this.floorName = floorName;
    }
}
