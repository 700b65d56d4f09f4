/*
 * TEMPORARY placeholder for the app's own screen com.priroto.walkerpal.modules.morningevening.MorningEveningActivity
 * (issue 4), which is not in the build yet: the walk record page opens it by start4(context, from). Delete
 * this file when src/main/java/com/priroto/walkerpal/modules/morningevening/MorningEveningActivity.kt comes
 * into the build.
 */
package com.priroto.walkerpal.modules.morningevening;

import android.content.Context;
import android.content.Intent;

public class MorningEveningActivity extends android.app.Activity {
    public static void start4(Context context, int from) {
        context.startActivity(new Intent(context, MorningEveningActivity.class).putExtra("FLAG_MORNING_EVENING_FROM", from));
    }
}
