/*
 * Reads a SharedPreferences-style XML file into a flat string map. getFullCloneConfig opens the
 * file and builds a pull parser, and getConfigFromXml walks its events, skipping the map element
 * and storing one name-value pair for every other start tag. Failures are logged rather than
 * thrown: the outer method returns an empty map, and the inner one returns whatever it collected
 * before the error.
 */
package com.huawei.gallery.fullclone.restore.utils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.FileInputStream;
import com.huawei.util.GalleryFileUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FullCloneReadConfigXml {
    private static final String NAME_TAG = "name";
    private static final String VALUE_TAG = "value";
    private static final String CONFIG_MAP_TAG = "map";
    private static final String CONFIG_STRING_TAG = "string";

    private static final String XML_TYPE = "UTF-8";
    private static final int INIT_MAX_NUM = 10;
    private static final String TAG = LogTags.getGalleryFullCloneTag(FullCloneReadConfigXml.class
                    .getSimpleName());

    private FullCloneReadConfigXml() {
    }

    /**
     * Values of string elements come from their text, all others from the value attribute; for
     * example, <int name="n" value="3"/> maps n to 3 and <string name="s">ab</string> maps s to
     * ab. A repeated name keeps the last value, and a tag without a name attribute is stored under
     * a null key.
     */
    private static Map<String, String> getConfigFromXml(XmlPullParser parser) {
        Map<String, String> cloneConfig = new HashMap<String, String>(INIT_MAX_NUM);
        try {
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT;
                    eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    String startTag = parser.getName();
                    if (CONFIG_MAP_TAG.equalsIgnoreCase(startTag)) {
                        continue;
                    }
                    String name = parser.getAttributeValue(null, NAME_TAG);
                    // nextText leaves the parser on the closing tag, so the loop's next() moves
                    // past it without reading the text again.
                    String value = CONFIG_STRING_TAG.equalsIgnoreCase(startTag) ?
                            parser.nextText() : parser.getAttributeValue(null, VALUE_TAG);
                    cloneConfig.put(name, value);
                }
            }
        } catch (XmlPullParserException ex) {
            GalleryLog.error(TAG, "getFullCloneConfig failed by XmlPullParserException");
        } catch (IOException e) {
            GalleryLog.error(TAG, "getFullCloneConfig failed by IOException");
        }
        return cloneConfig;
    }

    /**
     * The stream is closed in finally on every path. A missing file, a parser setup error or any
     * runtime exception gives an empty map, while parse errors raised during reading are handled
     * inside getConfigFromXml and yield the partial map instead.
     */
    public static Map<String, String> getFullCloneConfig(String configFilePath) {
        FileInputStream inputStream = null;
        File file = null;
        try {
            long start = System.currentTimeMillis();
            file = new File(configFilePath);
            GalleryLog.debug(TAG, "getFullCloneConfig enter>>" + configFilePath + " " + start);
            inputStream = new FileInputStream(file);
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(inputStream, XML_TYPE);
            Map<String, String> cloneConfig = getConfigFromXml(parser);
            long cost = System.currentTimeMillis() - start;
            GalleryLog.debug(TAG, " map size" + cloneConfig.size() + " cost:" + cost);
            return cloneConfig;
        } catch (XmlPullParserException ex) {
            GalleryLog.error(TAG, "getFullCloneConfig failed by XmlPullParserException");
        } catch (FileNotFoundException e) {
            GalleryFileUtils.printFileNotFountMessage(TAG, "getFullCloneConfig", file);
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "getFullCloneConfig failed by RuntimeException");
        } finally {
            Utils.closeSilently(inputStream);
        }
        return new HashMap<String, String>(0);
    }
}
