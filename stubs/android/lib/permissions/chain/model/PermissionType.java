// Stand-in for an outside runtime-permission library that no registry serves, written from its callers.
package lib.permissions.chain.model;

import android.Manifest;

public enum PermissionType {
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION);

    private final String[] permissions;

    PermissionType(String... permissions) {
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        return permissions.clone();
    }
}
