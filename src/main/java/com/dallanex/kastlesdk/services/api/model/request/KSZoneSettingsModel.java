/*
 * Request data that pairs one zone id with its favourite flag; a new instance holds zone 0 and
 * favourite false until both setters run.
 */
package com.dallanex.kastlesdk.services.api.model.request;

/**
 * A zone to mark as favourite or not.
 */
public class KSZoneSettingsModel {
    private int zoneId;
    private boolean favorite;

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
