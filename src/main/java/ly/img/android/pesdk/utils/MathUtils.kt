/*
 * Clamps doubles, as an extension and a static wrapper callable from Java.
 */
package ly.img.android.pesdk.utils

object MathUtils {
  /**
   * Returns value, or min when it is smaller, or max when it is larger.
   */
  @JvmStatic
  fun clamp(value: Double, min: Double, max: Double) = value.clamp(min, max)
}

/**
 * When min exceeds max, max wins: 5.0.clamp(3.0, 1.0) gives 1.0.
 */
fun Double.clamp(min: Double, max: Double) = Math.min(Math.max(this, min), max)
