/*
 * Maps rows of the video aesthetic story table to objects through the sQuery descriptor, which
 * QueryUtils uses to build the query and to turn each cursor row into an instance. The constructor
 * reads columns by projection position, so the column order in getProjection must stay in step
 * with the indexes used there.
 */
package com.huawei.gallery.photomore.video.analyze;

import android.database.Cursor;
import android.net.Uri;

import com.huawei.gallery.feature.galleryvision.basemodel.VideoCoverData;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAestheticStory;
import com.huawei.gallery.media.classifymerge.QueryUtils;
import com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel.AestheticVideoSummerization;

import java.util.List;

public class AestheticStory {

    public static final QueryUtils.QueryContent<AestheticStory> sQuery = new QueryUtils.QueryContent<AestheticStory>() {
        @Override
        public Uri getUri() {
            return VideoAestheticStory.URI;
        }

        @Override
        public String[] getProjection() {
            return new String[]{
                    "hash",
                    "cover_data",
                    "summary",
                    "project_id",
                    "summary_duration",
            };
        }

        @Override
        public AestheticStory createObj(Cursor cursor) {
            return new AestheticStory(cursor);
        }
    };

    public final String coverData;
    public final String summary;
    public final long duration;

    /**
     * Not set by the constructor; these stay null until assigned from outside.
     */
    public List<AestheticVideoSummerization> summerizations;
    public VideoCoverData cover;

    private AestheticStory(Cursor cursor) {
        coverData = cursor.getString(1);
        summary = cursor.getString(2);
        // Indexes follow getProjection: 1 is cover_data, 2 is summary and 4 is summary_duration.
        duration = cursor.getLong(4);
    }
}
