/*
 * Describes one weekday's opening hours for a loading bay, with hand-written equality and hashing
 * over every field.
 */
package com.dalteza.fusionapplication.data.model.response.loadingbay

import java.io.Serializable

class OpeningTime : Serializable {
	val dayNumber: Int = 0
	private lateinit var dayOfWeek: String
	lateinit var startHour: String
		private set
	lateinit var endHour: String
		private set
	val isClosed: Boolean = false

	/**
	 * True only when both hours are exactly "00:00" and the day is not closed; a "00:00" to
	 * "23:59" day does not count.
	 */
	fun is24Hours(): Boolean {
		return startHour == "00:00" && endHour == "00:00" && isClosed == false
	}

	/**
	 * toString, equals and hashCode all read the lateinit day and hour fields, so each throws
	 * UninitializedPropertyAccessException if one was never set.
	 */
	override fun toString(): String {
		return "OpeningTime(dayNumber=$dayNumber, dayOfWeek=$dayOfWeek, startHour=$startHour, endHour=$endHour, isClosed=$isClosed)"
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is OpeningTime) return false

		if (dayNumber != other.dayNumber) return false
		if (dayOfWeek != other.dayOfWeek) return false
		if (startHour != other.startHour) return false
		if (endHour != other.endHour) return false
		if (isClosed != other.isClosed) return false

		return true
	}

	override fun hashCode(): Int {
		var result = dayNumber
		result = 31 * result + dayOfWeek.hashCode()
		result = 31 * result + startHour.hashCode()
		result = 31 * result + endHour.hashCode()
		result = 31 * result + (if (isClosed) 1 else 0)
		return result
	}
}
