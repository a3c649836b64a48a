/*
 * Contract for a file that can be downloaded, plus a listener for overall progress, per-item
 * success or failure and completion, and a Progress snapshot holding parallel lists of files,
 * total sizes and downloaded sizes.
 */
package com.huawei.gallery.data;

import java.util.List;

public interface Downloadable {
    public long getHdcUniqueId();
    public String getDownloadPath();
    public String getUniqueId();
    public String getFileName();
    public long getSize();

    static public interface DownloadProgressListener {
        void onProgress(Progress progress);
        void onItemDownloadSuccess(Downloadable file);
        void onItemDownloadFail(Downloadable file);
        void onFinish(Progress progress);
    }

    static  public class Progress {
        private List<Downloadable> mFiles;
        private List<Long> mDownloadedSizes;
        private List<Long> mFileSizes;

        public Progress(List<Downloadable> files, List<Long> fileSizes, List<Long> downloadedSizes) {
            mFiles = files;
            mFileSizes = fileSizes;
            mDownloadedSizes = downloadedSizes;
        }

        public List<Downloadable> getFiles() {
            return mFiles;
        }

        public List<Long> getDownloadedSizes() {
            return mDownloadedSizes;
        }

        public List<Long> getFileSizes() {
            return mFileSizes;
        }

        /**
         * Null or mismatched lists give 0. With one file the fraction is bytes downloaded over
         * size, so 50 of 200 gives 0.25. With several files only fully finished ones count, so 2
         * of 4 complete gives 0.5 whatever their partial bytes.
         */
        public float getPercentage() {
            if (mFileSizes == null || mDownloadedSizes == null
                    || mFileSizes.size() != mDownloadedSizes.size()) {
                return 0;
            }
            if (mFileSizes.size() == 1) {
                return (float) mDownloadedSizes.get(0) / mFileSizes.get(0);
            }

            int downloadComplete = 0;
            for (int i = 0, count = mFileSizes.size(); i < count; i++) {
                // Compares the Long values with equals, so a file counts only when its downloaded
                // size matches its size exactly.
                if (mFileSizes.get(i).equals(mDownloadedSizes.get(i))) {
                    ++downloadComplete;
                }
            }
            return (float) downloadComplete / mFileSizes.size();
        }
    }
}
