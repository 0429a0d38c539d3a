// Stand-in for Firebase's instance-id result: the install's push token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
