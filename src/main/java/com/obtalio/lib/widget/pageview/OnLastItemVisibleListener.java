/*
 * Called by PageRecyclerView when a user scroll reveals the last item while loading is idle.
 */
package com.obtalio.lib.widget.pageview;

public interface OnLastItemVisibleListener
{
	void onLastItemVisible();
}
