package app.di;

import com.dalteza.fusionapplication.common.base.SessionCache;
import com.dalteza.fusionapplication.data.model.response.DateFormats;

import dagger.internal.c_2;
import dagger.internal.e_2;

public final class DateFormatsFactory implements c_2<DateFormats>
{
  /**
   * Calls provideDateFormats with the given SessionCache and returns the formats through e_2.d.
   */
  public static DateFormats provideDateFormats( AppModule instance, SessionCache sessionCache )
  {
    return e_2.d( instance.provideDateFormats( sessionCache ) );
  }
}
