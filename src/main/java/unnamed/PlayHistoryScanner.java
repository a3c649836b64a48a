/*
 * Scans the save directory and records each entry's last-modified time and path in the shared play
 * history record map, then logs how many entries were found. It returns without recording anything
 * when the directory path is empty, when the path is a file, or when the listing is empty.
 */
package unnamed;

import com.huawei.himovie.fastpreviewframe.abilityutils.ArrayUtils;
import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;
import com.huawei.himovie.fastpreviewframe.abilityutils.StringUtils;
import com.huawei.himovie.fastpreviewframe.impl.utils.GifUtils;
import com.huawei.himovie.fastpreviewframe.impl.utils.ImageCacheManager;

import java.io.File;

class PlayHistoryScanner implements Runnable {

    final FastPreviewFrameImpl owner;

    PlayHistoryScanner(FastPreviewFrameImpl owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        String mFileDir = GifUtils.getSaveDir();

        if (StringUtils.isEmpty(mFileDir)) {
            return;
        }

        File rootFile = new File(mFileDir);

        if (rootFile.isFile()) {
            return;
        }

        // listFiles returns null, not an empty array, when the path does not exist or cannot be
        // read.
        File[] files = rootFile.listFiles();
        if (ArrayUtils.isEmpty(files)) {
            return;
        }

        // Subdirectories are recorded too, since entries are not filtered by type.
        for (File file : files) {
            ImageCacheManager.getInstance().getPlayHistoryRecords()
                .put(file.lastModified(), file.getPath());
        }

        LoggerEx.i(FastPreviewFrameImpl.getLogTag(owner),
            "sortVideoTime, files: " + files.length);
    }
}
