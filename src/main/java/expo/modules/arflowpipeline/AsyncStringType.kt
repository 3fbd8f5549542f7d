package expo.modules.arflowpipeline

/**
 * Reports non-null String as a KType, built by reified typeOf.
 */
object AsyncStringType : kotlin.jvm.functions.Function0<kotlin.reflect.KType> {
  @Suppress("UNCHECKED_CAST")
  override operator fun invoke(): kotlin.reflect.KType {
    return kotlin.reflect.typeOf<kotlin.String>()
  }
}
