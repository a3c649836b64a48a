package com.huawei.hiai.vision.visionkit.video;

import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.ArrayList;
import java.util.List;

/**
 * VideoParsing class is used to include intermediate video parsing results obtained
 * from video scene recognition、face recognition、cluster/vlad、visual feature extraction
 *
 */
public class VideoParsing {
    private static final String TAG = "VideoParsing";
    /**
     * Time interval between two intermediate result reports.
     */
    @SerializedName("interval")
    private int interval = 0;

    /**
     * Time stamp to be reported
     */
    @SerializedName("timeStamp")
    private long timeStamp = 0L;

    /**
     * Scene recognition mid result.
     */
    @SerializedName("midResult")
    private char[] midResult;

    /**
     * Scene recognition score.
     */
    @SerializedName("midScore")
    private char[] midScore;

    /**
     * Face recognition intermediate result
     */
    @SerializedName("midFaceInfos")
    private char[] midFaceInfos;

    /**
     * Face feature mid results
     */
    @SerializedName("midFaceFeatures")
    private char[] midFaceFeatures;

    /**
     * Visual feature intermediate results
     */
    @SerializedName("featureMap")
    private short[] featureMap;

    /**
     * identify labels of each frame,
     * call method as getVideoLabels as below
     */
    @SerializedName("videoLabels")
    private ArrayList<VideoLabel> videoLabels = new ArrayList<>();

    /**
     * faceCluster,
     * call method as getFaceCluster, setFaceCluster
     */
    @SerializedName("faceCluster")
    private List<VideoFaceGroup> faceCluster;

    /**
     * faceFeatures,
     * call method as getFaceFeatures
     */
    @SerializedName("facefeatures")
    private List<VideoFaceGroup> faceFeatures;

    /**
     * faces
     * call method as getFaces, setFaces
     */
    @SerializedName("faces")
    private List<VideoFaceGroup> faces;

    /**
     * Put the video parsing results into a bundle object.
     */
    public Bundle toBundle() {
        // Arrays are put in by reference. A null array is stored as null and comes back as null
        // from fromBundle.
        Bundle bundle = new Bundle();
        bundle.putInt("interval", interval);
        bundle.putLong("time_stamp", timeStamp);
        bundle.putCharArray("mid_result", midResult);
        bundle.putCharArray("mid_score", midScore);
        bundle.putCharArray("mid_face_infos", midFaceInfos);
        bundle.putCharArray("mid_face_features", midFaceFeatures);
        bundle.putShortArray("feature_map", featureMap);
        // Labels become a list of Bundles under "video_label", which is the key fromBundle reads.
        if (videoLabels != null) {
            ArrayList<Bundle> videoLabelArrayList = new ArrayList<>(videoLabels.size());
            for (VideoLabel label : videoLabels) {
                videoLabelArrayList.add(label.toBundle());
            }
            bundle.putParcelableArrayList("video_label", videoLabelArrayList);
        }

        // Face groups are sent as JSON strings, not Bundles, under the keys "faceCluster", "faces"
        // and "facefeatures" (lowercase f). A null list writes no key.
        if (faceCluster != null) {
            bundle.putString("faceCluster", new Gson().toJson(faceCluster));
        }
        if (faces != null) {
            bundle.putString("faces", new Gson().toJson(faces));
        }
        if (faceFeatures != null) {
            bundle.putString("facefeatures", new Gson().toJson(faceFeatures));
        }

        return bundle;
    }

    /**
     * Parse video parsing results from bundle object.
     *
     * @param bundle bundle object
     * @return VideoParsing
     */
    public static VideoParsing fromBundle(Bundle bundle) {
        // A null bundle returns interval 0, timeStamp 0, null arrays, null face lists and an empty
        // label list.
        VideoParsing video = new VideoParsing();
        if (bundle != null) {
            video.setInterval(bundle.getInt("interval"));
            video.setTimeStamp(bundle.getLong("time_stamp"));
            video.setMidResult(bundle.getCharArray("mid_result"));
            video.setMidScore(bundle.getCharArray("mid_score"));
            video.setMidFaceInfos(bundle.getCharArray("mid_face_infos"));
            video.setMidFaceFeatures(bundle.getCharArray("mid_face_features"));
            video.setFeatureMap(bundle.getShortArray("feature_map"));
            // These three keys must match the ones toBundle writes, including the lowercase
            // "facefeatures".
            String faceClusterJson = bundle.getString("faceCluster", "");
            String facesJson = bundle.getString("faces", "");
            String faceFeaturesJson = bundle.getString("facefeatures", "");
            // The TypeToken makes Gson build VideoFaceGroup elements; with a raw List type it
            // would build generic maps instead.
            List<VideoFaceGroup> faceCluster = new Gson().fromJson(faceClusterJson,
                    new TypeToken<List<VideoFaceGroup>>(){}.getType());
            List<VideoFaceGroup> faces = new Gson().fromJson(facesJson,
                    new TypeToken<List<VideoFaceGroup>>(){}.getType());
            List<VideoFaceGroup> faceFeatures = new Gson().fromJson(faceFeaturesJson,
                    new TypeToken<List<VideoFaceGroup>>(){}.getType());
            // Unlike setVideoLabels, these setters accept null and replace the current list.
            video.setFaceCluster(faceCluster);
            video.setFaceFeatures(faceFeatures);
            video.setFaces(faces);
            ArrayList<Parcelable> videoLabelList = null;
            try {
                // A malformed list can throw here. It is logged and the labels stay empty.
                videoLabelList = bundle.getParcelableArrayList("video_label");
            } catch (ArrayIndexOutOfBoundsException e) {
                HiAILog.e(TAG, "list is null");
            }
            if (videoLabelList != null) {
                ArrayList<VideoLabel> videoLabelArrayList = new ArrayList<>(videoLabelList.size());
                for (Parcelable label : videoLabelList) {
                    // Elements that are not Bundles are skipped instead of failing the whole
                    // parse, so the result may be shorter than the input.
                    if (label instanceof Bundle) {
                        videoLabelArrayList.add(VideoLabel.fromBundle((Bundle) label));
                    }
                }
                video.setVideoLabels(videoLabelArrayList);
            }
        }
        return video;
    }

    /**
     * Obtain the time interval between two intermediate result information.
     *
     * @return interval the time interval between two intermediate result information
     */
    public int getInterval() {
        // Every accessor in this class writes a debug log line, so frequent polling writes one
        // line per call.
        HiAILog.d(TAG, "VideoParsing getInterval");
        return interval;
    }

    /**
     * Set the time interval between two intermediate result information.
     *
     * @param interval the time interval between two intermediate result information
     */
    public void setInterval(int interval) {
        HiAILog.d(TAG, "VideoParsing setInterval");
        this.interval = interval;
    }

    /**
     * Obtain the saved character array as scene mid results.
     *
     * @return midResult the saved character array as scene mid results
     */
    public char[] getMidResult() {
        HiAILog.d(TAG, "VideoParsing getMidResult");
        return midResult;
    }

    /**
     * Set the saved character array pointer of scene mid results.
     *
     * @param midResult the saved character array pointer of scene mid results
     */
    public void setMidResult(char[] midResult) {
        HiAILog.d(TAG, "VideoParsing setMidResult");
        this.midResult = midResult;
    }

    /**
     * Get the saved character array pointer of scene mid scores.
     *
     * @return midScore the saved character array pointer of scene mid scores
     */
    public char[] getMidScore() {
        HiAILog.d(TAG, "VideoParsing getMidScore");
        return midScore;
    }

    /**
     * Set the saved character array pointer of scene mid scores.
     *
     * @param midScore the saved character array pointer of scene mid scores
     */
    public void setMidScore(char[] midScore) {
        HiAILog.d(TAG, "VideoParsing setMidScore");
        this.midScore = midScore;
    }

    /**
     * Get intermediate face infos from the saved character pointers.
     *
     * @return midFaceInfos intermediate face infos
     */
    public char[] getMidFaceInfos() {
        HiAILog.d(TAG, "VideoParsing getMidFaceInfos");
        return midFaceInfos;
    }

    /**
     * Set intermediate face infos into qualified character pointers.
     *
     * @param midFaceInfos intermediate face infos
     */
    public void setMidFaceInfos(char[] midFaceInfos) {
        HiAILog.d(TAG, "VideoParsing setMidFaceInfos");
        this.midFaceInfos = midFaceInfos;
    }

    /**
     * Get intermediate face feature pointers
     *
     * @return midFaceFeatures intermediate face feature pointers
     */
    public char[] getMidFaceFeatures() {
        HiAILog.d(TAG, "VideoParsing getMidFaceFeatures");
        return midFaceFeatures;
    }

    /**
     * Set intermediate face feature pointers
     *
     * @param midFaceFeatures intermediate face feature pointers
     */
    public void setMidFaceFeatures(char[] midFaceFeatures) {
        HiAILog.d(TAG, "VideoParsing setMidFaceFeatures");
        this.midFaceFeatures = midFaceFeatures;
    }

    /**
     * Obtain intermediate feature map.
     *
     * @return featureMap intermediate feature map
     */
    public short[] getFeatureMap() {
        HiAILog.d(TAG, "VideoParsing getFeatureMap");
        return featureMap;
    }

    /**
     * Set intermediate feature map.
     *
     * @param featureMap intermediate feature map
     */
    public void setFeatureMap(short[] featureMap) {
        HiAILog.d(TAG, "VideoParsing getFeatureMap");
        this.featureMap = featureMap;
    }

    /**
     * Set video labels; a null list is ignored.
     *
     * @param videoLabels video labels
     */
    public void setVideoLabels(ArrayList<VideoLabel> videoLabels) {
        HiAILog.d(TAG, "VideoParsing setVideoLabels");
        // A null argument keeps the current list. The field starts as an empty list.
        if (videoLabels != null) {
            this.videoLabels = videoLabels;
        }

    }

    /**
     * Get video identify labels of each frame.
     *
     * @return videoLabels identify labels of each frame.
     */
    public ArrayList<VideoLabel> getVideoLabels() {
        HiAILog.d(TAG, "VideoParsing getVideoLabels");
        return videoLabels;
    }

    /**
     * Obtain the time stamp to be reported.
     *
     * @return timeStamp the time stamp to be reported
     */
    public long getTimeStamp() {
        HiAILog.d(TAG, "VideoParsing getTimeStamp");
        return timeStamp;
    }

    /**
     * Set the time stamp to be reported.
     *
     * @param timeStamp the time stamp to be reported
     */
    public void setTimeStamp(long timeStamp) {
        HiAILog.d(TAG, "VideoParsing setTimeStamp");
        this.timeStamp = timeStamp;
    }

    /**
     * Face features
     *
     * @return VideoFaceGroup
     */
    public List<VideoFaceGroup> getFaceFeatures() {
        HiAILog.d(TAG, "VideoParsing getFaceFeatures");
        return faceFeatures;
    }

    /**
     * Face features
     *
     * @param faceFeatures face features
     */
    public void setFaceFeatures(List<VideoFaceGroup> faceFeatures) {
        HiAILog.d(TAG, "VideoParsing setFaceFeatures");
        // Accepts null and stores it, the same as setFaces and setFaceCluster.
        this.faceFeatures = faceFeatures;
    }

    /**
     * Face detection results
     *
     * @return VideoFaceGroup
     */
    public List<VideoFaceGroup> getFaces() {
        HiAILog.d(TAG, "VideoParsing getFaces");
        return faces;
    }

    /**
     * Face detection results
     *
     * @param faces face detection results
     */
    public void setFaces(List<VideoFaceGroup> faces) {
        HiAILog.d(TAG, "VideoParsing setFaces");
        this.faces = faces;
    }

    /**
     * Face clustering results
     *
     * @return VideoFaceGroup
     */
    public List<VideoFaceGroup> getFaceCluster() {
        HiAILog.d(TAG, "VideoParsing getFaceCluster");
        return faceCluster;
    }

    /**
     * Face clustering results
     *
     * @param faceCluster face clustering results
     */
    public void setFaceCluster(List<VideoFaceGroup> faceCluster) {
        HiAILog.d(TAG, "VideoParsing setFaceCluster");
        this.faceCluster = faceCluster;
    }
}
