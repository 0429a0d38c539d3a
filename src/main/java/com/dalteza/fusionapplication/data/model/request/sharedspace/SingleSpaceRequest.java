package com.dalteza.fusionapplication.data.model.request.sharedspace;

/**
 * getSpaces for one space, by its id.
 */
public class SingleSpaceRequest {
    public String spaceId;

    public SingleSpaceRequest(String spaceId) {
        this.spaceId = spaceId;
    }
}
