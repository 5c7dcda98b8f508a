/*
 * Holds the JPush message permission name as a constant.
 */
package com.briravia.caigou;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String JPUSH_MESSAGE = "com.briravia.caigou.permission.JPUSH_MESSAGE";
  }
}
