// Stand-in for an outside dialog library that no registry serves, written from its callers.
// The success form of the titled dialog.
package lib.dialogs.titled;

import android.content.Context;
import android.graphics.Color;

public class SuccessDialog extends TitledDialog {

    public SuccessDialog(Context context) {
        super(context, Color.rgb(0x38, 0x8E, 0x3C), android.R.drawable.ic_dialog_info, "OK");
    }
}
