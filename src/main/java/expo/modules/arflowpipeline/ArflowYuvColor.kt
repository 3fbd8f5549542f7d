/*
 * Turns the color keys a decoder reports in MediaFormat into compact matrix, range and transfer
 * codes. When a key is missing or unrecognized, it reuses the previous frame's value or a
 * resolution-based guess. It then derives fixed-point YUV-to-RGB coefficients from the matrix and
 * range.
 */
package expo.modules.arflowpipeline

import android.media.MediaFormat
import kotlin.math.min

/** Matrix, range and transfer of decoded YUV frames. */
data class ArflowYuvColor(
  val matrix: Int,
  val range: Int,
  val transfer: Int,
) {
  companion object {
    const val MATRIX_BT601 = 0
    const val MATRIX_BT709 = 1
    const val MATRIX_BT2020 = 2

    const val RANGE_LIMITED = 0
    const val RANGE_FULL = 1

    const val TRANSFER_SDR_VIDEO = 0
    const val TRANSFER_SRGB = 1
    const val TRANSFER_HLG = 2
    const val TRANSFER_PQ = 3

    fun from(
      format: MediaFormat,
      previous: ArflowYuvColor?,
      width: Int,
      height: Int,
    ): ArflowYuvColor {
      // runCatching turns a key stored with a non-integer type into null, the same result as a
      // missing key.
      fun MediaFormat.intOrNull(name: String): Int? =
        if (containsKey(name)) runCatching { getInteger(name) }.getOrNull() else null

      val rawMatrix = format.intOrNull(MediaFormat.KEY_COLOR_STANDARD)
      val matrix = when (rawMatrix) {
        MediaFormat.COLOR_STANDARD_BT709 -> MATRIX_BT709
        MediaFormat.COLOR_STANDARD_BT601_NTSC,
        MediaFormat.COLOR_STANDARD_BT601_PAL,
        -> MATRIX_BT601
        MediaFormat.COLOR_STANDARD_BT2020 -> MATRIX_BT2020
        else -> previous?.matrix ?: if (min(width, height) >= 720) MATRIX_BT709 else MATRIX_BT601
      }

      val rawRange = format.intOrNull(MediaFormat.KEY_COLOR_RANGE)
      val range = when (rawRange) {
        MediaFormat.COLOR_RANGE_FULL -> RANGE_FULL
        MediaFormat.COLOR_RANGE_LIMITED -> RANGE_LIMITED
        else -> previous?.range ?: RANGE_LIMITED
      }

      val rawTransfer = format.intOrNull(MediaFormat.KEY_COLOR_TRANSFER)
      val transfer = when (rawTransfer) {
        MediaFormat.COLOR_TRANSFER_ST2084 -> TRANSFER_PQ
        MediaFormat.COLOR_TRANSFER_HLG -> TRANSFER_HLG
        MediaFormat.COLOR_TRANSFER_SDR_VIDEO -> TRANSFER_SDR_VIDEO
        else -> previous?.transfer ?: TRANSFER_SDR_VIDEO
      }
      return ArflowYuvColor(matrix, range, transfer)
    }

    /**
     * Scales by 1024 and rounds, so 255/219 = 1.1644 becomes 1192.
     */
    private fun toFixedPoint(value: Double): Int = Math.round(value * 1024.0).toInt()
  }

  /**
   * YUV to RGB coefficients scaled by 1024: luma scale, luma offset,
   * V-to-R, U-to-G, V-to-G and U-to-B.
   */
  fun fixedPointCoefficients(): IntArray {
    val (kr, kb) = when (matrix) {
      MATRIX_BT709 -> 0.2126 to 0.0722
      MATRIX_BT2020 -> 0.2627 to 0.0593
      else -> 0.299 to 0.114
    }
    val kg = 1.0 - kr - kb
    val fullRange = range == RANGE_FULL
    // Limited range spreads 219 luma levels and 224 chroma levels over the full 0 to 255.
    val chromaScale = if (fullRange) 1.0 else 255.0 / 224.0
    val luma = if (fullRange) 1.0 else 255.0 / 219.0
    val uScale = (1.0 - kb) * 2.0 * chromaScale
    val vScale = (1.0 - kr) * 2.0 * chromaScale
    val uToG = kb * 2.0 * (1.0 - kb) / kg * chromaScale
    // For BT.601 limited range, vScale is 0.701*2*1.1384 = 1.596, which is stored as 1634.
    val vToG = kr * 2.0 * (1.0 - kr) / kg * chromaScale

    return intArrayOf(
      toFixedPoint(luma), if (fullRange) 0 else 16,
      toFixedPoint(vScale), toFixedPoint(uToG),
      toFixedPoint(vToG), toFixedPoint(uScale),
    )
  }
}
