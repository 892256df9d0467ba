/*
 * Integer IDs for array resources, passed to resource lookups instead of the arrays.
 */
package fi.hs.android.onboarding;

public final class R$array {
  private R$array() {}

  public static final int backend_flavors=0x7f030000;

  public static final int loginButtonLabels=0x7f030006;
}
