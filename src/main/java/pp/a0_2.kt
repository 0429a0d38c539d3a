/*
 * a0_2 makes a k0_2 from a module, a name and a storage manager. Its default object b_2 hands
 * those three arguments to r_2. The companion holds a single b0_2 labelled
 * "PackageViewDescriptorFactory" and returns it from a().
 */
package pp

import kotlin.reflect.jvm.internal.impl.descriptors.b0_2
import kotlin.reflect.jvm.internal.impl.descriptors.k0_2
import kotlin.reflect.jvm.internal.impl.name.c_2
import kotlin.reflect.jvm.internal.impl.storage.m_2

interface a0_2 {

  fun a(
    module: x_2,
    fqName: c_2,
    storageManager: m_2
  ): k0_2

  object b_2 : a0_2 {

    override fun a(
      module: x_2,
      fqName: c_2,
      storageManager: m_2
    ): k0_2 {
      return r_2(module, fqName, storageManager)
    }
  }

  companion object a_2 {
    private val b = b0_2<a0_2>("PackageViewDescriptorFactory")

    fun a(): b0_2<a0_2> {
      return b
    }
  }
}
