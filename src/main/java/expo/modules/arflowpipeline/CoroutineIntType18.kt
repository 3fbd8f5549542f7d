package expo.modules.arflowpipeline

/**
 * Non-null Int KType, same result as CoroutineIntType11.
 */
object CoroutineIntType18 : kotlin.jvm.functions.Function0<kotlin.reflect.KType> {
  @Suppress("UNCHECKED_CAST")
  override operator fun invoke(): kotlin.reflect.KType {
    return kotlin.reflect.typeOf<kotlin.Int>()
  }
}
