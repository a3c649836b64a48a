/*
 * Glide Resource that holds only an image's width and height, produced by the bounds-only
 * decoders. It owns no pixel buffer, so getSize reports 0 bytes and recycle does nothing. Size2
 * stores the values as given, including -1 from a failed bounds decode.
 */
package unnamed;

import com.bumptech.glide.load.engine.Resource;

public class SizeResource implements Resource<SizeResource.Size2> {
    private Size2 size;

    public Class<SizeResource.Size2> getResourceClass() {
        return SizeResource.Size2.class;
    }

    public SizeResource.Size2 get() {
        return this.getBitmapSize();
    }

    public int getSize() {
        return 0;
    }

    public void recycle() {
    }

    public SizeResource(int width, int height) {
        this.size = new Size2(width, height);
    }

    public SizeResource.Size2 getBitmapSize() {
        return this.size;
    }

    public static class Size2 {
        private int width;
        private int height;

        public Size2(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
