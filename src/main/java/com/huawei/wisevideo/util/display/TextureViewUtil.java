/*
 * Computes a Matrix that maps a video frame, minus fractional black borders, onto a texture view,
 * either keeping its aspect ratio with centred bars or stretched to fill. Callers set the video
 * size (optionally with an explicit aspect ratio), the border fractions, the texture size and the
 * display mode on one instance, then call getTransformMatrix. That method validates the stored
 * state and returns null when it is unusable. getVideoDisplayArea maps a view rectangle through
 * such a matrix and keeps only the part inside the view, and clear resets every field to its
 * initial value.
 */
package com.huawei.wisevideo.util.display;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.huawei.wisevideo.util.FloatUtil;
import com.huawei.wisevideo.util.log.Logger;

public final class TextureViewUtil {
    private static final String TAG = "TextureViewUtil";

    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * 0 means no explicit ratio, and getTransformMatrix then uses the border-cropped pixel ratio;
     * a positive value overrides that ratio.
     */
    private float videoAspectRatio = 0;

    private float videoBlackLeft = 0;
    private float videoBlackTop = 0;
    private float videoBlackRight = 0;
    private float videoBlackBottom = 0;

    private int textureWidth = 0;
    private int textureHeight = 0;

    private DisplayMode displayMode = DisplayMode.KEEP;

    public void setVideoWH(int videoW, int videoH) {
        videoWidth = videoW;
        videoHeight = videoH;
    }

    public void setVideoWH(int videoW, int videoH, float videoRatio) {
        videoWidth = videoW;
        videoHeight = videoH;
        videoAspectRatio = videoRatio;
    }

    /**
     * video黑边属性，是相对目前宽高的0~1之间的浮点数
     */
    public void setVideoBlackBorder(float left, float top, float right, float bottom) {
        videoBlackLeft = left;
        videoBlackTop = top;
        videoBlackRight = right;
        videoBlackBottom = bottom;
    }

    public void setTextureWH(int textureW, int textureH) {
        textureWidth = textureW;
        textureHeight = textureH;
    }

    public void setDisplayMode(DisplayMode ds) {
        displayMode = ds;
    }

    /**
     * 重置视频、黑边、纹理宽高属性及显示模式
     */
    public void clear() {
        videoWidth = 0;
        videoHeight = 0;
        videoAspectRatio = 0;

        videoBlackLeft = 0;
        videoBlackTop = 0;
        videoBlackRight = 0;
        videoBlackBottom = 0;

        textureWidth = 0;
        textureHeight = 0;

        displayMode = DisplayMode.KEEP;
    }

    public Matrix getTransformMatrix() {
        if (!checkInputParameters()) {
            return null;
        }

        // for dpi scale

        float displayHScale = (float) (textureWidth) / videoWidth;
        // Gives texture pixels per video pixel on each axis. When multiplied by the border
        // fractions below, the video size cancels out, so each clip inset is just fraction times
        // texture size: a left fraction of 0.1 on a 1080-wide texture gives 108.
        float displayVScale = (float) (textureHeight) / videoHeight;

        // for clip rect

        float l = videoBlackLeft * videoWidth * displayHScale;
        float t = videoBlackTop * videoHeight * displayVScale;
        float r = videoBlackRight * videoWidth * displayHScale;
        float b = videoBlackBottom * videoHeight * displayVScale;

        Logger.i(TAG, "clip rect, left:" + l + ", top:" + t + ", right:" + r
                + ", bottom:" + b);

        // compute display rect by display mode
        float noBlackRatio;
        float videoDisplayWidth = (float) (videoWidth)
                * (1.0f - videoBlackLeft - videoBlackRight);
        float videoDisplayHeight = (float) (videoHeight)
                * (1.0f - videoBlackTop - videoBlackBottom);

        // checkInputParameters keeps both border sums below 1, so the cropped height is positive
        // and this division never divides by zero.
        noBlackRatio = videoDisplayWidth / videoDisplayHeight;

        // aspectRatio param first use

        float videoDisplayRatio;
        if (!FloatUtil.isZero(videoAspectRatio)) {

            // With an explicit ratio, the cropped frame's ratio is rescaled from the raw pixel
            // ratio to the requested one. For example, 1920x1080 with 0.125 borders left and right
            // crops to 1440 wide (1.333), and a ratio of 2.0 gives 2.0 x 1.333 x 1080/1920 = 1.5.
            videoDisplayRatio = videoAspectRatio * noBlackRatio
                    * ((float) videoHeight / videoWidth);
            Logger.i(TAG, "using aspectRatio, videoDisplayRatio:"
                    + videoDisplayRatio + ", noBlackRatio:" + noBlackRatio);
        } else {
            videoDisplayRatio = noBlackRatio;
        }

        // after get the video Display wh, compute the textureview display
        // rect

        float textureRatio = (float) (textureWidth) / textureHeight;

        float textureLeft = 0f;
        float textureTop = 0f;
        float textureRight, textureBottom;

        // KEEP centres the video, adding equal side bars when it is narrower than the texture and
        // equal top and bottom bars otherwise. For example, a 1920x1080 video without borders in a
        // 1080x1080 texture has ratio 1.778 > 1, so top = (1 - 0.5625) x 1080 / 2 = 236.25 and
        // bottom = 843.75.
        if (displayMode == DisplayMode.KEEP) {
            // Ratios that are equal within FloatUtil's zero tolerance use the whole texture.
            if (!FloatUtil.isZero(videoDisplayRatio - textureRatio)) {
                if (videoDisplayRatio < textureRatio) {
                    textureLeft =
                            (textureRatio - videoDisplayRatio) * textureHeight / 2f;
                    textureRight = textureWidth - textureLeft;
                    textureBottom = textureHeight;
                } else {
                    textureTop = (1 / textureRatio - 1 / videoDisplayRatio) * textureWidth / 2f;
                    textureRight = textureWidth;
                    textureBottom = textureHeight - textureTop;
                }
            } else {
                textureRight = textureWidth;
                textureBottom = textureHeight;
            }
        } else if (displayMode == DisplayMode.FILL) {
            textureRight = textureWidth;
            textureBottom = textureHeight;
        } else {
            // Reached only when displayMode is neither constant, which happens after
            // setDisplayMode(null); the target then collapses to an empty rectangle at the origin.
            Logger.d(TAG, "getTransformMatrix");
            textureRight = 0f;
            textureBottom = 0f;
        }

        Logger.i(TAG, "final display rect, left:" + textureLeft + ", top:"
                + textureTop + ", right:" + textureRight + ", bottom:"
                + textureBottom);
        RectF target = new RectF(textureLeft, textureTop, textureRight,
                textureBottom);
        Matrix matrix = new Matrix();
        // FILL maps the clip rectangle (the texture minus the border insets) exactly onto the
        // target. Each axis is scaled on its own, and the border strips fall outside the target.
        matrix.setRectToRect(
                new RectF(l, t, textureWidth - r, textureHeight - b), target,
                Matrix.ScaleToFit.FILL);

        return matrix;
    }

    /**
     * 可根据需要修改该方法内对参数的校验条件。
     */
    private boolean checkInputParameters() {
        // Rejects zero or negative sizes, a negative aspect ratio, negative border fractions, and
        // opposite borders that together cover the whole frame; getTransformMatrix returns null
        // whenever this check fails.
        Logger.i(TAG, "videoWidth:" + videoWidth + ", videoHeight:"
                + videoHeight + ", videoAspectRatio:" + videoAspectRatio);
        Logger.i(TAG, "textureWidth:" + textureWidth + ", textureHeight:"
                + textureHeight);
        Logger.i(TAG, "vBLeft:" + videoBlackLeft + ", vBTop:" + videoBlackTop
                + ", vBRight:" + videoBlackRight + ", vBBottom:"
                + videoBlackBottom);
        Logger.i(TAG, "displayMode:" + displayMode);

        // videoWH，textureWH必须大于0，黑边属性必须大于等于0且对边之和小于1

        if (videoWidth <= 0 || videoHeight <= 0 || videoAspectRatio < 0
                || textureWidth <= 0 || textureHeight <= 0) {
            Logger.w(TAG, "checkInputParameters video attrs failed, some params is minus");

            return false;
        }

        if (videoBlackLeft < 0 || videoBlackTop < 0 || videoBlackRight < 0 ||
                videoBlackBottom < 0) {
            Logger.w(TAG, "checkInputParameters video black attrs failed, some params is minus");

            return false;
        }

        if (videoBlackLeft + videoBlackRight >= 1 ||
                videoBlackTop + videoBlackBottom >= 1) {
            Logger.w(TAG, "checkInputParameters video black attrs failed, the sum exceed 1.0f");
            return false;
        }

        return true;
    }

    public RectF getVideoDisplayArea(Matrix matrix, Rect rect) {
        if (matrix == null || rect == null) {
            return null;
        }

        // Maps a copy of the rect through the matrix, then intersect replaces destRectF with its
        // overlap with the original rect. The result is null when either argument is null or the
        // mapped area lies entirely outside the view.
        RectF viewRect = new RectF();
        RectF destRectF = new RectF();
        viewRect.set(rect.left, rect.top, rect.right, rect.bottom);
        destRectF.set(rect.left, rect.top, rect.right, rect.bottom);
        matrix.mapRect(destRectF);
        Logger.d(TAG, "viewRect is:" + rect + ", destRectF is "
                + destRectF);

        if (destRectF.intersect(viewRect)) {
            Logger.i(TAG, "intersect success, rect is:" + destRectF);
            return destRectF;
        } else {
            Logger.w(TAG, "intersect failed");
            return null;
        }
    }

    public enum DisplayMode {
        /**
         * KEEP preserves the video's display ratio, while FILL stretches the video over the whole
         * texture.
         */
        KEEP, FILL
    }
}
