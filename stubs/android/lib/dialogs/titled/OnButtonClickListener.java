// Stand-in for an outside dialog library that no registry serves, written from its callers.
// Called when the titled dialog's button is pressed, after the dialog is dismissed.
package lib.dialogs.titled;

public interface OnButtonClickListener {

    void onClick();
}
