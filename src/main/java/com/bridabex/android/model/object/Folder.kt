/*
 * A parcelable folder record: writeToParcel writes id, title, home order, user-created flag,
 * display type, visibility and type, and CREATOR rebuilds a Folder through the Parcel constructor,
 * which reads them back in that order.
 */
package com.bridabex.android.model.`object`

import android.os.Parcel
import android.os.Parcelable

open class Folder (open val id: Long = -1L, open var title: String?, open var homeOrder: Int, open var userCreated: Boolean = false, open var homeDisplayType: Int, open var homeVisible: Boolean, open val type: Int) : Parcelable {
  /**
   * Reads must follow the exact order and types of writeToParcel; each boolean comes back from a
   * byte, where any nonzero byte is true.
   */
  constructor(parcel: Parcel) : this(parcel.readLong(), parcel.readString(), parcel.readInt(),
      parcel.readByte() != 0.toByte(), parcel.readInt(), parcel.readByte() != 0.toByte(), parcel.readInt())

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel?, flags: Int) {
    parcel?.writeLong(id)
    parcel?.writeString(title)
    parcel?.writeInt(homeOrder)
    parcel?.writeByte(if (userCreated) 1 else 0)
    parcel?.writeInt(homeDisplayType)
    parcel?.writeByte(if (homeVisible) 1 else 0)
    parcel?.writeInt(type)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Folder> = object : Parcelable.Creator<Folder> {
      override fun createFromParcel(parcel: Parcel): Folder {
        return Folder(parcel)
      }

      override fun newArray(size: Int): Array<Folder?> {
        return arrayOfNulls(size)
      }
    }
  }
}
