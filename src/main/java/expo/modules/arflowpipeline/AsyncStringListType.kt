/*
 * Supplies the reified KType for List<String> each time it is invoked.
 */
package expo.modules.arflowpipeline

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object AsyncStringListType : Function0<KType> {
  override operator fun invoke(): KType {
    return typeOf<List<String>>()
  }
}
