/*
 * Stand-in for the pw ad SDK's app download manager (obfuscated b.l.b.c.f.d.c.f); a is its one instance.
 * It downloads nothing, so no package is ever downloaded and waiting to be installed (state 1).
 */
package b.l.b.c.f.d.c;

public class f {
    public static final f a = new f();

    /** 1: the package's APK is downloaded and not installed; 0: not downloaded. */
    public int b(String packageName) {
        return 0;
    }
}
