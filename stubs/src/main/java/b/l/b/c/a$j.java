/*
 * Stand-in for the pw ad SDK's settings store (obfuscated b.l.b.c.a$j); c.a is its one instance.
 */
package b.l.b.c;

public class a$j {
    public static class c {
        public static final a$j a = new a$j();
    }

    private final a$g settings = new a$g();

    public a$g c() {
        return settings;
    }
}
