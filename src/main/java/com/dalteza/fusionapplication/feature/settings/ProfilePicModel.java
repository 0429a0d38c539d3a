package com.dalteza.fusionapplication.feature.settings;

/**
 * The avatar reply (get_avatar / update_avatar) as ApiResponseParser.parseProfilePic fills it:
 * status, message and the image URL.
 */
public class ProfilePicModel {

    public String status;
    public String message;
    public String image;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
