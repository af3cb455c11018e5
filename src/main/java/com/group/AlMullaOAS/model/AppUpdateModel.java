package com.group.AlMullaOAS.model;

/**
 * The force-update file: the latest versionCode of the app, and whether an older app must update
 * before going on.
 */
public class AppUpdateModel {
    public int version_code;
    public boolean force_update;
}
