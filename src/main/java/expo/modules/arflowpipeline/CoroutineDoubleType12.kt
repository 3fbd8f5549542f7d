/*
 * Supplies the reified KType for Double each time it is invoked.
 */
package expo.modules.arflowpipeline

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object CoroutineDoubleType12 : Function0<KType> {
  override operator fun invoke(): KType {
    return typeOf<Double>()
  }
}
