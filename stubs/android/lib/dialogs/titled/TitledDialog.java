// Stand-in for an outside dialog library that no registry serves, written from its callers.
// A dialog with a coloured header (icon and title), a message and one button.
package lib.dialogs.titled;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public abstract class TitledDialog {

    private final Context context;
    private final Dialog dialog;
    private final LinearLayout header;
    private final ImageView icon;
    private final TextView title;
    private final TextView message;
    private final Button button;
    private OnButtonClickListener listener;

    protected TitledDialog(Context context, int defaultColor, int defaultIcon, String defaultButtonText) {
        this.context = context;
        int padding = dp(16);

        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(padding, padding, padding, padding);
        header.setBackgroundColor(defaultColor);

        icon = new ImageView(context);
        icon.setImageResource(defaultIcon);
        icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        header.addView(icon, new LinearLayout.LayoutParams(dp(32), dp(32)));

        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setPadding(padding, 0, 0, 0);
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        message = new TextView(context);
        message.setTextColor(Color.DKGRAY);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        message.setPadding(padding, padding, padding, padding);

        button = new Button(context);
        button.setText(defaultButtonText);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(defaultColor);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick();
                }
            }
        });

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(header, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(message, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(padding, 0, padding, padding);
        root.addView(button, buttonParams);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    private int color(int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setHeaderColor(int colorRes) {
        header.setBackgroundColor(color(colorRes));
    }

    public void setIcon(int drawableRes, int tintColorRes) {
        icon.setImageResource(drawableRes);
        icon.setColorFilter(color(tintColorRes), PorterDuff.Mode.SRC_IN);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setButtonClickListener(OnButtonClickListener clickListener) {
        listener = clickListener;
    }

    public void show() {
        dialog.show();
    }

    public void setButtonText(String text) {
        button.setText(text);
    }

    public void setButtonColor(int colorRes) {
        button.setBackgroundColor(color(colorRes));
    }

    public void setButtonTextColor(int colorRes) {
        button.setTextColor(color(colorRes));
    }
}
