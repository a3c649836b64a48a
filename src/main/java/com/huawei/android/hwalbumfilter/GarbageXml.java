package com.huawei.android.hwalbumfilter;

import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.FileInputStream;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The garbage album list, gallery_garbage_album_list.xml, in the directory the cloud config is
 * downloaded to (or the photo manager's config directory). It names the folders that apps fill
 * with cache pictures (gray albums), folders that get a nick name, and the tip intervals:
 *
 * <pre>
 * &lt;garbage_album version="4"&gt;
 *     &lt;entry app_name="App" cache_dir="/App/cache" /&gt;
 *     &lt;nick nick_name="Name" nick_dir="/App/pictures" /&gt;
 *     &lt;config full_tip_interval="14" cloud_card_tip_interval="30" /&gt;
 * &lt;/garbage_album&gt;
 * </pre>
 */
public class GarbageXml {
    static final String FILE_NAME = "gallery_garbage_album_list.xml";

    private static final MyPrinter LOG = new MyPrinter(LogTags.getGarbageAlbumTag("GarbageXml"));
    private static final String TAG_ROOT = "garbage_album";
    private static final String TAG_ENTRY = "entry";
    private static final String TAG_NICK = "nick";
    private static final String TAG_CONFIG = "config";
    private static final String ATTR_VERSION = "version";
    private static final String ATTR_FULL_TIP_INTERVAL = "full_tip_interval";
    private static final String ATTR_CLOUD_CARD_TIP_INTERVAL = "cloud_card_tip_interval";
    private static final int NO_VERSION = -1;

    private final String mFilePath;

    /**
     * @param dirPath the directory of the list, ending with a separator
     */
    public GarbageXml(String dirPath) {
        mFilePath = dirPath + FILE_NAME;
    }

    /**
     * The version of the list, or -1 when there is no readable list.
     */
    public int getVersion() {
        try (InputStream in = new FileInputStream(new File(mFilePath))) {
            XmlPullParser parser = newParser(in);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                    event = parser.next()) {
                if (event == XmlPullParser.START_TAG && TAG_ROOT.equals(parser.getName())) {
                    return Utils.parseIntSafely(parser.getAttributeValue(null, ATTR_VERSION), NO_VERSION);
                }
            }
        } catch (IOException | XmlPullParserException e) {
            LOG.d("no garbage album list at " + mFilePath);
        }
        return NO_VERSION;
    }

    /**
     * Reads the list into the given lists (entries missing a name or folder are left out) and
     * stores the tip intervals. Returns false, with the lists as they were, when the list can't be
     * read.
     */
    public boolean update(List<Entry> entries, List<NickEntry> nickEntries) {
        try (InputStream in = new FileInputStream(new File(mFilePath))) {
            XmlPullParser parser = newParser(in);
            ConfigEntry config = null;
            List<Entry> readEntries = new ArrayList<>();
            List<NickEntry> readNickEntries = new ArrayList<>();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                    event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if (TAG_ENTRY.equals(tag)) {
                    Entry entry = new Entry();
                    setIfPresent(parser, GarbageAlbum.ColumnName.APP_NAME, entry::setAppName);
                    setIfPresent(parser, GarbageAlbum.ColumnName.CACHE_DIR, entry::setCacheDir);
                    if (entry.isReady()) {
                        readEntries.add(entry);
                    }
                } else if (TAG_NICK.equals(tag)) {
                    NickEntry nickEntry = new NickEntry();
                    setIfPresent(parser, GarbageAlbum.ColumnName.NICK_NAME, nickEntry::setNickName);
                    setIfPresent(parser, GarbageAlbum.ColumnName.NICK_DIR, nickEntry::setNickDir);
                    if (nickEntry.isReady()) {
                        readNickEntries.add(nickEntry);
                    }
                } else if (TAG_CONFIG.equals(tag)) {
                    config = new ConfigEntry();
                    config.setFullTipTimeInterval(parser.getAttributeValue(null, ATTR_FULL_TIP_INTERVAL));
                    config.setCloudCardTipTimeInterval(parser.getAttributeValue(null, ATTR_CLOUD_CARD_TIP_INTERVAL));
                }
            }
            entries.addAll(readEntries);
            nickEntries.addAll(readNickEntries);
            if (config != null) {
                config.updateData();
            }
            return true;
        } catch (IOException | XmlPullParserException e) {
            LOG.e("read garbage album list failed: " + e.getMessage());
            return false;
        }
    }

    private static XmlPullParser newParser(InputStream in) throws XmlPullParserException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(in, "UTF-8");
        return parser;
    }

    private static void setIfPresent(XmlPullParser parser, String name, java.util.function.Consumer<String> setter) {
        String value = parser.getAttributeValue(null, name);
        if (!TextUtils.isEmpty(value)) {
            setter.accept(value);
        }
    }
}
