/*
 * An empty final class with no members or behaviour.
 */
package test.liruimin.utils.utils;

public final class PlaceholderRes {
}
