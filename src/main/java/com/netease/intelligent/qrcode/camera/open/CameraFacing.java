package com.netease.intelligent.qrcode.camera.open;

/**
 * Represents the direction a camera faces relative to
 * device screen.
 */
public enum CameraFacing {

  /**
   * Declaration order fixes the ordinals: BACK is 0, FRONT is 1.
   */
  BACK,

  FRONT
}
