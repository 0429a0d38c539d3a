/*
 * Turns incoming Firebase Cloud Messaging pushes into system notifications and hands new
 * registration tokens to the backend. onMessageReceived takes the title and text from the data
 * payload, or from the notification block when there is no data, and passes the data map to
 * sendNotification. sendNotification builds the notification through createNotification,
 * optionally records it in NotificationBadgeManager with a dismiss broadcast, and posts it with a
 * tap intent that opens NotificationActivity. Both messages and tokens also go to DallanexUtils
 * when the current building model flags the user as Dallanex-registered.
 */
package com.dalteza.fusionapplication.externalrequest;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.CbreApplication;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.model.BuildingDataModel;
import com.dalteza.fusionapplication.data.repository.NotificationsRepository;
import com.dalteza.fusionapplication.feature.dallanex.DallanexUtils;
import com.dalteza.fusionapplication.feature.menu.MenuModel;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.dalteza.fusionapplication.utility.UserUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

import com.dalteza.fusionapplication.data.model.ErrorResponse;

public class AppFirebaseMessagingService extends FirebaseMessagingService{

            @Override
        public void onMessageReceived(RemoteMessage remoteMessage) {

            // These defaults are kept only when the push has neither a data map nor a notification
            // block.
            String notificationTitle = "";
            String notificationBody = "";

            Map<String,String> messageData = remoteMessage.getData();
            RemoteMessage.Notification tokenNotification = remoteMessage.getNotification();

            // A non-empty data map wins even without "title" or "description" keys; Map.get then
            // yields null and the notification block is ignored.
            if(!messageData.isEmpty()){
                notificationTitle = messageData.get("title");
                notificationBody = messageData.get("description");
            }
            else if(tokenNotification != null){
                notificationTitle = remoteMessage.getNotification().getTitle();
                notificationBody = remoteMessage.getNotification().getBody();
            }

            // Badging is on only for the exact, case-sensitive text "true"; putting the literal
            // first keeps a missing key from throwing.
            boolean showBadge = "true".equals(messageData.get("showBadge"));
            sendNotification(messageData, showBadge, notificationTitle, notificationBody);

            // The whole data map is forwarded as its toString() text, and only for users flagged
            // as Dallanex-registered on the current building.
            BuildingDataModel buildingDataModel = ( (CbreApplication) getApplicationContext() ).getCbreConfig().getBuildingModel();
            if ( buildingDataModel != null && buildingDataModel.isDallanexRegisteredUser ) {
                DallanexUtils.handleMessage(messageData.toString());
            }
        }

        /**
         * Builds and posts one notification; when showBadge is set it also picks an id, resolves a
         * category key and records the id under that key before the content intent is attached.
         */
        private void sendNotification(Map<String, String> messageData, boolean showBadge, String title, String body) {

            // The building name is passed as the fallback title for pushes that carry no title.
            BuildingDataModel buildingData = UiUtils.getAppState(this).getBuildingModel();
            Intent notificationIntent = NotificationActivity.getIntent(this, messageData);
            // Tapping starts NotificationActivity in a new task and clears any existing activities
            // of that task.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            NotificationCompat.Builder notificationBuilder = createNotification(this, title, body, buildingData != null ? buildingData.buildingName : null);

            // this identifier will be used as a ID for notification and pendingIntent
            int notificationId = 0;

            // Without a badge every notification uses id 0, so each one replaces the previous
            // notification and reuses request code 0 for its PendingIntent.
            if (showBadge) {
                // Gives an id from 0 to 9999999; for example Math.random() of 0.12345678 gives
                // 1234567, so badged notifications normally stay separate.
                notificationId = (int) (Math.random() * 10000000);
                String typeId = messageData.get("typeId");
                String category = messageData.get("category");
                // A missing or non-numeric typeId becomes -1, and toCategoryKey(-1) returns null.
                int notificationType = NavigationHelper.parseTypeId(typeId);

                // determine the key/name for the notification category
                String categoryKey = null;

                // if the 'category' field has value, it is used as the category name
                if (StringUtils.hasText(category)) {
                    List<MenuModel> menuList = ((CbreApplication) getApplicationContext()).getCbreConfig().getMenuItems();

                    // make sure that the category is mapped to one of the modules in the menu
                    if (StringUtils.hasText(category) && StringUtils.hasItems(menuList)) {
                        for (MenuModel menuModel : menuList) {
                            // A menu item matches when its params.category equals the category
                            // ignoring case and its action equals the typeId's key; for example
                            // typeId "101" with category "Retail" matches action "latest_news"
                            // with params.category "retail".
                            if (
                                menuModel.params != null &&
                                category.equalsIgnoreCase(menuModel.params.category) &&
                                menuModel.action.equalsIgnoreCase(NavigationHelper.toCategoryKey(notificationType))
                            ) {
                                categoryKey = category;
                                break;
                            }
                        }
                    }
                }


                // Falls back to the typeId key when the category is absent or matched no menu
                // item; typeId "104" gives "noticeboard", while an unlisted typeId still leaves
                // the key null, so nothing is recorded.
                if (categoryKey == null && StringUtils.hasText(typeId)) {
                    categoryKey = NavigationHelper.toCategoryKey(notificationType);
                }

                if (categoryKey != null) {
                    NotificationBadgeManager.getInstance(this)
                        .addNotification(
                            categoryKey,
                            notificationId
                        );
                }

                // The dismiss intent shares the notification id, so clearing the notification can
                // remove that exact id from the badge store.
                PendingIntent dismissedPendingIntent = createOnDismissedIntent(categoryKey, notificationId);

                notificationBuilder
                    .setDeleteIntent(dismissedPendingIntent)
                    .setChannelId("badge notification channel");
            }

            // The request code equals the notification id, so each badged notification gets its
            // own one-shot tap intent.
            PendingIntent contentIntent = PendingIntent.getActivity(
                this, notificationId, notificationIntent, PendingIntent.FLAG_ONE_SHOT
            );

            notificationBuilder.setContentIntent(contentIntent);

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under an id that is already shown replaces that notification.
            notificationManager.notify(notificationId, notificationBuilder.build());
        }

        /**
         * Builds the base notification on the general channel; the title falls back to
         * defaultTitle, the notification auto-cancels on tap, and BigTextStyle lets a long body
         * expand.
         */
        public static NotificationCompat.Builder createNotification(Context context, String title, String body, String defaultTitle) {

            return new NotificationCompat.Builder(context, "General notification channel")
                .setSmallIcon(R.drawable.ic_launcher_notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(StringUtils.hasText(title) ? title : defaultTitle)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body));
        }

        @Override
        public void onNewToken(String token) {

            // The token is forwarded only for a logged-in user; otherwise this method does
            // nothing.
            if (UserUtils.isLoggedIn(((CbreApplication) getApplicationContext()).getCbreConfig())) {
                NotificationsRepository notificationsRepository = new NotificationsRepository();
                // Both callbacks are empty, so a failed upload is neither retried nor reported.
                notificationsRepository.setNotificationsKey(token, new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String data) {

                    }

                    @Override
                    public void onError(ErrorResponse error) {
                    }
                });

                // Uses the same building check as onMessageReceived before passing the token to
                // Dallanex.
                BuildingDataModel buildingDataModel = ( (CbreApplication) getApplicationContext() ).getCbreConfig().getBuildingModel();
                if ( buildingDataModel != null && buildingDataModel.isDallanexRegisteredUser ) {
                    DallanexUtils.handleNewToken(token);
                }
            }
        }

        /**
         * Request code is the notification id, so every badged notification gets its own broadcast
         * carrying its own category and id.
         */
        private PendingIntent createOnDismissedIntent(String category, int notificationId) {
            Intent intent = NotificationDismissedReceiver.getInstance(this, category, notificationId);

            return PendingIntent.getBroadcast(getApplicationContext(), notificationId, intent, 0);
        }

}
