// Stand-in for the action-sheet library: called with the sheet and the chosen action's title.
package com.aromajoin.actionsheet;

public interface OnActionListener {

    void onSelected(ActionSheet actionSheet, String title);
}
