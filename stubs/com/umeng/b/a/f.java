/* Replacement for Umeng's feedback user info: the contact, e.g. {email=a@b.cn}. */
package com.umeng.b.a;

import java.util.HashMap;
import java.util.Map;

public class f {
	private Map<String, String> contact = new HashMap<String, String>();

	public void a(Map<String, String> contact) {
		this.contact = contact;
	}

	@Override
	public String toString() {
		return contact.toString();
	}
}
