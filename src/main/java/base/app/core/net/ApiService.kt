package base.app.core.net

import okhttp3.ResponseBody
import retrofit2.Call

/** The backend's general endpoints (withdraw, records, races, idiom meanings ...). */
interface ApiService {
}
