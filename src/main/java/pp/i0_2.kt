/*
 * Extends j_2 with one method, Q, which returns a c_2.
 */
package pp

import kotlin.reflect.jvm.internal.impl.descriptors.c_2
import kotlin.reflect.jvm.internal.impl.descriptors.j_2

interface i0_2 : j_2 {
  fun Q(): c_2
}
