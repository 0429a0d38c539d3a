// Stand-in for Firebase's instance-id client: answers with the same token as FirebaseMessaging.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseInstanceId {
    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        return new FirebaseInstanceId(app);
    }

    public Task<InstanceIdResult> getInstanceId() {
        return FirebaseMessaging.getInstance().getToken().continueWith(task -> {
            String token = task.getResult();
            return new InstanceIdResult() {
                // getId gives the FirebaseApp's name in this stub, unlike Firebase, where it is
                // the install's own instance ID.
                @Override public String getId() { return app.getName(); }
                @Override public String getToken() { return token; }
            };
        });
    }
}
