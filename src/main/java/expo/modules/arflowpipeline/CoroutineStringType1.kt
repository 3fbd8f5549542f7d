package expo.modules.arflowpipeline

/**
 * Describes a String value as a KType; typeOf makes it non-null.
 */
object CoroutineStringType1 : kotlin.jvm.functions.Function0<kotlin.reflect.KType> {
  @Suppress("UNCHECKED_CAST")
  override operator fun invoke(): kotlin.reflect.KType {
    return kotlin.reflect.typeOf<kotlin.String>()
  }
}
