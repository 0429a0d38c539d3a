package com.dalteza.fusionapplication.data.model.request.comfy;

/**
 * comfy setUserLocationRequest: the user's point on a floor plan and their comfort report.
 */
public class SetUserLocationRequest extends SetLocationRequest {
    public String command;

    public SetUserLocationRequest(String targetId, int x, int y, String floorName, String command) {
        super(targetId, x, y, floorName);
        this.command = command;
    }
}
