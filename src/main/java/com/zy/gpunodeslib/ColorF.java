/*
 * Holds a color as four float channels, nominally 0 to 1, and converts to and from a packed 32-bit
 * ARGB int with alpha in the top byte.
 */
package com.zy.gpunodeslib;

public class ColorF {

  public float r = 0 ,g = 0, b = 0, a = 0;

  /**
   * Grey constructor: the one value goes into r, g and b, and alpha is set to 1, fully opaque.
   */
  public ColorF(float r) {
    this.r = r;
    this.g = r;
    this.b = r;
    this.a = 1;
  }

  public ColorF(float r, float g, float b, float a) {
    this.r = r;
    this.g = g;
    this.b = b;
    this.a = a;
  }

  public ColorF(int color) {
    int a = ((color >> 24) & 0xff);
    int r = ((color >> 16) & 0xff);
    int g = ((color >> 8) & 0xff);
    int b = (color & 0xff);
    this.r = r / 255f;
    this.g = g / 255f;
    this.b = b / 255f;
    this.a = a / 255f;
  }

  public int intValue() {
    // Scaling truncates, so 0.5 gives 127, not 128, and masking wraps out-of-range values, so 1.01
    // gives 257 and keeps only 1.
    int ir = (int)(r * 255), ig = (int)(g * 255), ib = (int)(b * 255), ia = (int)(a * 255);
    ir = ir & 0xff;
    ig = ig & 0xff;
    ib = ib & 0xff;
    ia = ia & 0xff;
    return ia << 24 | ir << 16 | ig << 8 | ib;
  }

  public void set(ColorF c) {
    r = c.r;
    g = c.g;
    b = c.b;
    a = c.a;
  }

  public void setColor(ColorF color) {
    this.r = color.r;
    this.g = color.g;
    this.b = color.b;
    this.a = color.a;
  }

  public void setColor(int color) {
    int a = ((color >> 24) & 0xff);
    int r = ((color >> 16) & 0xff);
    int g = ((color >> 8) & 0xff);
    int b = (color & 0xff);
    this.r = r / 255f;
    this.g = g / 255f;
    this.b = b / 255f;
    this.a = a / 255f;
  }

  public void setColor(float r, float g, float b, float a) {
    this.r = r;
    this.g = g;
    this.b = b;
    this.a = a;
  }
}
