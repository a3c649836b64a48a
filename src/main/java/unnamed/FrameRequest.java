/*
 * Mutable bean describing one frame to load. The key plus the ImageView's context form the memory
 * cache key, while path, width, height and timeMs select the saved JPEG and the video frame to
 * decode. The view must be set, since the loaders read its context.
 */
package unnamed;

import android.widget.ImageView;

public class FrameRequest {
    private ImageView imageView;
    private int width;
    private String path;
    private int height;
    /**
     * Position in the video, in milliseconds.
     */
    private int timeMs;
    private String key;
    private long startTime;

    public FrameRequest() {
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getTimeMs() {
        return timeMs;
    }

    public void setStartTime(long time) {
        startTime = time;
    }

    public void setTimeMs(int timeMs) {
        this.timeMs = timeMs;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
