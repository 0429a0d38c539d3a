/*
 * Holds one loading bay's settings and weekly opening times, and turns them into the opening-hours
 * line shown for the bay. determineOpeningHoursText reads the device's current time, fetches day
 * entries through getOpeningTimeForDay, and returns a string resource, a formatted time range or
 * an empty string. Every weekday it asks about must have an entry, or the lookup throws.
 */
package com.dalteza.fusionapplication.data.model.response.loadingbay

import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.ResourceProvider
import com.dalteza.fusionapplication.data.Timer
import com.dalteza.fusionapplication.data.model.response.DateFormats
import com.dalteza.fusionapplication.utility.DateTimeUtil
import java.io.Serializable
import java.util.Calendar

class LoadingBayResponse(
	val id: Int,
	val name: String,
	val image: String,
	val address: String,
	val buildingName: String,
	val buildings: List<LoadingBayBuilding>,
	val heightClearance: Double,
	val maxVisits: Int,
	val description: String,
	val bookingInterval: Int,
	val bookingNotice: Int,
	val maxAllocationMinutes: Int,
	val advancedBookingDays: Int,
	val latestRequestMinutes: Int,
	val isAvailable: Boolean,
	val withinOpeningHours: Boolean,
	val openingTimes: List<OpeningTime>
) : Serializable {

	/**
	 * Treats bookingNotice as hours, so a notice of 2 gives 120 minutes.
	 */
	fun bookingNoticeInMinutes(): Int {
		return bookingNotice * 60
	}

	/**
	 * Returns an empty string when the bay is unavailable and today is not marked closed, or when
	 * none of the next six days is open.
	 */
	fun determineOpeningHoursText(
		resourceWrapper: ResourceProvider,
		dateFormats: DateFormats?
	): String {
		val now: Calendar = Calendar.getInstance()
		// Because && binds tighter than ||, a day marked closed enters this branch even when
		// isAvailable is false.
		if ( isAvailable==true && withinOpeningHours==false || getOpeningTimeForDay(
				day = now[Calendar.DAY_OF_WEEK]
			).isClosed == true
		) {
			val todayOpeningTime: OpeningTime = getOpeningTimeForDay(
				day = now[Calendar.DAY_OF_WEEK]
			)
			// Zero-pads to the HH:mm shape of the stored hours before Timer converts it, so 7:05
			// becomes "07:05".
			val currentHour = String.format(
				"%02d:%02d",
				now.get(Calendar.HOUR_OF_DAY),
				now.get(Calendar.MINUTE)
			)
			val currentMinutes: Int =
				Timer(currentHour).toMinutes()
			val openingHourMinutes: Int =
				Timer(todayOpeningTime.startHour).toMinutes()
			// A negative difference means today's start is still ahead (07:30 against a 09:00
			// start), so the message names that time; otherwise later days are searched.
			return if (currentMinutes - openingHourMinutes < 0) {
				resourceWrapper.getString(
					R.string.loading_bay_closed_with_time,
					DateTimeUtil.convertTimeFormat(
						todayOpeningTime.startHour,
						dateFormats
					)
				)
			} else {
				// Moves now forward one day per pass through the next six days, and returns on the
				// first day not marked closed, giving its weekday name and start hour.
				for (i in 1..6) {
					now.add(Calendar.DATE, 1)
					val nextDayToOpen: OpeningTime =
						getOpeningTimeForDay(
							day=now[Calendar.DAY_OF_WEEK]
						)
					if (nextDayToOpen.isClosed == false) {
						return resourceWrapper.getString(
							R.string.loading_bay_closed_with_day,
							DateTimeUtil.dateToDayOfWeek(
								now.time
							),
							DateTimeUtil.convertTimeFormat(
								nextDayToOpen.startHour,
								dateFormats
							)
						)
					}
				}
				return ""
			}
		} else if (isAvailable==true) {
			// Checks whether every day of the week is open 24 hours
			var is24HoursForWeek = getOpeningTimeForDay(
				day=now[Calendar.DAY_OF_WEEK]
			).is24Hours()
			// Then checks the six days after today, moving now forward.
			for (i in 1..6) {
				now.add(Calendar.DAY_OF_MONTH, 1)
				if (getOpeningTimeForDay(
						day=now[Calendar.DAY_OF_WEEK]
					).is24Hours() == false
				) {
					is24HoursForWeek = false;
					break
				}
			}
			return if (is24HoursForWeek) {
				resourceWrapper.getString(R.string.always_twenty_four_seven)
			} else {
				// Uses a fresh Calendar because the loop above moved now up to six days ahead.
				val todayVar: OpeningTime =
					getOpeningTimeForDay(
						day=Calendar.getInstance()
							.get(Calendar.DAY_OF_WEEK)
					)
				if (todayVar.is24Hours()) {
					resourceWrapper.getString(R.string.open_twenty_four_hours)
				} else {
					var endHour = todayVar.endHour
					// The end hour is passed on as 00:00, so a day ending at 23:59 is shown as
					// closing at midnight.
					if (endHour == "23:59") {
						endHour = "00:00"
					}
					val formattedStartHour =
						DateTimeUtil.convertTimeFormat(
							todayVar.startHour,
							dateFormats
						)
					val formattedEndHour =
						DateTimeUtil.convertTimeFormat(
							endHour,
							dateFormats
						)
					"$formattedStartHour - $formattedEndHour"
				}
			}
		}
		return ""
	}

	/**
	 * Matches dayNumber against Calendar.DAY_OF_WEEK values (Sunday = 1 to Saturday = 7). first
	 * throws NoSuchElementException when no entry matches, and with duplicate entries the earliest
	 * one wins.
	 */
	fun getOpeningTimeForDay(day: Int): OpeningTime {
		return openingTimes.first {
			it.dayNumber == day
		}
	}
}
