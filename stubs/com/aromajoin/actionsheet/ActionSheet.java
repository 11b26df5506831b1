// Stand-in for the action-sheet library: a dialog that shows the title and the actions in the
// order added, and calls the chosen action's listener.
package com.aromajoin.actionsheet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.ArrayList;

public class ActionSheet {

    public enum Style { DEFAULT, DESTRUCTIVE }

    private final Context context;
    private final ArrayList<String> titles = new ArrayList<String>();
    private final ArrayList<OnActionListener> listeners = new ArrayList<OnActionListener>();
    private String title;
    private AlertDialog dialog;

    public ActionSheet(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // The sheet opens as a dialog over the whole screen, so it needs no anchor.
    public void setSourceView(View view) {
    }

    /**
     * The style is ignored here; the library draws destructive actions differently.
     */
    public void addAction(String title, Style style, OnActionListener listener) {
        titles.add(title);
        listeners.add(listener);
    }

    public void show() {
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(titles.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listeners.get(which).onSelected(ActionSheet.this, titles.get(which));
                    }
                })
                .show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
