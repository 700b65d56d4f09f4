/* Stand-in for the Sigmob ad SDK's SharedPreferencesUtil (not served from Maven Central). */
package com.sigmob.windad.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
