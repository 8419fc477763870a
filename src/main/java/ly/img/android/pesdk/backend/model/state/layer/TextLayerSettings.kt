/*
 * Holds the editable state of one text sprite layer: position, rotation, text size, width and the
 * text sticker config. Most of these values live in delegated `value` properties, each with a
 * default and a revert strategy. Both setPosition overloads write the position and clamp the text
 * size into the companion's bounds. They then rescale the width by whatever ratio that clamp
 * applied, and announce each change by dispatching the namespaced strings in Event. CREATOR
 * rebuilds an instance from a Parcel through the parcel constructor.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import ly.img.android.Feature
import ly.img.android.pesdk.annotations.ImglyEvents
import ly.img.android.pesdk.backend.layer.TextGlLayer
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.clamp

open class TextLayerSettings @Keep @JvmOverloads constructor(parcel: Parcel? = null) : SpriteLayerSettings(parcel) {

  /**
   * Raw size, which starts at 0.05; readers should use stickerTextSize, which clamps it again in
   * case the bounds have changed since it was stored.
   */
  private var stickerTextSizeValue: Double by value(0.05, revertStrategy = RevertStrategy.PRIMITIVE)
  /**
   * Starts at -1.0; the setPosition overloads rescale it whenever the text size gets clamped.
   */
  private var stickerWidthValue: Double by value(-1.0, revertStrategy = RevertStrategy.PRIMITIVE)
  var stickerConfig: TextStickerConfig by value(
    TextStickerConfig.NO_CONFIG,
    revertStrategy = RevertStrategy.CLONE_REVERT,
    callOnChange = Event.CONFIG
  )

  @Keep
  constructor(stickerConfig: TextStickerConfig): this() {
    this.stickerConfig = stickerConfig
  }

  // Canvas mode flags of this layer
  override fun layerCanvasMode() = 12

  val stickerTextSize: Double
    get() = MathUtils.clamp(stickerTextSizeValue, MIN_STICKER_SCALING, MAX_STICKER_SCALING)

  override fun setPosition(x: Double, y: Double, angle: Float, textSize: Double): TextLayerSettings {
    hasInitialPosition = true

    normalizedXValue = x
    normalizedYValue = y
    rotationValue = angle
    // TEXT_SIZE fires only when the incoming size differs from the stored one.
    if (stickerTextSizeValue != textSize) {
      stickerTextSizeValue = MathUtils.clamp(textSize, MIN_STICKER_SCALING, MAX_STICKER_SCALING)
      dispatchEvent(Event.TEXT_SIZE)
    }
    // The ratio is 1 when textSize is already in range; for textSize 3.0 the clamp stores 1.5, the
    // ratio is 0.5 and the existing width is halved, so width keeps its proportion to the clamped
    // size.
    val limitCorrectionRatio = stickerTextSizeValue / textSize
    stickerWidthValue *= limitCorrectionRatio

    dispatchEvent(Event.POSITION)
    dispatchEvent(Event.PLACEMENT_INVALID)
    return this
  }

  open fun setPosition(x: Double, y: Double, angle: Float, textSize: Double, stickerWidth: Double): TextLayerSettings {
    hasInitialPosition = true

    normalizedXValue = x
    normalizedYValue = y
    rotationValue = angle
    if (stickerTextSizeValue != textSize) {
      stickerTextSizeValue = textSize.clamp(MIN_STICKER_SCALING, MAX_STICKER_SCALING)
      dispatchEvent(Event.TEXT_SIZE)
    }
    val limitCorrectionRatio = stickerTextSizeValue / textSize
    // Unlike the four-argument overload, this replaces the width with the given one before scaling
    // it, and it also fires BOUNDING_BOX.
    stickerWidthValue = stickerWidth * limitCorrectionRatio

    dispatchEvent(Event.POSITION)
    dispatchEvent(Event.BOUNDING_BOX)
    dispatchEvent(Event.PLACEMENT_INVALID)
    return this
  }

  var stickerWidth: Double
    get() = stickerWidthValue
    set(value) {
      // No clamping happens here; the value is stored as given.
      stickerWidthValue = value
      dispatchEvent(Event.BOUNDING_BOX)
      dispatchEvent(Event.PLACEMENT_INVALID)
    }

  open fun refreshConfig() {
    dispatchEvent(Event.CONFIG)
  }

  /**
   * Needs settingsHandler to be set, because the !! throws otherwise.
   */
  override fun createLayer() = TextGlLayer(settingsHandler!!, this)
  open fun getLayerToolId() = "imgly_tool_text_options"
  open fun isSingleton() = false
  open fun hasNonDefaults() = true
  override fun getScaleDownFactor() = 1f
  protected final override fun isAllowedWithLicensed() = hasFeature(Feature.TEXT)

  open fun getSpriteEventName(event: String) = "TextLayerSettings.$event"

  public override fun clone(): Any = super.clone()


  @ImglyEvents
  object Event {
    const val CLASS = "TextLayerSettings"
    const val STATE_REVERTED = "${CLASS}.STATE_REVERTED"

    const val CONFIG = "${CLASS}.CONFIG"
    const val TEXT_SIZE = "${CLASS}.TEXT_SIZE"
    const val EDIT_MODE = "${CLASS}.EDIT_MODE"
    const val BOUNDING_BOX = "${CLASS}.BOUNDING_BOX"

    // Sprite-level events share the "TextLayerSettings.SpriteLayer." prefix.
    const val POSITION = "${CLASS}.SpriteLayer.POSITION"
    const val COLOR_FILTER = "${CLASS}.SpriteLayer.COLOR_FILTER"
    const val FLIP_VERTICAL = "${CLASS}.SpriteLayer.FLIP_VERTICAL"
    const val FLIP_HORIZONTAL = "${CLASS}.SpriteLayer.FLIP_HORIZONTAL"
    const val PLACEMENT_INVALID = "${CLASS}.SpriteLayer.PLACEMENT_INVALID"
    const val START_TIME = "${CLASS}.SpriteLayer.START_TIME"
    const val END_TIME = "${CLASS}.SpriteLayer.END_TIME"
  }

  companion object {
    @JvmField
    var MIN_STICKER_SCALING = 0.01
    @JvmField
    var MAX_STICKER_SCALING = 1.5

    @JvmField
    val CREATOR: Parcelable.Creator<TextLayerSettings> = object : Parcelable.Creator<TextLayerSettings> {
      override fun newArray(size: Int): Array<TextLayerSettings?> = arrayOfNulls(size)
      override fun createFromParcel(source: Parcel) = TextLayerSettings(source)
    }
  }

}
