/*
 * Stand-in for the pw ad SDK's settings (obfuscated b.l.b.c.a$g; the SDK is not served). j: the
 * interstitial page's timeout in seconds; the stand-in fetches no settings, so it keeps 0.
 */
package b.l.b.c;

public class a$g {
    public int j;
}
