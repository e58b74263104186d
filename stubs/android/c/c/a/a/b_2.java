// Stand-in for an outside dialog library that no registry serves, written from its callers.
// The error form of the titled dialog.
package c.c.a.a;

import android.content.Context;
import android.graphics.Color;

public class b_2 extends TitledDialog {

    public b_2(Context context) {
        super(context, Color.rgb(0xD3, 0x2F, 0x2F), android.R.drawable.ic_dialog_alert, "OK");
    }

    public void q(String buttonText) {
        setButtonText(buttonText);
    }

    public void p(int colorRes) {
        setButtonColor(colorRes);
    }
}
