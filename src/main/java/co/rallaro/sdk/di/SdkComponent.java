/*
 * Lists what the SDK graph hands out, and the nested Factory that builds the graph from a Context.
 */
package co.rallaro.sdk.di;

import android.content.Context;

import co.rallaro.radar.model.Radar;
import co.rallaro.sdk.tasks.TasksScheduler;
import co.rallaro.telemetry.core.PxTelemetry;

public interface SdkComponent {
    Radar getRadar();

    Context getApplicationContext();

    PxTelemetry getTelemetry();

    TasksScheduler tasksScheduler();

    interface Factory {
        SdkComponent create(Context applicationContext);
    }
}
