/*
 * Declares a service that reports its last update time, signals needed syncs, tracks child
 * delegates and exposes cloud connection error state.
 */
package com.mellarel.security.mobileaccess;

import java.util.Date;

import rx.Observable;

interface UpdatesService
{
    Date getLastUpdatedTime();

    Observable<Void> notifySyncRequired();

    void addChildService(ChildUpdateServiceDelegate childUpdateServiceDelegate);

    void removeChildService(ChildUpdateServiceDelegate childUpdateServiceDelegate);

    boolean hasCloudConnectionError();

    Observable<Boolean> cloudConnectionErrorStateChanged();
}
