/*
 * Callback for asking the host to switch to a grid or list fragment for a folder ID.
 */
package com.welnerio.ui;

public interface GridListSelectionListener {

	public void onReplaceGridFragment(String folderID);

	public void onReplaceListFragment(String folderID);
}
