package expo.modules.arflowpipeline

/**
 * Non-null String KType from typeOf; holds no state and takes no arguments.
 */
object CoroutineStringType17 : kotlin.jvm.functions.Function0<kotlin.reflect.KType> {
  @Suppress("UNCHECKED_CAST")
  override operator fun invoke(): kotlin.reflect.KType {
    return kotlin.reflect.typeOf<kotlin.String>()
  }
}
