/*
 * Supplies the reified KType for String each time it is invoked.
 */
package expo.modules.arflowpipeline

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object CoroutineStringType1 : Function0<KType> {
  override operator fun invoke(): KType {
    return typeOf<String>()
  }
}
