// Stand-in for XXPermissions' com.hjq.permissions.OnPermissionDescription (see XXPermissions). The app's
// interceptor shows its own explanation banner, so nothing here describes permissions; it is only handed on.
package com.hjq.permissions;

public interface OnPermissionDescription {
}
