package app.calendar;

import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Marks one calendar day with its free capacity (shared-space availability): a day with capacity
 * is decorated, one without is left plain.
 */
public class DayEventViewModel implements DayViewDecorator {

    private final int capacity;
    private final CalendarDay day;

    public DayEventViewModel(int capacity, CalendarDay day) {
        this.capacity = capacity;
        this.day = day;
    }

    public boolean isAvailable() {
        return capacity > 0;
    }

    public int getCapacity() {
        return capacity;
    }

    public CalendarDay getDay() {
        return day;
    }

    @Override
    public boolean shouldDecorate(CalendarDay calendarDay) {
        return day.equals(calendarDay);
    }

    @Override
    public void decorate(DayViewFacade view) {
        if (isAvailable()) view.addSpan(new ForegroundColorSpan(0xFF2E7D32));
    }
}
