/*
 * Builds the geofence objects for the receiver, the worker and callers of getManager, all from one
 * GeoFenceModule and Context. The database and the manager are each created lazily, once per
 * instance, under the instance lock. Every injection otherwise makes a new repository and handler
 * over the shared database.
 */
package geofence;

import android.content.Context;
import app.geofence.GeofenceIntentHandler;
import app.geofence2.GeoFencesManagerImpl;
import co.rallaro.geofence.GeoFencesManager;
import co.rallaro.geofence.core.GeoFenceWorker;
import co.rallaro.geofence.data.GeoFenceDatabase;
import co.rallaro.geofence.receiver.GeoFenceTransitionsBroadcastReceiver;
import androidx.work.multiprocess.RemoteWorkManager;
import dagger.internal.Preconditions;
import geofencing.GeoFenceHandler;
import repository.GeoFenceRepository;

/**
 * The GeoFenceComponent graph, written by hand in the shape Dagger generates: one database and
 * one manager per component.
 */
public final class GeofenceClientFactory implements GeoFenceComponent {
  private final GeoFenceModule geoFenceModule;
  private final Context context;
  private volatile GeoFenceDatabase database;
  private volatile GeoFencesManager manager;

  private GeofenceClientFactory(GeoFenceModule geoFenceModule, Context context) {
    this.geoFenceModule = geoFenceModule;
    this.context = context;
  }

  public static GeoFenceComponent.Factory factory() {
    // Each call of the returned factory makes a new component with its own database and manager; a
    // null context fails at this point.
    return context -> new GeofenceClientFactory(new GeoFenceModule(), Preconditions.checkNotNull(context));
  }

  /**
   * getManager calls this while already holding the same monitor, which Java allows, so the
   * database is built once even if both run at the same time.
   */
  private synchronized GeoFenceDatabase database() {
    if (database == null) {
      database = geoFenceModule.provideDatabase(context);
    }
    return database;
  }

  private GeoFenceRepository geoFenceRepository() {
    return new GeoFenceRepository(geoFenceModule.provideDao(database()));
  }

  @Override
  public void injectReceiver(GeoFenceTransitionsBroadcastReceiver receiver) {
    // The receiver's handler is given the one shared manager instead of a fresh one.
    receiver.setGeoFenceBroadcastHandler(new GeofenceIntentHandler(getManager()));
  }

  @Override
  public void injectWorker(GeoFenceWorker geoFenceWorker) {
    geoFenceWorker.setGeoFenceRepository(geoFenceRepository());
    geoFenceWorker.setGeoFenceHandler(new GeoFenceHandler(context));
    geoFenceWorker.setScope(geoFenceModule.provideConfig());
  }

  @Override
  public GeoFencesManager getManager() {
    synchronized (this) {
      if (manager == null) {
        manager = new GeoFencesManagerImpl(geoFenceModule.provideConfig(), geoFenceRepository(),
            RemoteWorkManager.getInstance(context));
      }
      return manager;
    }
  }
}
