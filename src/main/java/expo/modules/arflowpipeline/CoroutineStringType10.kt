package expo.modules.arflowpipeline

/**
 * Same non-null String KType as CoroutineStringType1, kept as its own object.
 */
object CoroutineStringType10 : kotlin.jvm.functions.Function0<kotlin.reflect.KType> {
  @Suppress("UNCHECKED_CAST")
  override operator fun invoke(): kotlin.reflect.KType {
    return kotlin.reflect.typeOf<kotlin.String>()
  }
}
