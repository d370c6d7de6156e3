/*
 * Wraps one saved favourite's content string unchanged, read back through getid.
 */
package com.milelio.fool.node;

// 一条收藏，id 为笑话的 JSON 文本
public class DetailNode {
	private String id;

	public DetailNode(String id) {
		this.id = id;
	}

	public String getid() {
		return id;
	}
}
