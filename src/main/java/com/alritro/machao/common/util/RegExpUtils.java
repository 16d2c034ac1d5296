package com.alritro.machao.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExpUtils {

    // group 1: an existing anchor or any other tag, kept as is; group 2: a bare web link
    private static final Pattern LINK = Pattern.compile(
            "(<a\\s[^>]*>.*?</a>|<[^>]*>)|(https?://[^\\s<>\"']+)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** Wraps bare http(s) links of the text in anchors for Html.fromHtml. */
    public static String parseWebLink(String text) {
        if (text == null) {
            return "";
        }
        Matcher m = LINK.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String s = m.group(1) != null ? m.group() : "<a href=\"" + m.group(2) + "\">" + m.group(2) + "</a>";
            m.appendReplacement(sb, Matcher.quoteReplacement(s));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
