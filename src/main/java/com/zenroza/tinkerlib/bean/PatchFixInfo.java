/*
 * Immutable triple of package name, version code and patch version. TinkerManager.getUploadData
 * builds it from the package manager and the stored patch version, which is "0" when none has been
 * recorded.
 */
package com.zenroza.tinkerlib.bean;

/**
 * What the update checks send: the app's package name, version code and the last patch version.
 */
public class PatchFixInfo {
    private final String packageName;
    private final int versionCode;
    private final String patchVersion;

    public PatchFixInfo(String packageName, int versionCode, String patchVersion) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.patchVersion = patchVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getPatchVersion() {
        return patchVersion;
    }
}
