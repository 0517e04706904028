// Stand-in for AndroidX AlertDialog.Builder: builds a platform AlertDialog from its params P.
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog {
    public static class Builder {
        private final Context context;
        public final AlertController.AlertParams P = new AlertController.AlertParams();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Returns a platform AlertDialog, unlike AndroidX, whose create() returns its own
         * AlertDialog class.
         */
        public android.app.AlertDialog create() {
            return new android.app.AlertDialog.Builder(context)
                    .setTitle(P.mTitle)
                    .setIcon(P.mIconId)
                    .setPositiveButton(P.mPositiveButtonText, P.mPositiveButtonListener)
                    .setCancelable(P.mCancelable)
                    .create();
        }
    }
}
