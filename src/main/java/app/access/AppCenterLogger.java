package app.access;

import android.app.Application;
import android.util.Pair;

import com.allegion.accesssdk.enums.AlSdkEnvironment;

import analytics.AppCenterAnalyticsConfig;

import telemetry.Telemetry;
import telemetry.TelemetryFactory;

/**
 * Reports SDK events to App Center analytics.
 */
public class AppCenterLogger implements EventReporter {

  private Telemetry analytics;

  AppCenterLogger(Application application) {
    analytics = TelemetryFactory.create(new AppCenterAnalyticsConfig(application,
        AlSdkEnvironment.getCurrent().getAppCenterAppId(),
        AlSdkEnvironment.getCurrent().getTrackCrashes()));

    // Analytics and crash reporting are set up before the first event below is reported.
    analytics.initAnalytics();
    analytics.initCrashes();
    analytics.events();
    // Every construction logs one initialisation event carrying the host app's package name.
    reportSuccess("SDK Configuration", "Initialize SDK", new Pair<>("App ID", application.getPackageName()));
  }

  @Override
  public void reportStart(String category, String action, Pair<String, String> properties) {
    analytics.events().logStart(category, action, properties);
  }

  @Override
  public void reportSuccess(String category, String action, Pair<String, String> properties) {
    analytics.events().logSuccess(category, action, properties);
  }

  @Override
  public void reportFailure(String category, String action, Pair<String, String> properties) {
    analytics.events().logFailure(category, action, properties);
  }
}
