package com.mivorio.dev19570.app143270;

public final class CubicEase {
  /**
   * Cubic ease-out from 0 to c over duration d. t=0 gives 0, t=d/2 gives 0.875c, and t=d gives c.
   */
  public static float easeOut(float t, float c, float d) {
    return c * ((t = t / d - 1) * t * t + 1) + 0;
  }
}
