/*
 * Static file and package helpers: one deletes a file after renaming it with a timestamp suffix,
 * the other reads the app's version name.
 */
package com.eldarex.cache;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

public class AppUtils {

	// Renames the file to a unique name before deleting it
	public static boolean deleteCorruptedFile(File f) {

		if (f != null) {
			File renamedFile = new File(f.getAbsolutePath() + System.currentTimeMillis() + "corrupted");
			f.renameTo(renamedFile);
			return renamedFile.delete();
		} else
			return false;
	}

	public static String getAppVersion(Context context) {
		// Returned when the package manager cannot find this package.
		String version = "0.0.0";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
}
