package com.dorbevel.util;

import com.dorbevel.io.LastModifiedContainer;
import com.dorbevel.naming.SubContext;
import com.dorbevel.naming.archive.MemoryArchiveContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public class ConfigUtils {
    /**
     * Reads a file with multiple entries. Each line consists of a
     * property value followed by a number of properties that get this
     * value, all on the same line.
     *
     * @param pathOrURL The filesystem path to the properties or its
     *        URL.
     *
     * @return The properties mapping properties to values.
     *
     * @throws IOException An IOException was raised.
     */
    public static Properties readMultipleEntryProperties(String pathOrURL)
            throws IOException {
        if (pathOrURL.indexOf(":/") < 0) {
            return readMultipleEntryProperties((new File(pathOrURL)).toURL());
        }

        return readMultipleEntryProperties(new URL(pathOrURL));
    }

    /**
     * Reads a file with multiple entries. Each line consists of a
     * property value followed by a number of properties that get this
     * value, all on the same line.
     *
     * @param url The URL of properties.
     *
     * @return The properties mapping properties to values.
     *
     * @throws IOException An IOException was raised.
     */
    public static Properties readMultipleEntryProperties(URL url)
            throws IOException {
        // The reader is never closed itself. Closing the underlying stream is what releases the
        // connection. A failure while reading skips that close.
        InputStream inStream = url.openConnection().getInputStream();
        BufferedReader in = new BufferedReader(new InputStreamReader(inStream));
        Properties properties = new Properties();

        String line;

        while ((line = in.readLine()) != null) {
            // Blank lines and lines starting with '#' or ';' are comments. A line of only spaces
            // or tabs passes this test but yields no tokens below.
            if ((line.length() == 0) || (line.charAt(0) == '#') ||
                    (line.charAt(0) == ';')) {
                continue;
            }

            StringTokenizer tokenizer = new StringTokenizer(line, " \t");

            if (!tokenizer.hasMoreElements()) {
                continue;
            }

            // The first token is the value and every later token is a key. For example, "x a b"
            // maps a->x and b->x. A line with a single token adds nothing.
            String value = tokenizer.nextToken().intern();

            while (tokenizer.hasMoreElements()) {
                String property = tokenizer.nextToken().intern();
                // A key that repeats, on this line or a later one, keeps the value from the last
                // line that names it.
                properties.put(property, value);
            }
        }

        inStream.close();

        return properties;
    }

    public static Properties readProperties(String pathOrURL)
            throws IOException {
        // Same ":/" test as readMultipleEntryProperties to choose between a file path and a URL.
        if (pathOrURL.indexOf(":/") < 0) {
            return readProperties((new File(pathOrURL)).toURL());
        }

        return readProperties(new URL(pathOrURL));
    }

    /**
     * Loads the properties at the given URL and records their directory and
     * source in "properties.directory" and "properties.source".
     */
    public static Properties readProperties(URL url)
            throws IOException {
        InputStream in = url.openStream();
        Properties properties = new Properties();

        String urlString = url.toExternalForm();
        // The directory keeps its trailing slash. For example, "file:/a/b/c.properties" gives
        // "file:/a/b/". Relative entries are appended to it directly elsewhere in this class.
        properties.put("properties.directory",
            urlString.substring(0, urlString.lastIndexOf('/') + 1));
        properties.put("properties.source", urlString);

        // These two keys are set before load, so a file that defines either key overrides the
        // computed value.
        properties.load(in);
        in.close();

        return properties;
    }

    /**
     * Joins the list with the platform file separator rather than the path separator. Every
     * element must be a String, and an empty list gives "".
     */
    public static String toPath(List paths) {
        StringBuffer result = new StringBuffer();

        for (int i = 0; i < paths.size(); i++) {
            String path = (String) paths.get(i);

            if (i > 0) {
                result.append(File.separatorChar);
            }

            result.append(path);
        }

        return result.toString();
    }

    /**
     * Converts the given relative path to an absolute path, based on the
     * file part of the given URL.
     *
     * @param url The URL whose file part is prepended.
     * @param relPath The relative path.
     *
     * @return The absolute path.
     */
    public static String getAbsolutePath(URL url, String relPath) {
        // A null path is returned as null. A path starting with the platform separator is returned
        // unchanged.
        if (relPath == null) {
            return relPath;
        }

        if (relPath.startsWith(File.separator)) {
            return relPath;
        }

        // Plain concatenation. The URL file part must end in '/' or the last segment runs into
        // relPath.
        String res = url.getFile().concat(relPath);

        return res;
    }

    /**
     * Resolves the named property against the "properties.directory" entry
     * of the properties.
     */
    public static void canonicalizeProperty(Properties properties,
        String propertyName) {
        // If the named property is absent, canonicalize returns null and the property is left as
        // it was.
        String value = canonicalize(properties.getProperty(
                    "properties.directory"),
                properties.getProperty(propertyName));

        if (value != null) {
            properties.put(propertyName, value);
        }
    }

    public static void canonicalizeMultipleProperties(Properties properties,
        String propertyName) {
        StringBuffer buffer = new StringBuffer();
        String values = properties.getProperty(propertyName);
        String directory = properties.getProperty("properties.directory");

        if (values == null) {
            return;
        }

        // Every entry, including the last, gets a trailing ';'. For example, "a;b" becomes
        // "<a>;<b>;".
        StringTokenizer tokenizer = new StringTokenizer(values, ";");

        while (tokenizer.hasMoreElements()) {
            buffer.append(canonicalize(directory, tokenizer.nextToken().trim()));
            buffer.append(';');
        }

        properties.put(propertyName, buffer.toString());
    }

    public static String canonicalizeEntries(String directory,
        String entries, boolean fileProtocol2OSPath) {
        StringBuffer buffer = new StringBuffer();
        StringTokenizer tokenizer = new StringTokenizer(entries, ",");
        boolean first = true;

        while (tokenizer.hasMoreElements()) {
            String value = tokenizer.nextToken().trim();
            int equalsIndex = value.indexOf('=');

            // Entries without '=' are dropped from the result rather than copied through.
            if (equalsIndex < 0) {
                continue;
            }

            String key = value.substring(0, equalsIndex).trim();

            value = value.substring(equalsIndex + 1, value.length()).trim();

            value = ConfigUtils.canonicalize(directory, value);

            // Only values that canonicalize to a file: URL are turned into absolute OS paths. A
            // malformed URL leaves the URL form in place.
            if (value.startsWith("file:") && fileProtocol2OSPath) {
                try {
                    value = (new File(
                            (new URL(value)).getFile().replace('/',
                                File.separatorChar))).getAbsolutePath();
                } catch (java.net.MalformedURLException e) {
                }
            }

            if (!first) {
                buffer.append(", ");
            }

            first = false;
            buffer.append(key);
            buffer.append('=');
            buffer.append(value);
        }

        return buffer.toString();
    }

    public static URL[] toURLs(String paths) {
        return toURLs(paths,
            System.getProperty("user.dir").concat(File.separator));
    }

    /**
     * Canonicalizes the path. If URL, it'll stay URL, if absolute path, it'll
     * be the URL version, and if a relative path, it is combined with the
     * given directory.
     *
     * @param directory the absolute directory or URL (can be null)
     * @param value a URL, absolute path or relative path
     */
    public static String canonicalize(String directory, String value) {
        // Checks run in order: URL, absolute path, no directory, URL directory, then plain
        // directory. The first match wins.
        if (value == null) {
            return null;
        }

        // The index must be > 0, so a value starting with ":/" is not treated as a URL.
        if (value.indexOf(":/") > 0) {
            return value;
        }

        if ((new File(value)).isAbsolute()) {
            try {
                return (new File(value)).getCanonicalFile().toURL().toString();
            } catch (IOException e) {
                // If canonicalization fails, the value is joined to the directory as a plain path,
                // not a URL.
                return (new File(directory, value)).getPath();
            }
        }

        if (directory == null) {
            return value;
        }

        if (directory.indexOf(":/") > 0) {
            if (directory.startsWith("file")) {
                //
                // Canonicalize file:///foo/../bar to file:///bar
                //
                try {
                    // Assumes the directory ends with '/', as properties.directory does. ".."
                    // segments are resolved, and any trailing slash is then cut so the result
                    // names the entry itself.
                    String canon = new File(new URL(directory + value).getFile())
                        .getCanonicalFile().toURL().toString();
                    if (canon.endsWith("/") || canon.endsWith(File.separator))
                        canon = canon.substring(0,canon.length() -1);
                    return canon;
                } catch (IOException e) {
                }
            }
            // Non-file URL directories, and file directories whose canonicalization failed, are
            // joined by plain concatenation.
            return directory + value;
        }

        try {
            return (new File(directory, value)).getCanonicalFile().toURL()
                .toString();
        } catch (IOException e) {
            return (new File(directory, value)).getPath();
        }
    }

    /**
     * Splits a "key1=value1,key2=value2" into a properties.
     *
     * @param string The String containing the properties.
     *
     * @return The extracted Properties.
     */
    public static Properties getEntries(String string) {
        Properties properties = new Properties();
        StringTokenizer tokenizer = new StringTokenizer(string, ",");

        while (tokenizer.hasMoreTokens()) {
            String entry = tokenizer.nextToken();

            // An entry without '=' maps to the empty string. For example, "a=1,b" gives a->"1" and
            // b->"".
            int separatorPos = entry.indexOf('=');

            if (separatorPos < 0) {
                properties.put(entry.trim(), "");
            } else {
                properties.put(entry.substring(0, separatorPos).trim(),
                    entry.substring(separatorPos + 1, entry.length()).trim());
            }
        }

        return properties;
    }

    /**
     * @param paths the paths, separated by ';' or ','
     * @param directory the directory that canonicalizes the URL
     */
    public static URL[] toURLs(String paths, String directory) {
        // Both ';' and ',' separate entries. Empty tokens are skipped by the tokenizer.
        StringTokenizer tokenizer = new StringTokenizer(paths, ";,");
        List urls = new ArrayList();

        while (tokenizer.hasMoreElements()) {
            String path = tokenizer.nextToken();

            try {
                // If canonicalization throws, the raw token is used. Tokens that still do not
                // parse as URLs are dropped without a report.
                path = canonicalize(directory, path);
            } catch (Throwable t) {
            }

            try {
                urls.add(new URL(path));
            } catch (MalformedURLException e) {
                // intentionally ignored!
            }
        }

        return (URL[]) urls.toArray(new URL[urls.size()]);
    }

    /**
     * Returns the properties directory, or the user directory if none is
     * set.
     */
    public static String getURL(Properties properties) {
        String directory = properties.getProperty("properties.directory");

        if (directory == null) {
            return System.getProperty("user.dir");
        }

        return directory;
    }

    /**
     * Get an URL for an absolute or relative file entry in the property
     * files.
     */
    public static URL getPropertyURL(Properties properties,
        String propertyName) {
        // Returns null when the property is missing or its canonical form is not a valid URL.
        String directory = properties.getProperty("properties.directory");
        String value = properties.getProperty(propertyName);

        value = canonicalize(directory, value);

        if (value == null) {
            return null;
        }

        try {
            return new URL(value);
        } catch (MalformedURLException e) {
        }

        return null;
    }

    /**
     * Returns the URLs of the given property, expanding directories to
     * the jar and zip files they contain. No exception here.
     */
    public static URL[] getPropertyLenientURLs(Properties properties,
        String property) {
        return getLenientURLs(properties.getProperty(property),
            properties.getProperty("properties.directory"));
    }

    /**
     * Resolves the URLs against the directory and expands directories to the
     * jar and zip files they contain.
     */
    public static URL[] getLenientURLs(String urlString, String directory) {
        if (urlString == null) {
            return new URL[0];
        }

        URL[] urls = toURLs(urlString, directory);
        List urlList = new ArrayList();

        for (int i = 0; i < urls.length; i++) {
            urlList.addAll(getURLs(urls[i]));
        }

        return (URL[]) urlList.toArray(new URL[urlList.size()]);
    }

    public static List getURLs(URL url) {
        List urls = new ArrayList();
        String fileString = url.getFile();
        File[] files = null;

        // A URL ending in '/' is kept as given and its directory is listed. Without the slash, a
        // listable directory gets a '/' appended, and anything else is kept unchanged.
        if (fileString.endsWith("/")) {
            fileString = fileString.substring(0, fileString.length() - 1);
            urls.add(url);
            files = new File(fileString).listFiles();
        } else {
            files = (new File(fileString)).listFiles();

            if (files != null) {
                try {
                    // URL has no slash at the end and it is a directory...
                    urls.add(new URL(url.toString() + "/"));
                } catch (MalformedURLException e) {
                }
            } else {
                urls.add(url);
            }
        }

        // A path that is not a listable directory contributes only itself.
        if (files == null) {
            return urls;
        }

        try {
            for (int i = 0; i < files.length; i++) {
                String path = files[i].getPath();

                // Only direct children ending in .jar or .zip are added; subdirectories are not
                // searched. The first I/O failure stops the scan and keeps the URLs found so far.
                if (path.endsWith(".jar") || path.endsWith(".zip")) {
                    urls.add(files[i].getCanonicalFile().toURL());
                }
            }
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        }

        return urls;
    }

    /**
     * Canonicalizes every value against the "properties.directory" entry.
     */
    public static void canonicalize(Properties properties) {
        String directory = properties.getProperty("properties.directory");
        // put only replaces values of keys that already exist, so the key set does not change
        // during the walk.
        Iterator iterator = properties.keySet().iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            String value = properties.getProperty(key);

            if (value == null) {
                continue;
            }

            properties.put(key, ConfigUtils.canonicalize(directory, value));
        }
    }

    /**
     * Canonicalizes every value not starting with "*" against the
     * "properties.directory" entry.
     */
    public static void canonicalizeNonWildCards(Properties properties) {
        String directory = properties.getProperty("properties.directory");
        Iterator iterator = properties.keySet().iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            String value = properties.getProperty(key);

            // Values starting with "*" are left exactly as written.
            if ((value == null) || value.startsWith("*")) {
                continue;
            }

            properties.put(key, ConfigUtils.canonicalize(directory, value));
        }
    }

    public static String getClasspath(URL[] urls) {
        StringBuffer classpath = new StringBuffer();

        for (int i = 0; i < urls.length; i++) {
            // Non-file URLs are left out. Each entry, including the last, is followed by the path
            // separator.
            if (urls[i].getProtocol().equals("file")) {
                classpath.append((new File(urls[i].getFile()))
                    .getAbsolutePath());
                classpath.append(File.pathSeparatorChar);
            }
        }

        return classpath.toString();
    }

    public static void canonicalizeProperties(Properties properties,
        String[] propertyKeys) {
        for (int i = 0; i < propertyKeys.length; i++) {
            canonicalizeProperty(properties, propertyKeys[i]);
        }
    }

    public static URL getURL(URL base, String extendingPath)
        throws MalformedURLException, IOException {
        // A string containing ":/" that fails to parse as a URL falls through and is treated as a
        // path.
        if (extendingPath.indexOf(":/") >= 0) {
            // assume well formed URL
            try {
                return new URL(extendingPath);
            } catch (MalformedURLException me) {
            }
        }

        File file = new File(extendingPath);

        if (file.isAbsolute()) {
            // Only the parent is canonicalized, so the final name is kept even if it is a link or
            // does not exist.
            return (new File(file.getParentFile().getCanonicalPath() +
                    File.separatorChar + file.getName())).toURL();
        }

        // else extendingPath is relative path or malformed URL (missing protocol)
        String urlDirectory = null;

        if (base != null) {
            if (base.getProtocol().equals("file")) {
                try {
                    urlDirectory = base.getFile();

                    // The base is reduced to its directory. For example, "/a/b.xml" gives "/a/".
                    if (!urlDirectory.endsWith("/")) {
                        urlDirectory = urlDirectory.substring(0,
                                urlDirectory.lastIndexOf('/') + 1);
                    }

                    return (new File((new File(urlDirectory + extendingPath)).getParentFile()
                                .getCanonicalPath() + File.separatorChar +
                            file.getName())).toURL();
                } catch (IOException ioe) {
                    // retry without canonicalization
                }
            }

            urlDirectory = base.toExternalForm();

            if (!urlDirectory.endsWith("/")) {
                urlDirectory = urlDirectory.substring(0,
                        urlDirectory.lastIndexOf('/') + 1);
            }
        } else {
            urlDirectory = (new File(System.getProperty("user.dir"))).toURL()
                .toExternalForm();
        }

        // Reached for a non-file base, for a file base whose canonicalization failed, or for no
        // base, which resolves against user.dir.
        return new URL(urlDirectory + extendingPath);
    }

    public static long getLastModified(LastModifiedContainer CL, String name)
        throws IOException {
        // Unwraps nested sub-contexts to find an enclosing memory archive.
        if (CL instanceof SubContext) {
            SubContext subContext = (SubContext) CL;

            while (subContext.getContext() instanceof SubContext) {
                subContext = (SubContext) subContext.getContext();
            }

            if (subContext.getContext() instanceof MemoryArchiveContext) {
                CL = (LastModifiedContainer) subContext.getContext();
            }
        }

        // Walks up to the outermost memory archive, through both parents and sub-context wrappers.
        // That archive's own time is returned and the name is not used.
        if (CL instanceof MemoryArchiveContext) {
            MemoryArchiveContext ret = (MemoryArchiveContext) CL;

            // Walk up to the outermost memory archive
            while (true) {
                if (ret.getParent() instanceof MemoryArchiveContext) {
                    ret = (MemoryArchiveContext) ret.getParent();
                    continue;
                }

                if (ret.getParent() instanceof SubContext) {
                    SubContext subContext = (SubContext) ret.getParent();

                    while (subContext.getContext() instanceof SubContext) {
                        subContext = (SubContext) subContext.getContext();
                    }

                    if (subContext.getContext() instanceof MemoryArchiveContext) {
                        ret = (MemoryArchiveContext) subContext.getContext();
                        continue;
                    }
                }

                break;
            }

            return ret.getLastModified();
        }

        return CL.getLastModified(name);
    }

    public static File toFile(URL url)
        throws MalformedURLException {
        String protocol = url.getProtocol();

        // A null protocol is allowed through. Any other protocol than "file" is rejected.
        if ((protocol != null) &&!protocol.equals("file")) {
            throw new MalformedURLException(url +
                " does not point at a File");
        }

        String path = url.getPath();

        if (path == null) {
            throw new MalformedURLException("URL has no path");
        }

        // The path is not URL-decoded, so escapes such as "%20" stay in the file name.
        path = path.replace('/', File.separatorChar);

        return new File(path);
    }
}
