/*
 * True only when external storage is mounted read-write; every other state gives false.
 */
package com.mivorio.dev19570.app143270;

import android.os.Environment;

final class ExternalStorageChecker {
	static boolean isAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
