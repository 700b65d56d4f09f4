/*
 * Stand-in for the pw ad SDK's interstitial template (obfuscated b.l.b.d.c); the screen reads none of it.
 */
package b.l.b.d;

import java.io.Serializable;

public class c implements Serializable {
}
