/*
 * Glide decoder that reads an image stream's header and reports its pixel width and height as a
 * SizeResource, without allocating a bitmap. decode forwards to decodeDimensions, and handles
 * forwards to handlesStream, which accepts every stream. The requested width and height are
 * ignored.
 */
package unnamed;

import android.graphics.BitmapFactory;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;
import java.io.InputStream;

public class StreamBitmapSizeDecoder implements ResourceDecoder<InputStream, SizeResource.Size2> {
    @Override
    public Resource<SizeResource.Size2> decode(InputStream source, int width, int height, Options options) throws IOException {
        return decodeDimensions(source, width, height, options);
    }

    @Override
    public boolean handles(InputStream source, Options options) throws IOException {
        return handlesStream(source, options);
    }

    public Resource<SizeResource.Size2> decodeDimensions(InputStream source, int width, int height, Options options) {
        BitmapFactory.Options allOptions = new BitmapFactory.Options();
        allOptions.inJustDecodeBounds = true;
        // Reading the header consumes bytes from the stream, which is neither reset nor closed
        // here; if decoding fails, outWidth and outHeight stay -1.
        BitmapFactory.decodeStream(source, null, allOptions);
        return new SizeResource(allOptions.outWidth, allOptions.outHeight);
    }

    public boolean handlesStream(InputStream source, Options options) {
        return true;
    }
}
