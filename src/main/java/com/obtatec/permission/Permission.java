/*
 * Names the permission sets the tool can request; each selects one dispatcher flow.
 */
package com.obtatec.permission;

public enum Permission {
    CAMERA,
    CAMERA_GROUP,
    STORAGE,
    PHONE,
    LOCATION,
    RECORD
}
