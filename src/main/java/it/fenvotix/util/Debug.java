/*
 * Console diagnostics gated by one static flag shared by all callers: each print method writes to
 * standard out, or standard error for stack traces, only while the flag is on.
 */
package it.fenvotix.util;

/*
 * Useful class for debugging
 * */
public class Debug {

    /**
     * Off by default, so every method below stays silent until setDebugMode(true) is called.
     */
    private static boolean debugMode = false;

    public static boolean isDebugMode() {
        return Debug.debugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        Debug.debugMode = debugMode;
    }

    public static void error(String message) {
        if (Debug.debugMode) {
            // The message is prefixed with "Error: ", while msg prints the message unchanged.
            System.out.println("Error: " + message);
        }

    }

    public static void warning(String message) {
        if (Debug.debugMode) {
            System.out.println("Warning: " + message);
        }

    }

    public static void msg(String message) {
        if (Debug.debugMode) {
            System.out.println(message);
        }

    }

    public static void printStackTrace(Exception e) {

        if (Debug.debugMode) {
            e.printStackTrace();
        }

    }

}
