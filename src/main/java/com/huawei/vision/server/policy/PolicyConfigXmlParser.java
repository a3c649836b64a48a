/*
 * Reads the policy XML into a PolicyConfiguration made of start and stop condition lists. parse
 * puts the pull parser on the root element, and readPolicy then descends through
 * startup_configuration, its start and stop blocks, and each condition, with one reader per level.
 * Each reader consumes its element from START_TAG to the matching END_TAG, so the caller's loop
 * resumes at the next sibling. Unrecognised elements are passed over whole by skip, and absent
 * fields keep their defaults.
 */
package com.huawei.vision.server.policy;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PolicyConfigXmlParser {

    private static final String TAG = LogTags.getAppTag(PolicyConfigXmlParser.class.getSimpleName());
    private static final String FIELD_CONFIG = "config";
    private static final String FIELD_RUNTIME = "runtime";
    private static final String FIELD_CORE = "core";
    private static final String FIELD_ID = "id";
    private static final String FIELD_NAME = "name";
    private static final String FIELD_LOADING_0 = "loading_threshold_0";
    private static final String FIELD_LOADING_1 = "loading_threshold_1";
    private static final String FIELD_LOADING_2 = "loading_threshold_2";
    private static final String FIELD_TEMPERATURE = "temperature";
    private static final String FIELD_POWER_0 = "power_threshold_0";
    private static final String FIELD_POWER_1 = "power_threshold_1";
    private static final String FIELD_POWER_2 = "power_threshold_2";
    private static final String FIELD_STARTUP_CONFIG = "startup_configuration";
    private static final String FIELD_START = "start";
    private static final String FIELD_STOP = "stop";
    private static final String FIELD_CONDITION = "condition";
    private static final String FIELD_ACTIVE = "active";
    private static final String FIELD_VALUE = "value";
    /**
     * A null namespace makes require accept the named tag in any namespace.
     */
    private static final String NS = null;

    /**
     * Throws if the document is malformed or its root is not config. The stream is not closed
     * here, so the caller still owns it.
     */
    public PolicyConfiguration parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        // A null encoding lets the parser detect the encoding from the stream.
        parser.setInput(in, null);
        // Moves past leading whitespace to the root start tag.
        parser.nextTag();
        return readPolicy(parser);
    }

    /**
     * Keeps only the last startup_configuration seen, and skips runtime and any other section
     * whole. If no startup_configuration appears, the result wraps a null StartupConfiguration.
     */
    private PolicyConfiguration readPolicy(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        StartupConfiguration startupConfiguration = null;
        parser.require(XmlPullParser.START_TAG, NS, FIELD_CONFIG);
        // The loop ends at config's own END_TAG, because each nested element is fully consumed by
        // its reader or by skip before next is called again.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(FIELD_STARTUP_CONFIG)) {
                startupConfiguration = readStartupConfiguration(parser);
            } else if (name.equals(FIELD_RUNTIME)) {
                GalleryLog.debug(TAG, "readPolicy FIELD_RUNTIME");
                skip(parser);
            } else {
                skip(parser);
            }
        }
        return new PolicyConfiguration(startupConfiguration);
    }

    private CoreConfiguration readRuntime(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        String name = null;
        int id = 0, loading0 = 0, loading1 = 0, loading2 = 0, temperature = 0,
                power0 = 0, power1 = 0, power2 = 0;
        parser.require(XmlPullParser.START_TAG, NS, FIELD_CORE);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String field = parser.getName();
            if (field.equals(FIELD_ID)) {
                id = readId(parser);
            } else if (field.equals(FIELD_NAME)) {
                name = readName(parser);
            } else if (field.equals(FIELD_LOADING_0)) {
                loading0 = readIntValue(parser, field);
            } else if (field.equals(FIELD_LOADING_1)) {
                loading1 = readIntValue(parser, field);
            } else if (field.equals(FIELD_LOADING_2)) {
                loading2 = readIntValue(parser, field);
            } else if (field.equals(FIELD_TEMPERATURE)) {
                temperature = readIntValue(parser, field);
            } else if (field.equals(FIELD_POWER_0)) {
                power0 = readIntValue(parser, field);
            } else if (field.equals(FIELD_POWER_1)) {
                power1 = readIntValue(parser, field);
            } else if (field.equals(FIELD_POWER_2)) {
                power2 = readIntValue(parser, field);
            } else {
                skip(parser);
            }
        }
        return new CoreConfiguration(id, name, temperature, loading0, loading1, loading2, power0, power1, power2);
    }


    private int readIntValue(XmlPullParser parser, String field)
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NS, field);
        int value = Utils.parseIntSafely(readText(parser), 0);
        parser.require(XmlPullParser.END_TAG, NS, field);
        return value;
    }

    /**
     * The lists start empty, so a missing start or stop block yields an empty list rather than
     * null. A repeated block replaces the earlier list instead of adding to it.
     */
    private StartupConfiguration readStartupConfiguration(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        List<StartupCondition> startupTriggers = new ArrayList<>();
        List<StartupCondition> stopTriggers = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, NS, FIELD_STARTUP_CONFIG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(FIELD_START)) {
                startupTriggers = readConditions(parser, FIELD_START);
            } else if (name.equals(FIELD_STOP)) {
                stopTriggers = readConditions(parser, FIELD_STOP);
            } else {
                skip(parser);
            }
        }
        return new StartupConfiguration(startupTriggers, stopTriggers);
    }

    /**
     * Collects the condition children of the element named by field, in document order. Other
     * children are skipped, and a block with no conditions gives an empty list.
     */
    private List<StartupCondition> readConditions(XmlPullParser parser, String field)
            throws XmlPullParserException, IOException {
        List<StartupCondition> conditions = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, NS, field);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(FIELD_CONDITION)) {
                conditions.add(readCondition(parser));
            } else {
                skip(parser);
            }
        }
        return conditions;
    }

    /**
     * Fields may come in any order, and a repeated field keeps its last value, while missing ones
     * stay 0 or null. For example, id 3, name BATTERYOK, active 1 and value 20 become
     * StartupCondition(3, "BATTERYOK", 1, 20).
     */
    private StartupCondition readCondition(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        String name = null;
        int active = 0;
        int id = 0;
        int value = 0;
        parser.require(XmlPullParser.START_TAG, NS, FIELD_CONDITION);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String field = parser.getName();
            if (field.equals(FIELD_ID)) {
                id = readId(parser);
            } else if (field.equals(FIELD_NAME)) {
                name = readName(parser);
            } else if (field.equals(FIELD_ACTIVE)) {
                active = readActive(parser);
            } else if (field.equals(FIELD_VALUE)) {
                value = readValue(parser);
            } else {
                skip(parser);
            }

        }
        return new StartupCondition(id, name, active, value);
    }

    /**
     * readId, readActive and readValue differ only in the tag they require. An empty element reads
     * as an empty string, which is passed to parseIntSafely with 0 as the fallback.
     */
    private int readId(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NS, FIELD_ID);
        int id = Utils.parseIntSafely(readText(parser), 0);
        parser.require(XmlPullParser.END_TAG, NS, FIELD_ID);
        return id;
    }

    private int readActive(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NS, FIELD_ACTIVE);
        int active = Utils.parseIntSafely(readText(parser), 0);
        parser.require(XmlPullParser.END_TAG, NS, FIELD_ACTIVE);
        return active;
    }

    private int readValue(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NS, FIELD_VALUE);
        int value = Utils.parseIntSafely(readText(parser), 0);
        parser.require(XmlPullParser.END_TAG, NS, FIELD_VALUE);
        return value;
    }

    /**
     * An empty name element gives an empty string, so the caller's null remains only when the
     * element is absent.
     */
    private String readName(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NS, FIELD_NAME);
        String name = readText(parser);
        parser.require(XmlPullParser.END_TAG, NS, FIELD_NAME);
        return name;
    }

    /**
     * Leaves the parser on the element's END_TAG either way. With text, nextTag steps to the
     * closing tag; without text, next has already landed there and the result stays empty.
     */
    private String readText(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // If a child element follows the text, nextTag stops on that start tag, and the
            // caller's require for END_TAG then throws.
            parser.nextTag();
        }
        return result;
    }

    /**
     * Consumes the current element and all its descendants by counting depth. For <a><b/></a> the
     * count starts at 1, rises to 2 on <b>, drops to 1 on </b> and stops at 0 on </a>, leaving the
     * parser on </a>. Calling it anywhere but a START_TAG throws IllegalStateException.
     */
    private void skip(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            int event = parser.next();
            if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.START_TAG) {
                depth++;
            }
        }
    }
}
