/* Replacement for Umeng's feedback reply. */
package com.umeng.b.a;

public class d {
	public final String content;

	public d(String content) {
		this.content = content;
	}
}
