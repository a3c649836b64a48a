package unnamed;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * The request options of the app's Glide API, the default options GlideRequests keeps.
 */
public final class GlideOptions extends RequestOptions {
    /**
     * Takes over the given options.
     */
    public GlideOptions applyOptions(BaseRequestOptions<?> options) {
        apply(options);
        return this;
    }
}
