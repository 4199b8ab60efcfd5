/* Stand-in for QQ's sign-in SDK error. */
package com.tencent.tauth;

public class UiError {
}
