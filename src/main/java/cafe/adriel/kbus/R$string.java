/*
 * Holds the integer resource id for the app_name string.
 */
package cafe.adriel.kbus;

public final class R$string {
  public static final int app_name = 0x7f1000de;
}
