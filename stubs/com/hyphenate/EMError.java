// Stand-in for the chat SDK (Hyphenate/Easemob): error codes.
package com.hyphenate;

/** Error codes handed to callbacks and connection listeners. */
public class EMError {
    public static final int USER_AUTHENTICATION_FAILED = 202;
    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;
    public static final int USER_REMOVED = 207;
}
