/*
 * Holds one category's five strings, set once in the constructor and only read back through the
 * getters; no value is checked, so any of them may be null.
 */
package com.milelio.fool.node;

// 一个分类
public class CatNode {
	private String name;
	private String per;
	private String img;
	private String hot;
	private String news;

	public CatNode(String name, String per, String img, String hot, String news) {
		this.name = name;
		this.per = per;
		this.img = img;
		this.hot = hot;
		this.news = news;
	}

	public String getName() {
		return name;
	}

	public String getPer() {
		return per;
	}

	public String getImg() {
		return img;
	}

	public String getHot() {
		return hot;
	}

	public String getNews() {
		return news;
	}
}
