package com.galmevo.airplug.sub;

/**
 * === GENERATED FILE, DO NOT EDIT ===
 *
 * To modify manifest entries, edit
 * AndroidManifest.xml.
 */
public final class Manifest {
  public static final class permission {
    /**
     * To receive push registration and messages from Xiaomi Push
     */
    public static final String MIPUSH_RECEIVE = "com.galmevo.Chiffo.floor.permission.MIPUSH_RECEIVE";
  }
}
