/*
 * Resource id tables for the settings screen, kept index-aligned: entry i of btn, btnbg, btnbg_
 * and bg all belong to the same one of five choices, e.g. b13 goes with tab3, tab3_ and bg3.
 */
package com.milelio.fool.tool;

import com.milelio.fool.R;

public class Tools {

	// 设置页的五个按钮
	public static final int[] btn = { R.id.b11, R.id.b12, R.id.b13, R.id.b21,
			R.id.b22 };

	// 按钮的普通和选中背景
	public static final int[] btnbg = { R.drawable.tab1, R.drawable.tab2,
			R.drawable.tab3, R.drawable.tab4, R.drawable.tab5 };
	public static final int[] btnbg_ = { R.drawable.tab1_, R.drawable.tab2_,
			R.drawable.tab3_, R.drawable.tab4_, R.drawable.tab5_ };

	// 可选的背景
	public static final int[] bg = { R.drawable.bg1, R.drawable.bg2,
			R.drawable.bg3, R.drawable.bg4, R.drawable.bg5 };
}
