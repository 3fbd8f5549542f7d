/*
 * Supplies the non-nullable KType of String each time it is invoked.
 */
package expo.modules.arflowpipeline

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object CoroutineStringType47 : Function0<KType> {
  override fun invoke(): KType = typeOf<String>()
}
