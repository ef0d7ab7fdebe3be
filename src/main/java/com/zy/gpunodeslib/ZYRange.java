/*
 * Holds a float minimum and maximum, both 0 unless given.
 */
package com.zy.gpunodeslib;

public class ZYRange {
    float minValue = 0.0f;
    float maxValue = 0.0f;


    public ZYRange() {
    }

    public ZYRange(float min, float max) {
        minValue = min;
        maxValue = max;
    }
}
