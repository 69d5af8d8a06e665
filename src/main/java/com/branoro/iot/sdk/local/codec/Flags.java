/*
 * Holds a single shared switch, ENABLED, fixed at true.
 */
package com.branoro.iot.sdk.local.codec;

public class Flags {
  public final static Boolean ENABLED = true;
}
