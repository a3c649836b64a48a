package com.huawei.gallery.photomore.livephoto.model.bean;

/**
 * What the analysis of a live photo found: whether it makes a loop video and a cinemagraph, the
 * paths of the videos made so far, which option the user picked and how the picture is turned.
 */
public class AnalyzedInfo {
    private int mSelected;
    private int mRotation;
    private boolean mIsLoopVideo;
    private boolean mIsCinemaGraph;
    private String mLoopVideoPath;
    private String mCinemaGraphPath;

    public int getSelected() {
        return mSelected;
    }

    public void setSelected(int selected) {
        mSelected = selected;
    }

    public int getRotation() {
        return mRotation;
    }

    public void setRotation(int rotation) {
        mRotation = rotation;
    }

    public boolean isLoopVideo() {
        return mIsLoopVideo;
    }

    public void setLoopVideo(boolean isLoopVideo) {
        mIsLoopVideo = isLoopVideo;
    }

    public boolean isCinemaGraph() {
        return mIsCinemaGraph;
    }

    public void setCinemaGraph(boolean isCinemaGraph) {
        mIsCinemaGraph = isCinemaGraph;
    }

    public String getLoopVideoPath() {
        return mLoopVideoPath;
    }

    public void setLoopVideoPath(String loopVideoPath) {
        mLoopVideoPath = loopVideoPath;
    }

    public String getCinemaGraphPath() {
        return mCinemaGraphPath;
    }

    public void setCinemaGraphPath(String cinemaGraphPath) {
        mCinemaGraphPath = cinemaGraphPath;
    }
}
