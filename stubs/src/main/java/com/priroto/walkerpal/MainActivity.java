/*
 * TEMPORARY placeholder for the app's own screen com.priroto.walkerpal.MainActivity (issue 7), which is not
 * in the build yet: the widget and the notifications name it as the screen they open. Delete this file
 * when src/main/java/com/priroto/walkerpal/MainActivity.kt comes into the build.
 */
package com.priroto.walkerpal;

public class MainActivity extends android.app.Activity {
}
