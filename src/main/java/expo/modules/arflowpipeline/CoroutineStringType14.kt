package expo.modules.arflowpipeline

/**
 * Non-null String KType, identical in result to the other String type objects.
 */
object CoroutineStringType14 : kotlin.jvm.functions.Function0<kotlin.reflect.KType> {
  @Suppress("UNCHECKED_CAST")
  override operator fun invoke(): kotlin.reflect.KType {
    return kotlin.reflect.typeOf<kotlin.String>()
  }
}
