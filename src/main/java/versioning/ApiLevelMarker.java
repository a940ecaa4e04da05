/*
 * Holds one empty static method annotated with SinceKotlin version 1.6.
 */
package versioning;

import kotlin.SinceKotlin;

public final class ApiLevelMarker {
    @SinceKotlin(version = "1.6")
    public static void markApi() {
    }
}
