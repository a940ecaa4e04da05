/*
 * Declares an empty final holder class with no members.
 */
package test.liruimin.utils.permission;

public final class PermissionConstants {
}
