// Stand-in for an outside runtime-permission library that no registry serves, written from its callers.
// Asks for a permission type's permissions; the system's answer arrives in the activity's
// onRequestPermissionsResult. When all are held already, the callback hears of the grant at once.
package lib.permissions.chain.request;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;

import lib.permissions.chain.callback.PermissionCallback;
import lib.permissions.chain.model.PermissionType;

public class PermissionRequest {

    private final Activity activity;
    private final int requestCode;
    private final PermissionCallback callback;
    private final PermissionType permissionType;
    private final String rationaleMessage;

    private PermissionRequest(Builder builder) {
        this.activity = builder.activity;
        this.requestCode = builder.requestCode;
        this.callback = builder.callback;
        this.permissionType = builder.permissionType;
        this.rationaleMessage = builder.rationaleMessage;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void request() {
        final String[] permissions = permissionType.getPermissions();
        boolean allGranted = true;
        boolean showRationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    showRationale = true;
                }
            }
        }
        if (allGranted) {
            if (callback != null) {
                callback.onPermissionsGranted(requestCode, new ArrayList<String>(Arrays.asList(permissions)));
            }
            return;
        }
        if (showRationale && rationaleMessage != null && !rationaleMessage.isEmpty()) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationaleMessage)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            askSystem(permissions);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback != null) {
                                callback.onPermissionDenied(requestCode);
                            }
                        }
                    })
                    .show();
            return;
        }
        askSystem(permissions);
    }

    private void askSystem(String[] permissions) {
        if (callback != null) {
            callback.onPermissionsRequested();
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static class Builder {

        private Activity activity;
        private int requestCode;
        private PermissionCallback callback;
        private PermissionType permissionType;
        private String rationaleMessage;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setCallback(PermissionCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setPermissionType(PermissionType permissionType) {
            this.permissionType = permissionType;
            return this;
        }

        public Builder setRationaleMessage(String rationaleMessage) {
            this.rationaleMessage = rationaleMessage;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
