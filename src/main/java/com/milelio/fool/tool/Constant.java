/*
 * Shared paths and per-category values. The app's data folder is sdcardlist + FILENAME[0] +
 * FILENAME[1], for example /sdcard/milelio/fool/ when storage is mounted at /sdcard.
 */
package com.milelio.fool.tool;

import android.os.Environment;

public class Constant {

	// 外部存储根目录，以 "/" 结尾
	public static String sdcardlist = Environment.getExternalStorageDirectory()
			.getPath() + "/";

	// 0 解压目录, 1 数据目录, 2 3 6 分类文件名, 5 内置数据包, 7 更新包, 8 解压生成的根目录
	public static final String[] FILENAME = { "milelio/", "fool/", "cat",
			"_fool", "list", "fool.zip", ".txt", "update.zip", "milelio" };

	// 各分类 (per) 列表的起始时间
	public static final String[] timestamp = { "0", "0", "0", "0", "0", "0",
			"0", "0", "0", "0", "0" };
}
