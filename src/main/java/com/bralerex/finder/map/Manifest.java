/*
 * Holds the app's custom C2D_MESSAGE permission name as a single string constant.
 */
package com.bralerex.finder.map;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.bralerex.finder.map.permission.C2D_MESSAGE";
  }
}
