/*
 * Answers frame-index queries for the bottom frame view from its adapter, returning the frame
 * count multiplied by the image size.
 */
package unnamed;

/**
 * 提供FrameView相关信息
 *
 */
class LocalFrameDurationProvider implements TimeConverter {

    final LocalBottomFrameView frame;

    LocalFrameDurationProvider(LocalBottomFrameView frameView) {
        frame = frameView;
    }

    @Override
    public int toFrameIndex(long elapsedMilli) {
        return frame.adapter.getFrameCount() * frame.adapter.getImageSize();
    }
}
