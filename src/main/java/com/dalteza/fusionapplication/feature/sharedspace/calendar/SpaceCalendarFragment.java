/*
 * Shows one shared space's month calendar and the free time blocks of the selected day, and hands
 * a tapped block to the booking screen. onCreate subscribes to the view model's LiveData, and
 * onViewCreated sets up the calendar and requests the month and day of the initial selection.
 * Month changes and date taps go to the view model, and results return through the observers,
 * which update loading state, day decorators, the block list or the no-availability messages.
 * selectedDay ties these together: listeners set it, and the observers use it to drop results for
 * other days and to leave the chosen day undecorated.
 */
package com.dalteza.fusionapplication.feature.sharedspace.calendar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.customview.CbreToolbar;
import com.dalteza.fusionapplication.customview.CustomTextView;
import com.dalteza.fusionapplication.customview.InfoLabelView;
import com.dalteza.fusionapplication.customview.SpacingItemDecoration;
import com.dalteza.fusionapplication.data.model.BuildingDataModel;
import com.dalteza.fusionapplication.data.model.response.DateFormats;
import com.dalteza.fusionapplication.data.repository.SharedSpaceRepository;
import com.dalteza.fusionapplication.feature.sharedspace.book.BookSpaceFragment;
import com.dalteza.fusionapplication.feature.sharedspace.model.FormInputModel;
import com.dalteza.fusionapplication.utility.DateTimeUtil;
import com.dalteza.fusionapplication.utility.FragmentUtil;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;

import app.calendar.DayEventViewModel;
import java.time.LocalDate;
import java.time.ZoneId;

public class SpaceCalendarFragment extends Hilt_SpaceCalendarFragment {

    private String spaceId;
    private String screenTitle;
    private MaterialCalendarView calendarView;
    /**
     * Only defaulted to today when null, so a day chosen before the view was recreated is kept.
     */
    private CalendarDay selectedDay;
    private AvailabilityAdapter adapter;
    private RecyclerView spaceAvailabilityList;
    private CustomTextView availabilityHeader;
    private CustomTextView noAvailabilityText;
    private InfoLabelView unavailableWarning;
    private SpaceCalendarViewModel viewModel;
    private int daysInAdvance;
    /**
     * Latest capacity map from the view model, keyed by strings compared against
     * CalendarDay.toString(); kept so decorators can be rebuilt whenever the selection changes.
     */
    private Map<String, DayEventViewModel> dayDecorators;
    /**
     * Set in onViewCreated; showNoAvailabilityText reads it, so that path depends on the view
     * having been set up first.
     */
    LocalDate timeZonedToday;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects the arguments stored by newInstance under these same keys.
        Bundle args = getArguments();
        this.spaceId = args.getString("space_id_key");
        this.screenTitle = args.getString("screen_title");
        this.daysInAdvance = args.getInt("SPACE_DAYS_IN_ADVANCE_KEY");
        DateFormats dateFormats = cbreConfig.getBuildingData().dateFormats;

        viewModel = new ViewModelProvider(this).get(SpaceCalendarViewModel.class);
        viewModel.loadAvailability(new SharedSpaceRepository(), spaceId, dateFormats);
        // Showing is immediate; hiding is posted 250 ms later on the fragment's view and is
        // skipped when no view exists.
        viewModel.isLoading.observe(this, (isLoading) -> {
            if (isLoading) {
                showLoading();
            } else {
                View view = getView();
                if (view != null )
                    view.postDelayed(this::hideLoading, 250);
            }
        });
        // The pair holds a day of month and that day's items; showAvailabilityList uses the day to
        // drop stale results.
        viewModel.availabilityResult.observe(this, this::handleAvailabilityData);
        viewModel.availableSpaces.observe(this, this::showCalendarCapacity);
        viewModel.errorMessage.observe(this, this::showError);
    }

    /**
     * When StringUtils.isNotEmpty rejects the list, showNoAvailabilityText picks between the plain
     * no-availability text and the booking-window warning.
     */
    private void handleAvailabilityData(Pair<Integer, List<SpaceAvailabilityItem>> availabilityPair) {
        if (StringUtils.isNotEmpty(availabilityPair.getSecond()))
            showAvailabilityList(availabilityPair.getFirst(), availabilityPair.getSecond());
        else
            showNoAvailabilityText();
    }

    private void navigateToBookSpaceScreen(FormInputModel formInputModel) {
        // If a booking screen is already in the fragment hierarchy, the form input is delivered to
        // it as an activity result with request code 533 and RESULT_OK, and this screen backs out;
        // otherwise a new booking screen is opened with the input.
        BookSpaceFragment bookSpaceFragment = FragmentUtil.findFragment(BookSpaceFragment.class, this);
        if (bookSpaceFragment == null) {
            BookSpaceFragment.newInstance(spaceId, screenTitle, formInputModel, null).display(getActivity());
        } else {
            Intent intent = new Intent();
            intent.putExtra("FORM_INPUT_DATA_KEY", formInputModel);
            bookSpaceFragment.onActivityResult(533, Activity.RESULT_OK, intent);
            onBackPressed();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_space_calendar, container, false);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (cbreToolbar != null) {
            cbreToolbar.setTitle(screenTitle);
            cbreToolbar.refresh();
        }
        calendarView = view.findViewById(R.id.calendar_view);
        calendarView.setWeekDayFormatter(new com.prolificinteractive.materialcalendarview.format.CalendarWeekDayFormatter());
        // The calendar's month is zero-based while the view model takes one-based months, hence
        // the +1; for example, the widget's month 2 becomes 3.
        calendarView.setOnMonthChangedListener((widget, date) -> UiUtils.runWithContext(getContext(), () -> viewModel.onTimeSelected(date.getYear(), date.getMonth() + 1)));
        // Deselection events are ignored. A selection updates selectedDay before decorators are
        // rebuilt, so the newly chosen day loses its capacity decorator and the previously chosen
        // day regains it.
        calendarView.setOnDateChangedListener((widget, date, selected) -> {
            if (selected) {
                UiUtils.runWithContext(getContext(), () -> {
                    selectedDay = date;
                    viewModel.onDateSelected(date);
                    updateDecorators();
                });
            }
        });

        // Default to current month.
        BuildingDataModel buildingDataModel = cbreConfig.getBuildingData();
        // Today is taken in the building's time zone. If that zone cannot be parsed, the error is
        // logged and LocalDate.now() is used instead.
        try {
            ZoneId buildingTimeZone = ZoneId.of(buildingDataModel.buildingTimeZone);
            timeZonedToday = LocalDate.now(buildingTimeZone);
        } catch(Exception e) {
            timber.log.Timber.e(e);
            timeZonedToday = LocalDate.now();
        }
        // LocalDate months run from 1 and CalendarDay months here run from 0, so the month value
        // is reduced by one.
        CalendarDay today = CalendarDay.from(timeZonedToday.getYear(), timeZonedToday.getMonthValue() - 1, timeZonedToday.getDayOfMonth());
        if (selectedDay == null)
            selectedDay = today;

        calendarView.setSelectedDate(selectedDay);
        calendarView.setCurrentDate(selectedDay);

        // Days before the building-zone today cannot be selected.
        calendarView.state()
                .edit()
                .setMinimumDate(today)
                .commit();

        calendarView.setSelectionColor(cbreConfig.getStyle().accentColor);
        calendarView.setWeekDayTextAppearance(R.style.CalendarDayTextAppearance_WeekDay);
        calendarView.setHeaderTextAppearance(R.style.CalendarDayTextAppearance);

        spaceAvailabilityList = (RecyclerView) view.findViewById(R.id.space_availability_list);
        spaceAvailabilityList.addItemDecoration(new SpacingItemDecoration((int) requireContext().getResources().getDimension(R.dimen.list_space_condensed)));
        availabilityHeader = view.findViewById(R.id.availabilityHeader);
        noAvailabilityText = view.findViewById(R.id.no_availability_text);
        unavailableWarning = view.findViewById(R.id.unavailableWarning);

        // Init data.
        UiUtils.runWithContext(getContext(), () -> {
            // The month request is issued before the day request, and both use the restored or
            // default selection.
            viewModel.onTimeSelected(selectedDay.getYear(), selectedDay.getMonth() + 1);
            viewModel.onDateSelected(selectedDay);
        });
    }

    private void showAvailabilityList(int availableSpaces, List<SpaceAvailabilityItem> availableData) {
        // Runs 125 ms later and only if the views exist and the selected day of month still equals
        // the pair's day; a result for day 12 that arrives after the user picked day 15 is
        // dropped. Only the day of month is compared.
        calendarView.postDelayed(() -> {
            if (spaceAvailabilityList != null && noAvailabilityText != null
                    && selectedDay != null && selectedDay.getDay() == availableSpaces) {
                spaceAvailabilityList.setVisibility(View.VISIBLE);
                noAvailabilityText.setVisibility(View.GONE);
                unavailableWarning.setVisibility(View.GONE);
                availabilityHeader.setVisibility(View.VISIBLE);
                // The adapter and its click listener are created once; later results reuse it,
                // reattaching it if the list holds a different adapter, and then replace its
                // items.
                if (null == adapter) {
                    adapter = new AvailabilityAdapter(availableData);
                    spaceAvailabilityList.setAdapter(adapter);
                    adapter.setClickListener(availableBlock -> {
                        // Combines the calendar's current selection with the tapped block; a null
                        // form input means no navigation happens.
                        FormInputModel formInputModel = viewModel.buildFormInput(calendarView.getSelectedDate(), availableBlock);
                        if (formInputModel != null) {
                            navigateToBookSpaceScreen(formInputModel);
                        }
                    });
                } else {
                    if (spaceAvailabilityList.getAdapter() != adapter)
                        spaceAvailabilityList.setAdapter(adapter);
                    adapter.setItems(availableData);
                    adapter.notifyDataSetChanged();
                }
            }
        }, 125);
    }

    private void showCalendarCapacity(Map<String, DayEventViewModel> dayCapacity) {
        this.dayDecorators = dayCapacity;
        updateDecorators();
    }

    private void showNoAvailabilityText() {
        if (spaceAvailabilityList != null && noAvailabilityText != null && selectedDay != null) {
            // The booking window ends daysInAdvance days after the building-zone today. With
            // daysInAdvance 30, a day 31 days ahead is after the deadline and shows the warning
            // with the window's start and end, while a day exactly 30 days ahead shows the plain
            // no-availability text.
            LocalDate futureDeadline = timeZonedToday.plusDays(daysInAdvance);
            if (LocalDate.of(selectedDay.getYear(), selectedDay.getMonth() + 1, selectedDay.getDay()).isAfter(futureDeadline)) {
                String unAvailableWarningMsg = getStringFromResourceWrapper(R.string.space_unavailable_message, daysInAdvance, DateTimeUtil.formatDate(toDate(timeZonedToday)), DateTimeUtil.formatDate(toDate(futureDeadline)));
                unavailableWarning.setLabel(unAvailableWarningMsg);
                noAvailabilityText.setVisibility(View.GONE);
                unavailableWarning.setVisibility(View.VISIBLE);
            } else {
                noAvailabilityText.setVisibility(View.VISIBLE);
                unavailableWarning.setVisibility(View.GONE);
            }
            availabilityHeader.setVisibility(View.GONE);
            spaceAvailabilityList.setVisibility(View.GONE);
        }
    }

    // Static:
    public static SpaceCalendarFragment newInstance(String spaceId, int spacePosition, String screenTitle, int daysInAdvance) {
        // Packs the arguments under the keys that onCreate reads back.
        Bundle args = new Bundle();
        args.putString("space_id_key", spaceId);
        args.putInt("SPACE_POSITION_KEY", spacePosition);
        args.putString("screen_title", screenTitle);
        args.putInt("SPACE_DAYS_IN_ADVANCE_KEY", daysInAdvance);

        SpaceCalendarFragment spaceDetailsFragment = new SpaceCalendarFragment();
        spaceDetailsFragment.setArguments(args);
        return spaceDetailsFragment;
    }

    private void updateDecorators() {
        // All decorators are cleared first, so each rebuild reflects only the current map and
        // selection; with no map yet, the calendar stays undecorated.
        calendarView.removeDecorators();

        if (null == dayDecorators) return;
        for (Map.Entry<String, DayEventViewModel> decorator : dayDecorators.entrySet()) {
            String dateTime = decorator.getKey();
            // Skips the entry whose key matches the selected day's toString(), so that day shows
            // only the selection colour.
            if (selectedDay != null && dateTime.equals(selectedDay.toString())) continue;
            calendarView.addDecorator(decorator.getValue());
        }
    }

    /** A building-zone date as the start of that day, for DateTimeUtil.formatDate. */
    private static java.util.Date toDate(LocalDate date) {
        return java.util.Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
