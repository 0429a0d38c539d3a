package app.access;

import android.app.Application;
import android.util.Pair;

import com.allegion.accesssdk.enums.AlSdkEnvironment;

import analytics.AlAppCenterAnalyticsConfig;

import app.analytics.AnalyticsTracker;

/**
 * Reports SDK events to App Center analytics.
 */
public class AppCenterLogger implements EventReporter {

  private AnalyticsTracker analytics;

  AppCenterLogger(Application application) {
    analytics = AnalyticsTracker.Companion.create(new AlAppCenterAnalyticsConfig(application,
        AlSdkEnvironment.getCurrent().getAppCenterAppId(),
        AlSdkEnvironment.getCurrent().getTrackCrashes()));

    // Creating the tracker starts analytics (and crash reporting when asked), before the first
    // event below is reported.
    // Every construction logs one initialisation event carrying the host app's package name.
    reportSuccess("SDK Configuration", "Initialize SDK", new Pair<>("App ID", application.getPackageName()));
  }

  @Override
  public void reportStart(String category, String action, Pair properties) {
    analytics.track(category, action, properties);
  }

  @Override
  public void reportSuccess(String category, String action, Pair properties) {
    analytics.trackSuccess(category, action, properties);
  }

  @Override
  public void reportFailure(String category, String action, Pair properties) {
    analytics.trackFailure(category, action, properties);
  }
}
