/*
 * Reads a video's aesthetic scores by hash and turns them into video editor URIs, one per scored
 * frame. QUERY_CONTENT tells QueryUtils which table and columns to read, and the constructor maps
 * each row by column position. getStoryAestheticsScoreUriList parses the JSON score list of the
 * first matching row with Gson and passes each entry's frame time and score to VideoEditorJumper.
 */
package com.huawei.gallery.photomore.video.analyze;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.util.LogTags;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.gallery.app.VideoEditorJumper;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryAestheticColumn;
import com.huawei.gallery.media.classifymerge.QueryUtils;
import com.huawei.gallery.util.MyPrinter;
import com.huawei.hiai.vision.visionkit.image.detector.AestheticsScore;

import java.util.ArrayList;
import java.util.List;

public class VideoStoryAesthetic {

    public static final QueryUtils.QueryContent<VideoStoryAesthetic> QUERY_CONTENT = new QueryUtils.QueryContent<VideoStoryAesthetic>() {

        @Override
        public Uri getUri() {
            return VideoAiStoryAestheticColumn.URI;
        }

        @Override
        public String[] getProjection() {
            return new String[] { "hash",
                    "aesthetic_score"
            };

        }

        @Override
        public VideoStoryAesthetic createObj(Cursor cursor) {
            return new VideoStoryAesthetic(cursor);
        }
    };

    private static final MyPrinter LOG = new MyPrinter(LogTags.getPhotoMore("VideoAnalyzePlugin"));

    public final String hash;
    public final String aestheticScore;

    private VideoStoryAesthetic(Cursor cursor) {
        hash = cursor.getString(0);
        aestheticScore = cursor.getString(1);
    }

    public static ArrayList<Uri> getStoryAestheticsScoreUriList(
                                                                    Context context, String hash, String filePath) {
        ArrayList<Uri> uriList = new ArrayList<Uri>();
        // Any null argument yields an empty list rather than null.
        if (context == null || hash == null || filePath == null) {
            LOG.e("in getStoryAestheticsScoreUriList : context is null or hash is null or filePath is null");
            return uriList;
        }
        ContentResolver cr = context.getContentResolver();
        List<VideoStoryAesthetic> scores = QueryUtils.query(cr, QUERY_CONTENT,
                    "hash  = ? ", new String[]{ hash }, null);
        if (scores.isEmpty()) {
            LOG.w("Story contain aesthetic doesn't has data");
            return uriList;
        }
        // Only the first row for the hash is used.
        VideoStoryAesthetic videoScore = scores.get(0);
        List<AestheticsScore> locations = new Gson().fromJson(videoScore.aestheticScore,
                new TypeToken<List<AestheticsScore>>() {}.getType());

        for (AestheticsScore it : locations) {
                Uri.Builder videoEditorBuilder = VideoEditorJumper.getVideoBuilder(filePath);
                VideoEditorJumper.markPoint("video analyze");
                Uri uri = VideoEditorJumper.appendScore(videoEditorBuilder,
                                (int) (it.getFrameTimeStamp() / 1000L), it.getScore()).build();
                uriList.add(uri);
        }
        return uriList;
    }
}
