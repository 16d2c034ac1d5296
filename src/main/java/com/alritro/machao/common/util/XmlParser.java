/*
 * Turns a plist XML resource into nested Java collections. parsePlist skips ahead to the first
 * dict element and hands it to parseValue, which recurses through dict and array elements. Each
 * parseValue call leaves the parser on its element's END_TAG, so the caller's nextTag loop moves
 * on to the next sibling.
 */
package com.alritro.machao.common.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XmlParser {

    /** Parses a plist XML resource: dict -> LinkedHashMap, array -> ArrayList, other values -> String. */
    public static Map parsePlist(Context context, int xmlResId) {
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            int type;
            // Anything before the first dict start tag is skipped.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG && "dict".equals(parser.getName())) {
                    return (Map) parseValue(parser);
                }
            }
        } catch (Exception e) {
            // Any parse or IO failure is only printed and the method returns null; the parser is
            // closed either way.
            e.printStackTrace();
        } finally {
            parser.close();
        }
        return null;
    }

    // Starts on the value's START_TAG and ends on its END_TAG.
    private static Object parseValue(XmlPullParser parser) throws XmlPullParserException, IOException {
        String tag = parser.getName();
        if ("dict".equals(tag)) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            String key = null;
            // nextTag stops on this dict's END_TAG and ends the loop, so key and value elements
            // alternate inside it.
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                if ("key".equals(parser.getName())) {
                    // nextText leaves the parser on the key's END_TAG, ready for the value
                    // element.
                    key = parser.nextText();
                } else {
                    // The value is stored under the last key read. A repeated key overwrites the
                    // earlier value but keeps its original position in the map.
                    map.put(key, parseValue(parser));
                }
            }
            return map;
        }
        if ("array".equals(tag)) {
            List<Object> list = new ArrayList<Object>();
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                list.add(parseValue(parser));
            }
            return list;
        }
        // string, integer, real and date values come back as their text. Empty elements such as
        // true and false give "".
        return parser.nextText();
    }
}
