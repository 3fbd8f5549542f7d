package expo.modules.arflowpipeline

/**
 * Yields the non-null Double KType through reified typeOf.
 */
object CoroutineDoubleType12 : kotlin.jvm.functions.Function0<kotlin.reflect.KType> {
  @Suppress("UNCHECKED_CAST")
  override operator fun invoke(): kotlin.reflect.KType {
    return kotlin.reflect.typeOf<kotlin.Double>()
  }
}
