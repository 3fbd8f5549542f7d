package expo.modules.arflowpipeline

/**
 * Non-null Double KType; matches CoroutineDoubleType12 in result.
 */
object CoroutineDoubleType15 : kotlin.jvm.functions.Function0<kotlin.reflect.KType> {
  @Suppress("UNCHECKED_CAST")
  override operator fun invoke(): kotlin.reflect.KType {
    return kotlin.reflect.typeOf<kotlin.Double>()
  }
}
