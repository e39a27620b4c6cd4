/*
 * Builds AppCompat alert dialogs that can take an extra style over their theme and be shown in a
 * chosen window type. show() creates the dialog, sets the type on its window, then shows it.
 */
package app.alertdialog;

import android.content.Context;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's dialog builder: an AppCompat builder whose dialog can be shown in a given window type
 * (for example over other apps).
 */
public class AlertDialogBuilder extends AlertDialog.Builder {
    /**
     * 0 means no type was set, and show() leaves the window type alone.
     */
    private int windowType;

    public AlertDialogBuilder(Context context) {
        super(context);
    }

    /**
     * The context in the given theme, with the given style laid over it.
     */
    public static Context createThemedContext(Context context, int theme, int style) {
        ContextThemeWrapper themed = new ContextThemeWrapper(context, theme);
        // With force true, the style's attributes replace any the theme already sets.
        themed.getTheme().applyStyle(style, true);
        return themed;
    }

    public AlertDialogBuilder setWindowType(int windowType) {
        this.windowType = windowType;
        return this;
    }

    /** The background blur of the vendor dialog has no counterpart here. */
    public AlertDialogBuilder setBlurBackground(boolean blur) {
        return this;
    }

    /** The vendor dialog's message sizing has no counterpart here. */
    public AlertDialogBuilder setAdaptiveMessage(boolean adaptive) {
        return this;
    }

    @Override
    public AlertDialog show() {
        AlertDialog dialog = create();
        // The type goes on the created dialog's window before show() adds that window.
        if (windowType != 0 && dialog.getWindow() != null) {
            dialog.getWindow().setType(windowType);
        }
        dialog.show();
        return dialog;
    }
}
