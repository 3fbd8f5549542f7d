/*
 * Supplies the reified KType for Int each time it is invoked.
 */
package expo.modules.arflowpipeline

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object CoroutineIntType18 : Function0<KType> {
  override operator fun invoke(): KType {
    return typeOf<Int>()
  }
}
