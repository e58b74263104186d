// Stand-in for an outside dialog library that no registry serves, written from its callers.
// The error form of the titled dialog.
package lib.dialogs.titled;

import android.content.Context;
import android.graphics.Color;

public class ErrorDialog extends TitledDialog {

    public ErrorDialog(Context context) {
        super(context, Color.rgb(0xD3, 0x2F, 0x2F), android.R.drawable.ic_dialog_alert, "OK");
    }
}
