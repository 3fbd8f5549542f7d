/*
 * Supplies the KType of List<String>, with its String type argument kept, on each invoke.
 */
package expo.modules.arflowpipeline

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object CoroutineStringListType38 : Function0<KType> {
  override fun invoke(): KType = typeOf<List<String>>()
}
