/*
 * Helpers for files, resources, display sizes and reflection-based JSON. Both writers push a
 * stream through the single private copy loop into a file, creating the parent folder first. A
 * writer failure is logged through Logger and returned as false, not thrown. Readers use the same
 * loop into memory and decode the bytes as UTF-8.
 */
package com.evlato.data;

import android.app.Activity;
import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

/**
 * Common utils on Android Device: files, resources, screen, JSON and activity names. The writers
 * create a missing parent folder.
 */
public class CommonUtils {

	/**
	 * Returns false when the asset cannot be opened or the file cannot be written;
	 * try-with-resources closes the asset stream either way.
	 */
	public static boolean copyAssetToFile(Context context, String assetName, File target) {
		try (InputStream in = context.getAssets().open(assetName)) {
			return writeStreamToFile(in, target);
		} catch (IOException e) {
			Logger.debugException(e);
			return false;
		}
	}

	/**
	 * Reads a class-path resource as UTF-8 text.
	 */
	public static String readResourceText(String name) throws IOException {
		try (InputStream in = CommonUtils.class.getClassLoader().getResourceAsStream(name)) {
			return readText(in);
		}
	}

	public static boolean writeStringToFile(String text, File target) {
		return writeStreamToFile(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), target);
	}

	public static int dipToPx(Context context, int dip) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 10 dip at density 1.5 gives
		// 15.5, which becomes 15; 3 dip at 2.625 gives 8.375, which becomes 8.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Gson is loaded through the context's class loader. Any failure returns "", including a
	 * missing Gson, a null context or a serialization error.
	 */
	public static String toJson(Object vo, Context context) {
		Class<?> gsonClass;
		String result = "";
		try {
			gsonClass = context.getClassLoader().loadClass("com.google.gson.Gson");
			gsonClass.getConstructor().setAccessible(true);
			Object gson = gsonClass.newInstance();
			Method method = gsonClass.getMethod("toJson", Object.class);
			result = (String) method.invoke(gson, vo);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * True if the activity's fully qualified class name contains any fragment. An empty fragment
	 * matches everything. Failures such as a null activity return false.
	 */
	public static boolean activityNameContains(Activity activity, String... formName) {
		try {
			for (String s : formName) {
				// This is a substring match on the full name, so "app.Activ" matches
				// android.app.Activity.
				if (activity.getClass().getName().contains(s)) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		// The text is decoded only after every byte is collected, so a multibyte character split
		// across two 4096-byte reads still decodes whole.
		return out.toString("UTF-8");
	}

	private static boolean writeStreamToFile(InputStream in, File target) {
		// The mkdirs result is not checked; if the folder cannot be made, the FileOutputStream
		// throws and the method returns false.
		target.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(target)) {
			copy(in, out);
			return true;
		} catch (IOException e) {
			Logger.debugException(e);
			return false;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int size;
		// Copying stops at the first read that returns no bytes; end of stream gives -1.
		while ((size = in.read(buf)) > 0) {
			out.write(buf, 0, size);
		}
	}
}
