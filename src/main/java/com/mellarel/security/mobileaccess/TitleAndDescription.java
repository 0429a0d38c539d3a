package com.mellarel.security.mobileaccess;

/**
 * The title and description of an authenticator prompt.
 */
class TitleAndDescription {
    /** Builds the texts for a reader or site name. */
    interface Provider {
        TitleAndDescription create(String name);
    }

    private final String mTitle;
    private final String mDescription;

    TitleAndDescription(String title, String description) {
        mTitle = title;
        mDescription = description;
    }

    String getTitle() {
        return mTitle;
    }

    String getDescription() {
        return mDescription;
    }
}
