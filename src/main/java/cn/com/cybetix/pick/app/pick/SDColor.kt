/*
 * Holds a colour int together with the string it was parsed from, writes both to a Parcel in that
 * order for Creator to read back, and parses colour strings into this form.
 */
package cn.com.cybetix.pick.app.pick

import android.os.Parcel
import android.os.Parcelable
import cn.com.cybetix.pick.base.entity.ParcelizeEntity

data class SDColor(
  val color: Int,
  val orginColor: String?
) : ParcelizeEntity {

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(color)
    dest.writeString(orginColor)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<SDColor> = Creator()
    /**
     * Accepts #RRGGBB and #RRGGBBAA, with 0x also allowed in place of #. Null, any other length or
     * a missing # gives colour 0. A non-hex digit makes toLong throw NumberFormatException.
     */
    fun parseColor(color: String?): SDColor {
      if (color == null) {
        return SDColor(0, color)
      } else {
        var originColor: String = color
        var realColor = 0
        if (originColor.startsWith("0x")) {
          originColor = originColor.replace("0x", "#")
        }
        if (originColor.isNotEmpty() && originColor[0] == '#') {
          // #RRGGBBAA -> #AARRGGBB
          if (originColor.length == 9) {
            // For example, #11223380 becomes #80112233, which puts the alpha first.
            originColor = (originColor.substring(0, 1) +
                    originColor[7] + originColor[8] + originColor.substring(1, 7))
          }
          val colorString = originColor.substring(1)
          if (originColor.length == 7 || originColor.length == 9) {
            // Parsed as a Long because eight hex digits with an alpha above 7F overflow Int; toInt
            // then keeps the low 32 bits.
            realColor = colorString.toLong(16).toInt()
          }
          when (originColor.length) {
            7 -> {
              // With no alpha given, 0xFF is ORed in, so #336699 becomes 0xFF336699 and is fully
              // opaque.
              realColor = realColor or -0x1000000
              return SDColor(realColor, color)
            }
            9 -> {
              return SDColor(realColor, color)
            }
            else -> {
              return SDColor(0, color)
            }
          }
        } else {
          return SDColor(0, color)
        }
      }

    }
  }

  class Creator : Parcelable.Creator<SDColor> {
    override fun createFromParcel(source: Parcel): SDColor {
      return SDColor(
        source.readInt(), source.readString()
      )
    }

    override fun newArray(size: Int): Array<SDColor?> {
      return arrayOfNulls(size)
    }
  }
}
