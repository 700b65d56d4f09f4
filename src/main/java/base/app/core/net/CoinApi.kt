package base.app.core.net

import okhttp3.ResponseBody
import retrofit2.Call

/** The backend's coin endpoints (coin info, tasks, sign-in, step coins ...). */
interface CoinApi {
}
