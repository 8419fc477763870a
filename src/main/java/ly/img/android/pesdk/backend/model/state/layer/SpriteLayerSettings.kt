/*
 * Each value()-made delegate owns the next index of one list, so building from a parcel only
 * replays the parceled list by index in place of the defaults. Subclass values get indices after
 * the four declared here, because the superclass initialises first. clone copies the list, so two
 * settings change apart while still sharing settingsHandler.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.Feature
import ly.img.android.License
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.StateHandler
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The state of a layer placed on the image. Its values are kept by [value] delegates, which hold
 * them in this instance, in the order the delegates are made; that is also their order in a parcel.
 */
abstract class SpriteLayerSettings(parcel: Parcel?) : Parcelable, Cloneable {

  /**
   * Must be declared before any delegated property, since value() appends to it while they
   * initialise.
   */
  private var values = ArrayList<Any?>()
  /**
   * If the parcel holds fewer entries than there are delegates, value() fails on the missing
   * index.
   */
  private val parcelValues: List<*>? = parcel?.readArrayList(SpriteLayerSettings::class.java.classLoader)

  var settingsHandler: StateHandler? = null

  var hasInitialPosition: Boolean by value(false, revertStrategy = RevertStrategy.PRIMITIVE)
  var normalizedXValue: Double by value(0.5, revertStrategy = RevertStrategy.PRIMITIVE)
  var normalizedYValue: Double by value(0.5, revertStrategy = RevertStrategy.PRIMITIVE)
  var rotationValue: Float by value(0f, revertStrategy = RevertStrategy.PRIMITIVE)

  /**
   * A value of this instance: the default, or the one read from the parcel. A set with
   * callOnChange dispatches that event.
   */
  @Suppress("UNUSED_PARAMETER")
  protected fun <T> value(default: T, revertStrategy: RevertStrategy, callOnChange: String? = null): ReadWriteProperty<SpriteLayerSettings, T> {
    // The index is the list size before adding: hasInitialPosition gets 0, normalizedXValue 1,
    // normalizedYValue 2, rotationValue 3.
    val index = values.size
    values.add(if (parcelValues != null) parcelValues[index] else default)
    return object : ReadWriteProperty<SpriteLayerSettings, T> {
      // clone copies the delegate objects by reference, so they read and write through thisRef,
      // never through the instance that made them; a clone's delegates therefore use the clone's
      // own list.
      @Suppress("UNCHECKED_CAST")
      override fun getValue(thisRef: SpriteLayerSettings, property: KProperty<*>) = thisRef.values[index] as T

      override fun setValue(thisRef: SpriteLayerSettings, property: KProperty<*>, value: T) {
        thisRef.values[index] = value
        callOnChange?.let { thisRef.dispatchEvent(it) }
      }
    }
  }

  abstract fun layerCanvasMode(): Int
  abstract fun setPosition(x: Double, y: Double, angle: Float, textSize: Double): SpriteLayerSettings
  abstract fun createLayer(): Any
  abstract fun getScaleDownFactor(): Float
  protected abstract fun isAllowedWithLicensed(): Boolean

  fun hasFeature(feature: Feature) = License.hasFeature(feature)

  /**
   * Hands the event to the attached state handler; nothing happens while none is attached.
   */
  fun dispatchEvent(event: String) {
    settingsHandler?.dispatchEvent(event)
  }

  override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeList(values)
  override fun describeContents() = 0

  /**
   * The copy is shallow: mutable entries stay shared between both.
   */
  override fun clone(): Any = (super.clone() as SpriteLayerSettings).also { it.values = ArrayList(values) }
}
