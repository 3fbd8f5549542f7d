package expo.modules.arflowpipeline

/**
 * Keeps the element type: typeOf records List<String>, not a bare List.
 */
object AsyncStringListType : kotlin.jvm.functions.Function0<kotlin.reflect.KType> {
  @Suppress("UNCHECKED_CAST")
  override operator fun invoke(): kotlin.reflect.KType {
    return kotlin.reflect.typeOf<kotlin.collections.List<kotlin.String>>()
  }
}
