/*
 * Stores broadcast notifications for mobile credentials, keeps them in step with cloud updates,
 * and registers a push token with the cloud for each credential. As a child of the updates service
 * it gets save, onAfterSave and onError callbacks. save writes one credential update's
 * notifications through the database handle the caller passes in and returns a Notification list,
 * which onAfterSave then publishes on the change stream. Reads, deletes and status changes open
 * their own database handle on each call, and load or save failures go out on a separate error
 * stream as NotificationUpdateError values.
 */
package com.mellarel.security.mobileaccess;

import android.os.Build;

import rx.subjects.PublishSubject;

import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

class NotificationService implements ChildUpdateServiceDelegate
{
    private static final Logger LOG = LoggerFactory.getLogger( NotificationService.class );

    private final NotificationManager mNotificationManager;
    private final DatabaseOpener mDatabaseOpener;
    private final MobileCredentialService mMobileCredentialService;
    private final CloudSessionFactory mCloudSessionFactory;
    private final String mNotificationChannelId;

    /**
     * A PublishSubject only reaches current subscribers, so a change published before someone
     * subscribes is lost to them; getNotificationUpdates puts the stored list in front of this
     * stream to cover that gap.
     */
    private final PublishSubject<Collection<Notification>> mChangeSubject = PublishSubject.create();
    /**
     * Receives load failures from loadNotifications and every error passed to onError, including
     * those caught inside save.
     */
    private final PublishSubject<NotificationUpdateError> mErrorSubject = PublishSubject.create();

    NotificationService( UpdatesService updatesService, MobileCredentialService credentialService,
                         final NotificationManager notificationManager, CloudSessionFactory cloudSessionFactory,
                         DatabaseOpener databaseOpener, String notificationChannelId )
    {
        mMobileCredentialService = credentialService;
        mNotificationManager = notificationManager;
        mCloudSessionFactory = cloudSessionFactory;
        mDatabaseOpener = databaseOpener;
        mNotificationChannelId = notificationChannelId;

        // Registration happens last, after every field is assigned, so the object is fully built
        // when the updates service first holds a reference to it.
        updatesService.addChildService( this );
    }

    /**
     * Collects the ids and removes every row in one database call. Nothing is published on the
     * change stream, so subscribers are not told about deletions. Database exceptions reach the
     * caller, unlike in loadNotifications.
     */
    private void deleteNotifications( List<Notification> notifications )
    {
        Long[] notificationIds = new Long[notifications.size()];
        for (int i = 0; i < notifications.size(); i++)
        {
            notificationIds[i] = notifications.get(i).getId();
        }

        try ( Database db = mDatabaseOpener.openDatabase() )
        {
            db.deleteNotifications( notificationIds );
        }
    }

    void deleteNotification( Notification notification )
    {
        deleteNotifications(Collections.singletonList( notification ));
    }

    Observable<NotificationUpdateError> getNotificationUpdateErrors()
    {
        return mErrorSubject;
    }

    /**
     * Observable.just evaluates loadNotifications when this method is called, not when someone
     * subscribes, so the first emission is a snapshot from call time. If nothing is stored,
     * subscribers get only later changes.
     */
    Observable<Collection<Notification>> getNotificationUpdates()
    {
        if (!loadNotifications().isEmpty())
        {
            return Observable.merge( Observable.just( loadNotifications() ), mChangeSubject );
        }
        return mChangeSubject;
    }

    @Override
    public ChildServiceType getServiceType()
    {
        return ChildServiceType.NOTIFICATIONS;
    }

    /**
     * On Android O and later, when a channel id is set, both the app-wide switch and that channel
     * must be enabled. Otherwise only the app-wide switch is checked.
     */
    boolean isNotificationsEnabled()
    {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationChannelId != null ) {
            return mNotificationManager.areNotificationsEnabled() && mNotificationManager.isNotificationChannelEnabled(mNotificationChannelId);
        }

        return mNotificationManager.areNotificationsEnabled();
    }

    /**
     * Joins each stored row with the credential looked up by its credentialId. On any failure it
     * logs, publishes Unexpected on the error stream and returns the rows built so far instead of
     * throwing, so the result may be partial or empty.
     */
    Collection<Notification> loadNotifications()
    {
        List<Notification> notifications = new ArrayList<>();

        try ( Database db = mDatabaseOpener.openDatabase() )
        {
            for (Database.BroadcastNotification notification : db.getNotifications())
            {
                MobileCredential credential = mMobileCredentialService.getMobileCredential( notification.credentialId );
                notifications.add( new Notification(credential, notification) );
            }
        }
        catch (Exception e)
        {
            LOG.warn( "Failed to load notifications from the database", e );
            mErrorSubject.onNext( new NotificationUpdateError.Unexpected( e ) );
        }

        return notifications;
    }

    /**
     * The database write comes first. If it throws, the exception reaches the caller and nothing
     * is published. On success, subscribers get a single-item list holding a copy with status
     * READ.
     */
    void markNotificationAsRead( Notification notification )
    {
        NotificationStatus newStatus;
        try ( Database db = mDatabaseOpener.openDatabase() )
        {
            newStatus = NotificationStatus.READ;
            db.setNotificationStatus( notification.getId(), newStatus );
        }

        Notification alteredNotification = new Notification( notification, newStatus );
        mChangeSubject.onNext( Collections.singletonList(alteredNotification) );
    }

    @Override
    public void onSharedCredentialsRevoked( Collection<RevokedSharedCredential> sharedCredentials )
    {
        // Do nothing
    }

    /**
     * data is the List that save returned for the same credential, hence the unchecked cast. An
     * empty list, from an empty update or an early save failure, publishes nothing.
     */
    @Override
    public void onAfterSave( MobileCredential credential, Object data )
    {
        @SuppressWarnings( "unchecked" )
        List<Notification> notifications = (List<Notification>) data;

        if ( !notifications.isEmpty() )
        {
            mChangeSubject.onNext( notifications );
        }
    }

    /**
     * Maps errors onto the notification error types. A NotificationUpdateError passes through
     * unchanged, a cloud MobileCredentialNotFound becomes the update-error form carrying this
     * credential's id, and anything else is wrapped as Unexpected.
     */
    @Override
    public void onError( MobileCredential credential, Throwable error )
    {
        NotificationUpdateError e;
        if (error instanceof NotificationUpdateError)
        {
            e = (NotificationUpdateError)error;
        }
        else if (error instanceof CloudNetworkConnectionError.MobileCredentialNotFound)
        {
            e = new NotificationUpdateError.MobileCredentialNotFound( credential.getId() );
        }
        else
        {
            e = new NotificationUpdateError.Unexpected( error );
        }

        mErrorSubject.onNext( e );
    }

    /**
     * Turns each incoming NotificationUpdate into an UNREAD row linked to the base64-decoded
     * credential id. If an insert fails partway, rows added before it stay in the returned list,
     * so onAfterSave still publishes them, and the error is reported through onError rather than
     * thrown.
     */
    @Override
    public Object save( Database db, MobileCredential credential, MobileCredentialUpdate update )
    {
        if ( update.notifications.isEmpty() )
        {
            return new ArrayList<>();
        }

        List<Notification> notifications = new ArrayList<>();
        try
        {
            for (NotificationUpdate notification : update.notifications)
            {
                Database.BroadcastNotification localNotification = new Database.BroadcastNotification(
                        0L,
                        Util.decodeBase64( credential.getId() ),
                        notification.title,
                        notification.body,
                        notification.occurrenceTime,
                        NotificationStatus.UNREAD
                );

                // The row returned by addNotification replaces the local one, so the Notification
                // is built from what the database handed back rather than from the 0L id passed
                // in.
                localNotification = db.addNotification(localNotification);

                notifications.add(new Notification(credential, localNotification));
            }
        }
        catch (Exception e)
        {
            LOG.error( "Error adding notification to the database", e );
            onError( credential, e );
        }

        return notifications;
    }

    /**
     * No explicit list means every active credential.
     */
    Observable<MobileCredential> sendNotificationToken( String firebaseToken )
    {
        return sendNotificationToken( firebaseToken, null );
    }

    /**
     * Runs one request per credential: create a cloud session, then post the token.
     * NotificationsUnavailable, MobileCredentialNotFound and AuthenticationCancelled are dropped
     * for that credential only. Any other error resubscribes, which creates a new session and
     * posts again, up to 5 more times. An empty credential list completes at once without encoding
     * the token.
     */
    Observable<MobileCredential> sendNotificationToken( String firebaseToken, List<MobileCredential> mobileCredentials )
    {
        Collection<MobileCredential> credentials = mobileCredentials;
        if ( mobileCredentials == null )
        {
            credentials = mMobileCredentialService.getMobileCredentials( MobileCredentialFilter.ACTIVE_ONLY );
        }

        if ( credentials.isEmpty() )
        {
            return Observable.empty();
        }

        // Encoded once and shared by every credential's request.
        final String wrappedNotificationToken = mNotificationManager.encodeFirebaseToken( firebaseToken );

        // Send the notification token for each mobile credential
        List<Observable<MobileCredential>> tokenRequests = new ArrayList<>();
        for ( final MobileCredential credential : credentials )
        {
            tokenRequests.add(mCloudSessionFactory.create( credential )
                    .flatMap( new Func1<CloudSession, Observable<MobileCredential>>()
                    {
                        @Override
                        public Observable<MobileCredential> call( CloudSession cloudSession )
                        {
                            return sendNotificationToken( cloudSession, wrappedNotificationToken );
                        }
                    }).onErrorResumeNext( new Func1<Throwable, Observable<MobileCredential>>()
                    {
                        @Override
                        public Observable<MobileCredential> call( Throwable throwable )
                        {
                            // These errors are ignored for this credential; any other error is passed on
                            if ( throwable instanceof CloudNetworkConnectionError.NotificationsUnavailable
                                    || throwable instanceof CloudNetworkConnectionError.MobileCredentialNotFound
                                    || throwable instanceof CloudNetworkConnectionError.AuthenticationCancelled
                            ) {
                                return Observable.empty();
                            }

                            return Observable.error( throwable );
                        }
                    } ).retry(5)
            );
        }

        // mergeDelayError lets one credential's failure leave the others running. Successful
        // credentials are emitted as they finish, and errors are delivered only after all requests
        // have ended.
        return Observable.mergeDelayError( tokenRequests ); // the caller should handle errors
    }

    /**
     * A missing notificationToken link becomes NotificationsUnavailable, which the caller's
     * onErrorResumeNext drops for that credential.
     */
    private Observable<MobileCredential> sendNotificationToken( CloudSession cloudSession, String notificationToken )
    {
        Link notificationTokenLink = cloudSession.getEntrypoint().notificationToken;
        if ( notificationTokenLink == null )
        {
            return Observable.error( new CloudNetworkConnectionError.NotificationsUnavailable() );
        }

        JSONObject body;
        try
        {
            body = new JSONObject().put("token", notificationToken);
        }
        catch (JSONException e)
        {
            // JSONObject.put fails only for a null key, and the key here is a constant, so this
            // path is treated as fatal rather than as a request error.
            throw new FatalError( "Couldn't build notificationToken JSONObject", e );
        }

        return sendNotificationTokenInternal( cloudSession, notificationTokenLink.href, body );
    }

    /**
     * Maps the POST status. 204 emits the session's credential. 401 recreates the session and
     * repeats the same POST through this method, so each further 401 triggers another recreate.
     * 404 becomes MobileCredentialNotFound, and any other status becomes UnexpectedStatusCode,
     * which the caller's retry(5) resubmits.
     */
    private Observable<MobileCredential> sendNotificationTokenInternal( final CloudSession cloudSession,
                                                                       final URI updateTokenHref,
                                                                       final JSONObject notificationTokenJson )
    {
        return cloudSession.post(updateTokenHref, notificationTokenJson).flatMap( new Func1<JsonHttpResponse, Observable<MobileCredential>>()
        {
            @Override
            public Observable<MobileCredential> call( JsonHttpResponse response )
            {
                switch ( response.getStatusCode() )
                {
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        return Observable.just( cloudSession.getMobileCredential() );

                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        return cloudSession.recreate()
                                .flatMap(new Func1<CloudSession, Observable<MobileCredential>>()
                                {
                                    @Override
                                    public Observable<MobileCredential> call( CloudSession session )
                                    {
                                        return sendNotificationTokenInternal( session, updateTokenHref, notificationTokenJson );
                                    }
                                });

                    case HttpURLConnection.HTTP_NOT_FOUND:
                        return Observable.error( new CloudNetworkConnectionError.MobileCredentialNotFound() );

                    default:
                        return Observable.error( new CloudNetworkConnectionError.UnexpectedStatusCode( response.getStatusCode() ) );
                }
            }
        });
    }
}
