package expo.modules.arflowpipeline

/**
 * Yields the non-null Int KType; typeOf keeps it distinct from Int?.
 */
object CoroutineIntType11 : kotlin.jvm.functions.Function0<kotlin.reflect.KType> {
  @Suppress("UNCHECKED_CAST")
  override operator fun invoke(): kotlin.reflect.KType {
    return kotlin.reflect.typeOf<kotlin.Int>()
  }
}
