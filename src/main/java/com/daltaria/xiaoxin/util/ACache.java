package com.daltaria.xiaoxin.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * 简单的文件缓存：对象序列化后存在应用缓存目录的 ACache 下，一个键一个文件
 */
public class ACache {

	/**
	 * One instance per absolute directory path, so every caller shares it. Its synchronized
	 * methods then serialize file access within the process.
	 */
	private static final HashMap<String, ACache> mInstanceMap = new HashMap<String, ACache>();
	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public static ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "ACache");
		synchronized (mInstanceMap) {
			ACache cache = mInstanceMap.get(dir.getAbsolutePath());
			if (cache == null) {
				cache = new ACache(dir);
				mInstanceMap.put(dir.getAbsolutePath(), cache);
			}
			return cache;
		}
	}

	private File fileOf(String key) {
		// The file name is the key's hashCode in decimal, and the key itself is not stored.
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	/**
	 * 保存对象
	 */
	public synchronized void put(String key, Serializable value) {
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(fileOf(key)));
			oos.writeObject(value);
		} catch (Exception e) {
			CommonTools.outputError(e);
		} finally {
			try {
				if (oos != null) oos.close();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * 读出对象，没有时返回 null
	 */
	public synchronized Object getAsObject(String key) {
		// null is returned both for a missing entry and for one that can't be read or
		// deserialized.
		File file = fileOf(key);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(file));
			return ois.readObject();
		} catch (Exception e) {
			CommonTools.outputError(e);
			return null;
		} finally {
			try {
				if (ois != null) ois.close();
			} catch (Exception ignored) {
			}
		}
	}
}
