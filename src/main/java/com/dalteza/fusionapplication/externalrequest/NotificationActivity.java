/*
 * Opens when a push notification is tapped. getIntent copies the push data into string extras, and
 * onCreate hands its own launch intent to UserUtils.handleNotificationIntent.
 */
package com.dalteza.fusionapplication.externalrequest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalteza.fusionapplication.common.base.CbreActivity;
import com.dalteza.fusionapplication.utility.UserUtils;

import java.util.Map;

public class NotificationActivity extends CbreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserUtils.handleNotificationIntent(this , getIntent());
    }

    /**
     * Each map entry becomes a String extra under the same key; a null map gives an intent with no
     * extras.
     */
    public static Intent getIntent(Context context, Map<String, String> data) {

        Intent intent = new Intent(context, NotificationActivity.class);
        if (data != null) {
            for (String key : data.keySet()) {
                String value = data.get(key);
                intent.putExtra(key, value);
            }
        }
        return intent;
    }
}
