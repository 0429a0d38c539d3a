package app.di;

import android.content.Context;

import com.dalteza.fusionapplication.data.model.BuildingDataModel;

import dagger.internal.c_2;
import dagger.internal.e_2;

public final class BuildingDataFactory implements c_2<BuildingDataModel>
{
  /**
   * Calls provideBuildingData with the context and returns the model through e_2.d.
   */
  public static BuildingDataModel provideBuildingData( AppModule instance, Context context )
  {
    return e_2.d( instance.provideBuildingData( context ) );
  }
}
