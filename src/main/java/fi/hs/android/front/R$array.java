/*
 * Holds the integer resource identifier of the backend_flavors array resource.
 */
package fi.hs.android.front;

public final class R$array {
  public static final int backend_flavors = 0x7f030000;

  private R$array() {}
}
