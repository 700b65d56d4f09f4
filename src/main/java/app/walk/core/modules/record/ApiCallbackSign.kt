package app.walk.core.modules.record

import app.walker.core.network.ApiCallback
import com.priroto.walkerpal.modules.walkrecord.WalkRecordFragment

/** The walk record page's check of the user's race sign-ups; the page shows none, so the reply is only logged. */
class ApiCallbackSign(val fragment: WalkRecordFragment, tag: String) : ApiCallback(tag)
