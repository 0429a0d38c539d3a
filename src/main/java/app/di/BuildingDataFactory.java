/*
 * Supplies a BuildingDataModel by passing a Context, fetched from its provider on each get, to the
 * module's provideBuildingData method.
 */
package app.di;

import android.content.Context;

import com.dalteza.fusionapplication.data.model.BuildingDataModel;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

public final class BuildingDataFactory implements Factory<BuildingDataModel>
{
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public BuildingDataFactory(AppModule module, Provider<Context> contextProvider)
  {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * A null return from the module becomes a NullPointerException from Dagger's provides check, not
   * an injected null.
   */
  @Override
  public BuildingDataModel get()
  {
    return provideBuildingData(module, contextProvider.get());
  }


  /**
   * Calls provideBuildingData with the context and returns the model through Preconditions.checkNotNullFromProvides.
   */
  public static BuildingDataModel provideBuildingData( AppModule instance, Context context )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideBuildingData( context ) );
  }
}
