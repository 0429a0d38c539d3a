/*
 * Bridges code that needs an Activity with an Observable. start registers a callback under a
 * random launch token and then launches this activity with that token. onCreate looks up the
 * token, removes its callback and hands the new instance to the waiting subscriber. The static
 * lock guards the token-to-callback map, which both the subscribing thread and the main thread
 * touch. finish closes the activity after a delay and also removes its task.
 */
package com.mellarel.security.mobileaccess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

public class FidoHostActivity extends Activity {

    private static final Object mLock = new Object();
    /**
     * Each entry lives from subscription until the matching onCreate removes it.
     */
    private static final Map<String, Runnable1<FidoHostActivity>> mActivityHooks = new HashMap<>();

    static Observable<FidoHostActivity> start(final Context context) {
        return Observable.unsafeCreate(new Observable.OnSubscribe<FidoHostActivity>() {
            @Override
            public void call(final Subscriber<? super FidoHostActivity> subscriber) {
                // A fresh UUID per subscription keeps concurrent launches from picking up each
                // other's activity.
                final String launchToken = UUID.randomUUID().toString();

                synchronized (mLock) {
                    mActivityHooks.put(launchToken, new Runnable1<FidoHostActivity>() {
                        @Override
                        public void call(final FidoHostActivity fidoHostActivity) {
                            // After this, unsubscribing the downstream subscriber closes the
                            // activity with no delay, so cancelling the flow also dismisses the
                            // screen.
                            subscriber.add(new Subscription() {
                                boolean mIsUnsubscribed = false;

                                @Override
                                public boolean isUnsubscribed() {
                                    return mIsUnsubscribed;
                                }

                                @Override
                                public void unsubscribe() {
                                    mIsUnsubscribed = true;
                                    fidoHostActivity.finish(0);
                                }
                            });

                            // Emits exactly one activity and then completes, so downstream steps
                            // run once per launch.
                            subscriber.onNext(fidoHostActivity);
                            subscriber.onCompleted();
                        }
                    });
                }

                final Intent intent = new Intent(context, FidoHostActivity.class);
                intent.putExtra("launchToken", launchToken);
                // Needed because the context may not be an Activity, and starting an activity from
                // another kind of context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                //Start the host activity shortly afterwards on the main thread.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The hook is already in the map before this runs, so onCreate can find
                        // it; the launch happens on the main thread after 50 ms.
                        context.startActivity(intent);
                    }
                }, 50);
            }
        });
    }

    void finish(final long delay) {

        // Suppresses the transition animation so the closing activity does not visibly animate.
        overridePendingTransition(0, 0);

        // The timer emits once after delay milliseconds, for example 200 from the authenticators.
        // finishAndRemoveTask then closes the activity and removes its task as well.
        Observable
            .timer(delay, TimeUnit.MILLISECONDS)
            .first()
            .subscribe(new Action1<Long>() {
                @Override
                public void call(final Long ignored) {
                    finishAndRemoveTask();
                }
            });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ggl_activity_translucent);

        final String launchToken = getIntent().getStringExtra("launchToken");

        // An intent with no token, such as one not built by start, leaves the activity open with
        // no subscriber attached.
        if (launchToken != null) {
            final Runnable1<FidoHostActivity> hook;

            synchronized (mLock) {
                // Get and remove happen under one lock, so each token is used at most once; a
                // recreated activity with the same intent finds no hook and emits nothing.
                hook = mActivityHooks.get(launchToken);
                mActivityHooks.remove(launchToken);
            }

            if (hook != null) {
                hook.call(this);
            }
        }
    }
}
