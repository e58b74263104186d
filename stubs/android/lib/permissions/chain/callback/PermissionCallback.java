// Stand-in for an outside runtime-permission library that no registry serves, written from its callers.
package lib.permissions.chain.callback;

import java.util.ArrayList;

public interface PermissionCallback {

    void onPermissionsGranted(int requestCode, ArrayList<String> granted);

    default void onPermissionsRequested() {
    }

    default void onPermissionDenied(int requestCode) {
    }
}
