/*
 * Plain stand-in for the Google Maps SDK's CameraUpdate (the real SDK is a renderer that needs Google
 * Play services, which this machine lacks).
 */
package com.google.android.gms.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}
