/*
 * Corrects the host: Robolectric 4.18.1's ShadowLinux.open picks read-write from the permission
 * bits instead of the flags, so reading a missing file left an empty file where a phone creates
 * none. Registered in robolectric.properties for the tests and the start command.
 */
package com.briberix.wayou;

import android.system.ErrnoException;
import android.system.OsConstants;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

/**
 * Stands in for the hidden libcore.io.Linux class from API 26 up; isInAndroidSdk = false because
 * that class is not part of the public SDK.
 */
@Implements(className = "libcore.io.Linux", minSdk = 26, isInAndroidSdk = false)
public class ShadowReadOnlyLinux extends ShadowLinux {

	/** Opens read-only when the flags' access mode is O_RDONLY. */
	@Implementation
	@Override
	protected FileDescriptor open(String path, int flags, int mode) throws ErrnoException {
		// Masking with O_ACCMODE keeps only the access bits, so O_CREAT, O_TRUNC or O_APPEND in
		// flags never change the outcome.
		boolean readOnly = (flags & OsConstants.O_ACCMODE) == OsConstants.O_RDONLY;
		// The flags pass through unchanged; only the third argument is replaced, by O_RDONLY or
		// O_RDWR according to the access mode.
		return super.open(path, flags, readOnly ? OsConstants.O_RDONLY : OsConstants.O_RDWR);
	}
}
