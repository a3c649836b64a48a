/*
 * Glide decoder that reports an image file's pixel width and height as a SizeResource by reading
 * only its header, so no bitmap memory is allocated. decode forwards to decodeDimensions, and
 * handles forwards to handlesFile, which accepts every file. The width and height arguments Glide
 * passes in are ignored; the result is always the file's own dimensions.
 */
package unnamed;

import android.graphics.BitmapFactory;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.File;
import java.io.IOException;

public class FileBitmapSizeDecoder implements ResourceDecoder<File, SizeResource.Size2> {
    @Override
    public Resource<SizeResource.Size2> decode(File source, int width, int height, Options options) throws IOException {
        return decodeDimensions(source, width, height, options);
    }

    @Override
    public boolean handles(File source, Options options) throws IOException {
        return handlesFile(source, options);
    }

    public Resource<SizeResource.Size2> decodeDimensions(File source, int width, int height, Options options) throws IOException {
        BitmapFactory.Options allOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, BitmapFactory only fills outWidth and outHeight and returns
        // no bitmap; if the file can't be decoded, both stay -1 and a SizeResource of -1 by -1 is
        // returned.
        allOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getCanonicalPath(), allOptions);
        return new SizeResource(allOptions.outWidth, allOptions.outHeight);
    }

    public boolean handlesFile(File source, Options options) {
        return true;
    }
}
