// Stand-in for the Pgyer crash reporter: nothing is reported.
package com.pgyersdk.crash;

public class PgyCrashManager {

    public static void register() {
    }
}
