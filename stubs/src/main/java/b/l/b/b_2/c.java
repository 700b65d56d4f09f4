/*
 * Stand-in for the pw ad SDK's record of the apps it installed (obfuscated b.l.b.b_2.c); a is its one
 * instance. It installs nothing, so no app waits for its first open.
 */
package b.l.b.b_2;

public class c {
    public static final c a = new c();

    /** Whether the SDK installed the package and it was not opened since. */
    public boolean d(String packageName) {
        return false;
    }
}
