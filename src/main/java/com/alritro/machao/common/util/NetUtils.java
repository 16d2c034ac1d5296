/*
 * Percent-encodes strings for URLs. urlEncodeStr form-encodes a single value as UTF-8, and
 * urlEncode reuses it on only the unsafe runs of a whole URL.
 */
package com.alritro.machao.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetUtils {

    /**
     * Matches runs of characters outside printable ASCII: spaces, control characters, DEL and
     * non-ASCII.
     */
    private static final Pattern UNSAFE = Pattern.compile("[^\\x21-\\x7e]+");

    /** Encodes a query value; null gives "". */
    public static String urlEncodeStr(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // This falls back to the unencoded string if the UTF-8 lookup ever fails.
            return str;
        }
    }

    /** Encodes only spaces and non-ASCII characters of a whole URL, keeping its structure. */
    public static String urlEncode(String url) {
        if (url == null) {
            return "";
        }
        Matcher m = UNSAFE.matcher(url);
        StringBuffer sb = new StringBuffer();
        // Form encoding turns spaces into "+", and these runs never contain a literal "+", so
        // every "+" is a space and becomes "%20". For example, "a b/é" gives "a%20b/%C3%A9".
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(urlEncodeStr(m.group()).replace("+", "%20")));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
