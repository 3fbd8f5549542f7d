// Stand-in for the Play services Task used with ML Kit segmentation (models not served here).
// A Task here is always complete: it holds either a result or the exception that replaced it.
package com.google.android.gms.tasks

class Task<TResult> private constructor(
  private val value: TResult?,
  internal val exception: Exception?,
) {
  @Suppress("UNCHECKED_CAST")
  internal val result: TResult get() = value as TResult

  internal companion object {
    fun <T> succeeded(value: T): Task<T> = Task(value, null)

    fun <T> failed(exception: Exception): Task<T> = Task(null, exception)
  }
}
