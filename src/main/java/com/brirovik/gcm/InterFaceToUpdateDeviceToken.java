/*
 * Callback contract through which an implementer receives a device identifier string in
 * ongetDeviceId.
 */
package com.brirovik.gcm;

public interface InterFaceToUpdateDeviceToken {
    void ongetDeviceId(String deviceID);
}
