/*
 * Entry activity for incoming links. It first asks Firebase Dynamic Links to resolve the launch
 * intent, and on success passes the link's typeId, id and category query parameters to
 * UserUtils.openDeepLink. The completion listener then falls back to the plain intent data URI
 * with the same parameters, or opens the splash screen and finishes when there is none. The
 * fallback is skipped only when the success listener has already set isFirebaseDynamicLink.
 */
package com.dalteza.fusionapplication.externalrequest;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.dalteza.fusionapplication.common.base.CbreActivity;
import com.dalteza.fusionapplication.utility.UserUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public class DeepLinkActivity extends CbreActivity {

    /**
     * Set only when Firebase returns link data; it stays false on failure or when the intent held
     * no dynamic link.
     */
    boolean isFirebaseDynamicLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The success and failure listeners are bound to this activity, so they are dropped when
        // it stops; the completion listener is not.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
            .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                @Override
                public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                    if (pendingDynamicLinkData != null) {
                        Uri deepLink = pendingDynamicLinkData.getLink();
                        if (deepLink != null) {
                            // parseTypeId turns a missing or non-numeric typeId into -1.
                            int typeId = NavigationHelper.parseTypeId(deepLink.getQueryParameter("typeId"));
                            String category = deepLink.getQueryParameter("category");
                            UserUtils.openDeepLink(typeId, deepLink.getQueryParameter("id"), category, DeepLinkActivity.this);
                        }
                        // Set even when the link URI is null, which also stops the plain-URI
                        // fallback from running.
                        isFirebaseDynamicLink = true;
                    }
                }
            }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // A failure is only logged; the completion listener then still runs with the
                    // flag false and tries the plain intent.
                    e.printStackTrace();
                }
            }).addOnCompleteListener(new OnCompleteListener<PendingDynamicLinkData>() {
                @Override
                public void onComplete(@NonNull Task<PendingDynamicLinkData> task) {
                    // Handles ordinary URI links and launches with no link at all.
                    if (!isFirebaseDynamicLink) {
                        Intent startIntent = getIntent();
                        // Splash opens when there is no intent or the intent carries no data URI.
                        if (startIntent != null) {
                            Uri deepLink = startIntent.getData();
                            if (deepLink != null) {
                                int typeId = NavigationHelper.parseTypeId(deepLink.getQueryParameter("typeId"));
                                String category = deepLink.getQueryParameter("category");
                                UserUtils.openDeepLink(typeId, deepLink.getQueryParameter("id"), category, DeepLinkActivity.this);
                            } else {
                                // openSplash starts a new, cleared task, and finish removes this
                                // activity.
                                new NavigationHelper(DeepLinkActivity.this).openSplash();
                                finish();
                            }
                        } else {
                            new NavigationHelper(DeepLinkActivity.this).openSplash();
                            finish();
                        }
                    }
                }
            });
    }
}
