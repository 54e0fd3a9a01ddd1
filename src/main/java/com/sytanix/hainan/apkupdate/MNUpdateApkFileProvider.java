/*
 * Empty subclass of the support library FileProvider; it inherits all its behaviour unchanged.
 */
package com.sytanix.hainan.apkupdate;

import android.support.v4.content.FileProvider;

public class MNUpdateApkFileProvider extends FileProvider {
}
