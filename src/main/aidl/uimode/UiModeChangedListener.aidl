package uimode;

/** Told by AlertDialogService when the system flips between dark and light mode. */
interface UiModeChangedListener {
    void onUiModeChanged();
}
