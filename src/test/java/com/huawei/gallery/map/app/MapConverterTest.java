/*
 * setUseGaodeAPI sets static state in MapConverter, so tearDown turns it off again for the other
 * tests. useGps tells whether a position is kept as it is. transform writes its result into the
 * MapLatLng passed in.
 */
package com.huawei.gallery.map.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.gallery3d.data.MapLatLng;

import org.junit.After;
import org.junit.Test;

/**
 * A photo's GPS position is shifted into the GaoDe map's system inside China only, and only for
 * that map.
 */
public class MapConverterTest {
    /**
     * A tolerance of 1e-9 degrees, so shifted positions must match to about nine decimals.
     */
    private static final double DELTA = 1e-9;

    @After
    public void tearDown() {
        MapConverter.setUseGaodeAPI(false);
    }

    @Test
    public void gaodeMapShiftsPositionsInChinaOnly() {
        MapConverter.setUseGaodeAPI(true);
        assertFalse(MapConverter.useGps(31.1774276, 121.5272106));
        MapLatLng shanghai = MapConverter.transform(31.1774276, 121.5272106, new MapLatLng());
        assertEquals(31.17530398364597, shanghai.latitude, DELTA);
        assertEquals(121.531541859215, shanghai.longitude, DELTA);

        // Outside China, useGps is true even with the flag on, and transform returns the input
        // unchanged.
        assertTrue(MapConverter.useGps(45.764, 4.8357));
        MapLatLng lyon = MapConverter.transform(45.764, 4.8357, new MapLatLng());
        assertEquals(45.764, lyon.latitude, DELTA);
        assertEquals(4.8357, lyon.longitude, DELTA);
    }

    @Test
    public void otherMapsTakeTheGpsPosition() {
        // With the flag off, even a position in China is kept as plain GPS.
        assertTrue(MapConverter.useGps(31.1774276, 121.5272106));
        MapLatLng shanghai = MapConverter.transform(31.1774276, 121.5272106, new MapLatLng());
        assertEquals(31.1774276, shanghai.latitude, DELTA);
        assertEquals(121.5272106, shanghai.longitude, DELTA);
    }
}
