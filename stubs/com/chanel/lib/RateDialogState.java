// Stands in for com.chanel.lib.RateDialogState of the maker's own rate library, which no registry serves: whether the
// rate dialog that was shown last has been finished.
package com.chanel.lib;

public class RateDialogState {
    private static volatile boolean finished;

    public static boolean isFinished() {
        return finished;
    }

    public static void setFinished(boolean value) {
        finished = value;
    }
}
