package app.walk.core.modules.record

import app.walker.core.network.ApiCallback
import com.priroto.walkerpal.modules.walkrecord.WalkRecordFragment

/** The walk record page's sign-up call without a session; the server refuses it and the reply is only logged. */
class ApiCallbackUnsign(val fragment: WalkRecordFragment, tag: String) : ApiCallback(tag)
