package com.zenvevo.walkerpal.common

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("id")
    val id: Int,
    @SerializedName("weixin_id")
    var weixinId: String = "",
    @SerializedName("avatar")
    var avatar: String = "",
    @SerializedName("sex")
    var gender: Int = 0,
    @SerializedName("nickname")
    var nickName: String = "",
    var coins: Int = 0,
    @SerializedName("invitation_code")
    val invitationCode: String = "",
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
    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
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
        parcel.writeInt(id)
        parcel.writeString(weixinId)
        parcel.writeString(avatar)
        parcel.writeInt(gender)
        parcel.writeString(nickName)
        parcel.writeInt(coins)
        parcel.writeString(invitationCode)
        parcel.writeString(createdDate)
        parcel.writeString(updatedDate)
        parcel.writeInt(status)
        parcel.writeString(lastActiveTime)
        parcel.writeString(deviceId)
        parcel.writeInt(appId)
        parcel.writeString(phone)
    }
}
