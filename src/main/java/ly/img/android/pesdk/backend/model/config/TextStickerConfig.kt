/*
 * Holds the text of a text layer and parcels it as one string. CREATOR reads that string back, so
 * the parcel must hold a non-null string at the read position, or the !! throws.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

/**
 * The text of a text layer.
 */
data class TextStickerConfig(val text: String) : Parcelable {

  override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(text)
  override fun describeContents() = 0

  companion object {
    @JvmField
    val NO_CONFIG = TextStickerConfig("")

    @JvmField
    val CREATOR: Parcelable.Creator<TextStickerConfig> = object : Parcelable.Creator<TextStickerConfig> {
      override fun newArray(size: Int): Array<TextStickerConfig?> = arrayOfNulls(size)
      override fun createFromParcel(source: Parcel) = TextStickerConfig(source.readString()!!)
    }
  }
}
