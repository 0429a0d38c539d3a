package internal

/** Calculates the modulo of two integers; a negative remainder is shifted by the divisor. */
private fun mod(x: Int, y: Int): Int {
  // For example, mod(-7, 3) gives -1 from %, which is shifted to 2.
  val mod = x % y
  return if (mod < 0) mod + y else mod
}

/** Calculate the [differenceModulo] between two Int values, a and b, given the divisor c. */
private fun differenceModulo(
  a: Int,
  b: Int,
  c: Int,
): Int {
  // Reducing each operand first keeps the subtraction within (-c, c), so it cannot overflow the
  // way a - b could.
  return mod(mod(a, c) - mod(b, c), c)
}

/**
 * Calculates the final element of a given progression.
 * @param start first element
 * @param end ending bound for the progression
 * @param step increment, or difference of successive elements in the progression
 * @return the final element of the progression
 */
internal fun getProgressionLastElement(
  start: Int,
  end: Int,
  step: Int,
) = when {
  // For start 0, end 10, step 3, the result is 10 - 1 = 9, giving 0, 3, 6, 9.
  step > 0 -> if (start >= end) end else end - differenceModulo(end, start, step)
  // For start 10, end 0, step -3, the result is 0 + 1 = 1, giving 10, 7, 4, 1.
  step < 0 -> if (start <= end) end else end + differenceModulo(start, end, -step)
  else -> throw IllegalArgumentException("Step is zero.")
}
