package com.hyphenate.easeui.utils;

/**
 * Where the app server lives. The host comes from the system property "curtainups.host"
 * (host[:port], no scheme), so it can point at the stand-in server on this machine.
 */
public class URL {

    /** host[:port] of the app server, without scheme. */
    public static String getUrl() {
        return System.getProperty("curtainups.host", "localhost:8443");
    }

    /** "https://host/" */
    public static String getRootUrl() {
        return "https://" + getUrl() + "/";
    }

    /** Root URL + path; a path that is already an absolute URL comes back unchanged. */
    public static String getUrlWithRoot(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return getRootUrl() + path;
    }

    /** For server paths that start with "/" (image paths, Location headers). */
    public static String getUrlWithRootNoSlash(String path) {
        return "https://" + getUrl() + path;
    }
}
