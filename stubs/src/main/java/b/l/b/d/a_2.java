/*
 * Stand-in for the pw ad SDK's interstitial ad (obfuscated b.l.b.d.a_2): b the app's name, c its
 * description, e its icon, f its package, j the ad's image.
 */
package b.l.b.d;

import java.io.Serializable;

public class a_2 implements Serializable {
    public String b;
    public String c;
    public String e;
    public String f;
    public String j;
}
