// Stand-in for Paper's PermissionDefault: who holds a permission that nobody granted.
package org.bukkit.permissions;

public enum PermissionDefault {
    TRUE,
    OP
}
