package com.android.gallery3d.ui;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;

import com.android.gallery3d.util.ReverseGeocoder;
import com.huawei.gallery.media.DetailGeoKnowledge;

/**
 * Turns a location into the address shown in the details: from the cache at once, else through a
 * lookup whose result the listener hears.
 */
public final class DetailsAddressResolver {
    private static final String SEPARATOR = ", ";

    private DetailsAddressResolver() {
    }

    /**
     * Hears the address of a location once it is known.
     */
    public interface AddressResolvingListener {
        void onAddressAvailable(String address, DetailGeoKnowledge detailGeoKnowledge, double[] latlng);
    }

    /**
     * The cached address of the location ("" when none is cached).
     */
    public static String queryAddressFromCache(Context context, double[] latlng) {
        if (context == null || latlng == null || latlng.length < 2) {
            return "";
        }
        return new ReverseGeocoder(context).lookupAddressFromCache(latlng[0], latlng[1])
                .map(DetailsAddressResolver::formatAddress).orElse("");
    }

    /**
     * The address as one line: the street part first, then the town and region.
     */
    static String formatAddress(Address address) {
        StringBuilder builder = new StringBuilder();
        String[] parts = {address.getThoroughfare(), address.getSubLocality(), address.getLocality(),
            address.getAdminArea(), address.getCountryName()};
        for (String part : parts) {
            if (!TextUtils.isEmpty(part) && builder.indexOf(part) < 0) {
                if (builder.length() > 0) {
                    builder.append(SEPARATOR);
                }
                builder.append(part);
            }
        }
        return builder.toString();
    }
}
