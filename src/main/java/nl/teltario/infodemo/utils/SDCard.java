/*
 * True only when external storage is mounted read-write; read-only media give false.
 */
package nl.teltario.infodemo.utils;

import android.os.Environment;

public class SDCard {

	public boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
