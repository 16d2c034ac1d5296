/*
 * Namespaced Intent extra keys for an href value and a detail value.
 */
package com.obtalio.lib.sandflow;

public class SFIntent {
	public static final String EXTRA_HREF = "com.obtalio.lib.sandflow.intent.extra.HREF";
	public static final String EXTRA_DETAIL = "com.obtalio.lib.sandflow.intent.extra.DETAIL";
}
