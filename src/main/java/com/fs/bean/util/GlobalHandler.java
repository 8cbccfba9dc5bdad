/*
 * Locates a configuration resource by name for the other loaders, first through an optional URL
 * and then through the thread's context class loader. Both lookups try the same four candidates in
 * order, the bare name, /name, META-INF/name and /META-INF/name, and return the first stream that
 * opens, or null when none does. Exceptions at any step are swallowed, so the search moves on to
 * the next candidate.
 */
package com.fs.bean.util;

import com.fs.dev.version.VersionAdapter;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;

public class GlobalHandler extends VersionAdapter implements Serializable {

    /**
     * The caller owns the returned stream; ErrorConfig calls this with a null URL.
     */
    public static InputStream getInputStream(String filename, URL url) {
        InputStream is = null;
        if (url != null) {
            try {
                is = url.openStream();
            } catch (Exception ex) {
            }
        }

        // The calling thread's context class loader decides which resources are visible, so
        // results can differ between threads.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

        if (is == null)
            try {
                is = classLoader.getResourceAsStream(filename);
            } catch (Exception ignoree) {
            }
        if (is == null)
            try {
                is = classLoader.getResourceAsStream("/".concat(filename));
            } catch (Exception ignoree) {
            }
        if (is == null)
            try {
                is = classLoader
                        .getResourceAsStream("META-INF/".concat(filename));
            } catch (Exception ignoree) {
            }
        if (is == null)
            try {
                is = classLoader.getResourceAsStream("/META-INF/"
                        .concat(filename));
            } catch (Exception ignoree) {
            }
        return is;
    }

    /**
     * Unlike getInputStream, each candidate is resolved to a URL and opened with caching disabled,
     * so a resource inside a jar is read through a fresh connection rather than one reused from
     * the URL connection cache.
     */
    public static InputStream getResourceAsStream(String filename, URL url) {
        InputStream is = null;
        if (url != null) {
            try {
                is = url.openStream();
            } catch (Exception ignore) {
            }
        }

        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

        if (is == null) {
            try {
                URL resURL = classLoader.getResource(filename);
                if (resURL != null) {
                    URLConnection resConn = resURL.openConnection();
                    if (resConn != null) {
                        resConn.setUseCaches(false);
                        is = resConn.getInputStream();
                    }
                }
            } catch (Exception ignore) {
            }
        }
        if (is == null)
            try {
                URL resURL = classLoader.getResource("/".concat(filename));
                if (resURL != null) {
                    URLConnection resConn = resURL.openConnection();
                    if (resConn != null) {
                        resConn.setUseCaches(false);
                        is = resConn.getInputStream();
                    }
                }
            } catch (Exception ignore) {
            }
        if (is == null)
            try {
                URL resURL = classLoader.getResource("META-INF/".concat(filename));
                if (resURL != null) {
                    URLConnection resConn = resURL.openConnection();
                    if (resConn != null) {
                        resConn.setUseCaches(false);
                        is = resConn.getInputStream();
                    }
                }
            } catch (Exception ignore) {
            }
        if (is == null)
            try {
                URL resURL = classLoader.getResource(
                        "/META-INF/".concat(filename));
                if (resURL != null) {
                    URLConnection resConn = resURL.openConnection();
                    if (resConn != null) {
                        resConn.setUseCaches(false);
                        is = resConn.getInputStream();
                    }
                }
            } catch (Exception ignore) {
            }
        return is;
    }

    public String fetchVersion() {
        return super.fetchVersion()
                + GlobalHandler.class
                + "=$Revision: 1.0 $\n";
    }

    /**
     * Runs the lookup for the first argument and discards the stream.
     */
    public static void main(String[] args) {
        if (args.length > 0) {
            String filename = args[0];
            getInputStream(filename, null);
        }
    }

}
