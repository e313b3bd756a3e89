/*
 * Stand-in for the chat SDK's KFFileUtils (com.zaltetro.lib.utils), outside code that cannot be
 * had: where avatars are kept.
 */
package com.zaltetro.lib.utils;

import android.os.Environment;

import java.io.File;

public class KFFileUtils {

	/** The avatar file of a bare user name, in the SDK's folder on external storage. */
	public static String getAvatarWritePath(String user) {
		File dir = new File(Environment.getExternalStorageDirectory(), "zaltetro/avatar");
		dir.mkdirs();
		return new File(dir, user + ".png").getAbsolutePath();
	}
}
