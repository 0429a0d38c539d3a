/*
 * Fetches a space's availability for one month through SharedSpaceRepository and turns it into
 * view calls: loadMonth sends day decorators, and loadDay sends one day's items. Both store each
 * non-null response in one shared map under the same year-month key. A month fetched by either
 * method can then serve the other without a new request, once the caller sees isCached return
 * true. Every render and error path first checks the view, which setView may leave unset, so a
 * response that arrives without a view is cached and then dropped.
 */
package com.dalteza.fusionapplication.feature.sharedspace.calendar;

import com.dalteza.fusionapplication.common.base.BaseInteractor;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.model.request.sharedspace.SpaceAvailabilityRequest;
import com.dalteza.fusionapplication.data.model.response.DateFormats;
import com.dalteza.fusionapplication.data.model.response.sharedspace.SpaceAvailabilityResponse;
import com.dalteza.fusionapplication.data.repository.SharedSpaceRepository;

import com.dalteza.fusionapplication.data.model.ErrorResponse;

import java.util.HashMap;
import java.util.List;

/**
 * Loads monthly space availability for the calendar and keeps
 * the responses in an in-memory cache keyed by year and month.
 */
class SpaceAvailabilityPresenter extends BaseInteractor {

   interface CalendarView {
      void showDecorators(HashMap<String, app.calendar.DayEventViewModel> dayCapacity);
      void showMonthError(String errorMessage);
      void showDayItems(int day, List<com.dalteza.fusionapplication.feature.sharedspace.calendar.SpaceAvailabilityItem> availableData);
      void showDayError(String errorMessage);
   };

   private SpaceAvailabilityPresenter.CalendarView view;

   private final SharedSpaceRepository repository;

   private final DateFormats dateFormats;

   // Responses already loaded, keyed by year and month.
   private final HashMap<String, SpaceAvailabilityResponse> cache;
   private final String spaceId;

   SpaceAvailabilityPresenter(
      SharedSpaceRepository repository,
      String spaceId,
      DateFormats dateFormats
   ) {
      this.repository = repository;
      this.spaceId = spaceId;
      this.cache = new HashMap<>();
      this.dateFormats = dateFormats;
   }

   /**
    * Joins the year digits and the month digits with no separator, so month 3 yields the year
    * followed by "3" and month 11 yields the year followed by "11".
    */
   private String cacheKey(int year, int month) {
      return String.valueOf(year) + month;
   }

   /**
    * Extracts the available items of one day from a monthly response
    * and passes them to the view.
    *
    * @param data  the monthly availability response.
    * @param day   the day to extract.
    */
   private void renderDay(SpaceAvailabilityResponse data, int day) {
      if (view == null)
         return;

      // A null response, such as a cache miss after isCached was passed as true, throws inside
      // this block, as does any failure reading the day. Both are logged and reported as a day
      // error instead of propagating.
      try {
         List<SpaceAvailabilityItem> availableSpaces = data.days.get(day).toAvailabilityItems(dateFormats);
         view.showDayItems(day, availableSpaces);
      } catch(Exception e) {
         timber.log.Timber.e(e);
         view.showDayError("Unexpected Calendar Error");
      }
   }

   /**
    * Passes the day decorators of a monthly response to the view.
    *
    * @param data  the monthly availability response.
    */
   private void renderMonth(SpaceAvailabilityResponse data) {
      if (view == null)
         return;

      if (data != null) {
         view.showDecorators(data.mapToDailyEventViewModels());
      } else {
         view.showMonthError("Unexpected Calendar Error");
      }
   }

   /**
    * isCached chooses between reading the map and making a fresh request; a successful fresh
    * request overwrites any month already cached under the same key.
    */
   void loadDay(boolean isCached, int year, int month, int day) {
      String key = cacheKey(year, month);
      if (isCached) {
         renderDay(cache.get(key), day);
      } else {
         SpaceAvailabilityRequest request = new SpaceAvailabilityRequest(spaceId, month, year);
         repository.getSpaceAvailability(request, new ResponseCallback<SpaceAvailabilityResponse>() {

            @Override
            public void onError(ErrorResponse result) {
               if (view != null)
                  view.showDayError(result.message);
            }

            @Override
            public void onSuccess(final SpaceAvailabilityResponse result) {
               // A null result is not cached but is still rendered, so renderDay reports it as a
               // day error.
               if (result != null)
                  cache.put(key, result);

               renderDay(result, day);
            }
         });
      }
   }

   void loadMonth(boolean isCached, int year, int month) {
      String key = cacheKey(year, month);
      if (isCached) {
         renderMonth(cache.get(key));
      } else {
         SpaceAvailabilityRequest request = new SpaceAvailabilityRequest(spaceId, month, year);
         repository.getSpaceAvailability(request, new ResponseCallback<SpaceAvailabilityResponse>() {
            @Override
            public void onError(ErrorResponse error) {
               if (view != null)
                  view.showMonthError(error.message);
            }

            @Override
            public void onSuccess(final SpaceAvailabilityResponse res) {
               // Cached before rendering so a later loadDay or loadMonth for this month can pass
               // isCached as true; a null result reaches renderMonth, which shows the month error.
               if (res != null)
                  cache.put(key, res);

               renderMonth(res);
            }
         });
      }
   }

   /**
    * Lets callers choose the isCached argument passed to loadDay and loadMonth.
    */
   boolean isCached(int year, int month) {
      return cache.containsKey(cacheKey(year, month));
   }

   void setView(CalendarView view) {
      this.view = view;
   }
}
