package base.app.data.model

import androidx.annotation.RawRes

/** A short sound of the app, by its raw resource. */
data class SoundItem(@RawRes val resId: Int)
