// Stand-in for com.afollestad.materialdialogs.DialogAction (material-dialogs 0.9.x; the served 0.9.6.0 does not link beside androidx here).
package com.afollestad.materialdialogs;

/** The button of a dialog that was pressed. */
public enum DialogAction {
    POSITIVE, NEGATIVE
}
