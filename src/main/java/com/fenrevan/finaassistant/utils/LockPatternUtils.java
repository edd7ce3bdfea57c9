/*
 * Stores and checks an unlock pattern as a SHA-1 digest in one file in the app's internal files
 * directory. Saving writes the digest to a temporary file, syncs it, and renames it over the real
 * file. Checking reads the whole file and compares it byte for byte with the digest of the
 * candidate pattern. Both directions use patternToHash, so they stay consistent.
 */
package com.fenrevan.finaassistant.utils;

import android.content.Context;

import com.fenrevan.finaassistant.widget.LockPatternView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

/**
 * 手势密码的保存与校验：图案的 SHA-1 存在应用内部文件 gesture.key 中
 */
public class LockPatternUtils {
	private static final String LOCK_PATTERN_FILE = "gesture.key";
	private final File patternFile;

	public LockPatternUtils(Context context) {
		patternFile = new File(context.getFilesDir(), LOCK_PATTERN_FILE);
	}

	/**
	 * 是否已设置手势密码
	 */
	public boolean savedPatternExists() {
		// File.length is 0 for a missing file, so a missing file and an empty file both count as
		// no pattern set.
		return patternFile.length() > 0;
	}

	/**
	 * 清除手势密码
	 */
	public void clearLock() {
		patternFile.delete();
	}

	/**
	 * 保存手势密码
	 */
	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		FileOutputStream out = null;
		File tmpFile = new File(patternFile.getPath() + ".tmp");
		try {
			out = new FileOutputStream(tmpFile);
			out.write(patternToHash(pattern));
			// Syncing before the rename means the real file is replaced only after the digest is
			// on disk. An interruption therefore leaves either the old or the new digest intact.
			out.getFD().sync();
			out.close();
			// Clearing out after a successful close stops finally from closing it a second time.
			out = null;
			if (!tmpFile.renameTo(patternFile)) {
				throw new IOException("rename failed: " + tmpFile);
			}
		} catch (IOException e) {
			e.printStackTrace();
			close(out);
			out = null;
			// On any failure the temporary file is removed and the existing saved pattern is left
			// untouched.
			tmpFile.delete();
		} finally {
			close(out);
		}
	}

	/**
	 * 图案是否与保存的手势密码相同；没有保存时为 false
	 */
	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		if (!savedPatternExists()) {
			return false;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(patternFile);
			// The buffer is sized to the file. The loop is needed because a single read may return
			// fewer bytes than asked.
			byte[] stored = new byte[(int) patternFile.length()];
			int read = 0;
			while (read < stored.length) {
				int n = in.read(stored, read, stored.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			// A short read fails the check, as does any difference in length or content.
			return read == stored.length && Arrays.equals(stored, patternToHash(pattern));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
		}
	}

	/**
	 * 每个点记为一个字节（行*3+列），取 SHA-1
	 */
	private static byte[] patternToHash(List<LockPatternView.Cell> pattern) {
		byte[] bytes = new byte[pattern.size()];
		for (int i = 0; i < pattern.size(); i++) {
			LockPatternView.Cell cell = pattern.get(i);
			// With three columns per row, row 1, column 2 gives 5. Order matters, so the same
			// cells drawn in a different order hash differently.
			bytes[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		try {
			return MessageDigest.getInstance("SHA-1").digest(bytes);
		} catch (NoSuchAlgorithmException e) {
			// Falls back to the raw cell bytes. Save and check both call this method, so they
			// still agree.
			return bytes;
		}
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
