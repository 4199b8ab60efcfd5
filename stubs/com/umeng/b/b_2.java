/* Replacement for Umeng's feedback sync listener: a gets the replies received, b the replies sent. */
package com.umeng.b;

import java.util.List;

import com.umeng.b.a.d;

public interface b_2 {
	void a(List<d> replyList);

	void b(List<d> replyList);
}
