/*
 * Told after each refresh of a shared category directory whether its contents changed and how many
 * entries it now holds. Runs on the directory's updater thread.
 */
package com.samsung.api;

public interface ContentsDirectoryUpdatedListener {
	public void updatedDirectory(boolean updated, int nContents);
}
