/*
 * Holds a user's profile, read from the server's JSON by Gson and passed between screens as a
 * Parcelable. The parcel form writes and reads the same fourteen fields in one fixed order.
 */
package walk.app.core.common

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class UserInfo(
    @SerializedName("id")
    val userId: String,
    @SerializedName("weixin_id")
    var wechatId: String = "",
    @SerializedName("avatar")
    var avatar: String = "",
    @SerializedName("sex")
    var gender: Int = 0,
    @SerializedName("nickname")
    var nickname: String = "",
    var coins: Int = 0,
    @SerializedName("invitation_code")
    val inviteCode: String = "",
    @SerializedName("created_at")
    var createdDate: String = "",
    @SerializedName("updated_at")
    var updatedDate: String = "",
    var status: Int = 0,
    @SerializedName("last_active_time")
    var lastActiveTime: String = "",
    @SerializedName("device_id")
    val deviceId: String = "",
    @SerializedName("app_id")
    val appId: Int = 1,
    @SerializedName("phone")
    var phone: String = ""
) : Parcelable {
    /** The avatar's address, as the screens name it. */
    val avatarUrl: String get() = avatar

    /**
     * A companion object named CREATOR compiles to the static CREATOR field that Android looks up
     * to rebuild parcelled objects, so the name must stay.
     */
    companion object CREATOR : Parcelable.Creator<UserInfo> {
        override fun createFromParcel(parcel: Parcel): UserInfo {
            return UserInfo(parcel)
        }

        override fun newArray(size: Int): Array<UserInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes: three strings, an int, a string, an int,
     * three strings, an int, two strings, an int and a string. Adding, removing or reordering a
     * field must change both methods. A null string read back throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(wechatId)
        parcel.writeString(avatar)
        parcel.writeInt(gender)
        parcel.writeString(nickname)
        parcel.writeInt(coins)
        parcel.writeString(inviteCode)
        parcel.writeString(createdDate)
        parcel.writeString(updatedDate)
        parcel.writeInt(status)
        parcel.writeString(lastActiveTime)
        parcel.writeString(deviceId)
        parcel.writeInt(appId)
        parcel.writeString(phone)
    }
}
