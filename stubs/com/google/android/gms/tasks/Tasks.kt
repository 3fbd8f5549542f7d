// Stand-in for the Play services Tasks helper used with ML Kit segmentation (models not served
// here). await returns a completed Task's result or throws ExecutionException wrapping its failure.
package com.google.android.gms.tasks

import java.util.concurrent.ExecutionException

object Tasks {
  @JvmStatic
  @Throws(ExecutionException::class, InterruptedException::class)
  fun <TResult> await(task: Task<TResult>): TResult {
    val failure = task.exception
    if (failure != null) throw ExecutionException(failure)
    return task.result
  }
}
