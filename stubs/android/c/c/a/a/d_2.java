// Stand-in for an outside dialog library that no registry serves, written from its callers.
// The success form of the titled dialog.
package c.c.a.a;

import android.content.Context;
import android.graphics.Color;

public class d_2 extends TitledDialog {

    public d_2(Context context) {
        super(context, Color.rgb(0x38, 0x8E, 0x3C), android.R.drawable.ic_dialog_info, "OK");
    }

    public void s(String buttonText) {
        setButtonText(buttonText);
    }

    public void u(int colorRes) {
        setButtonColor(colorRes);
    }

    public void t(int colorRes) {
        setButtonTextColor(colorRes);
    }
}
