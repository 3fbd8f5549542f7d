package expo.modules.arflowpipeline

/**
 * Another non-null String KType; the object has no state to share.
 */
object CoroutineStringType19 : kotlin.jvm.functions.Function0<kotlin.reflect.KType> {
  @Suppress("UNCHECKED_CAST")
  override operator fun invoke(): kotlin.reflect.KType {
    return kotlin.reflect.typeOf<kotlin.String>()
  }
}
