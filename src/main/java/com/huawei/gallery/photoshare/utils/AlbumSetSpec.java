/*
 * Defines which discover album categories each of four screens (search, discover, TV discover and
 * photo-more) shows, and how many entries each category may hold. Each screen is served by a
 * singleton constant of a private subclass. getAlbumSpec builds a new array on every call, so a
 * caller can change its copy without affecting others. getCountLimit gives the limit for one
 * category from literal values: 12 or 13 for search, 3 or 15 for discover and photo-more, and 12
 * for TV.
 */
package com.huawei.gallery.photoshare.utils;

import com.huawei.gallery.photoshare.DiscoverHeadDataLoader.DiscoverAlbumSet;

public abstract class AlbumSetSpec {
    private static final int CACHE_SIZE = 15;
    private static final int CACHE_SIZE_SEARCH_SUGGESTION = 12;
    private static final int CACHE_SIZE_SEARCH_SUGGESTION_PORTRAIT = 13;
    private static final int CACHE_SIZE_STORY = 3;
    private static final int TV_CACHE_SIZE = 12;
    public static final AlbumSetSpec SEARCH_ALBUM_SPEC = new Search();
    public static final AlbumSetSpec DISCOVER_ALBUM_SPEC = new Discover();
    public static final AlbumSetSpec TV_DISCOVER_ALBUM_SPEC = new TvDiscover();
    public static final AlbumSetSpec PHOTOMORE_ALBUM_SPEC = new PhotoMore();

    public abstract DiscoverAlbumSet[] getAlbumSpec();

    public abstract int getCountLimit(DiscoverAlbumSet discoverAlbumSet);

    private static class Search extends AlbumSetSpec {
        private Search() {
        }

        public DiscoverAlbumSet[] getAlbumSpec() {
            return new DiscoverAlbumSet[]{DiscoverAlbumSet.SEARCH_TIME, DiscoverAlbumSet.PEOPLE, DiscoverAlbumSet.PLACE, DiscoverAlbumSet.SEARCH_CATEGORY};
        }

        /**
         * PEOPLE gets 13 entries; every other type gets 12, including types outside this spec and
         * null, because this uses == rather than a switch.
         */
        public int getCountLimit(DiscoverAlbumSet type) {
            return type == DiscoverAlbumSet.PEOPLE ? CACHE_SIZE_SEARCH_SUGGESTION_PORTRAIT : CACHE_SIZE_SEARCH_SUGGESTION;
        }
    }

    private static class Discover extends AlbumSetSpec {
        private Discover() {
        }

        public DiscoverAlbumSet[] getAlbumSpec() {
            return new DiscoverAlbumSet[]{DiscoverAlbumSet.PEOPLE, DiscoverAlbumSet.PLACE, DiscoverAlbumSet.CATEGORY, DiscoverAlbumSet.PHOTOMODE};
        }

        /**
         * STORY gets 3 and any other type gets 15, even though STORY is not among the types
         * returned by getAlbumSpec here; a null type throws NullPointerException from the switch.
         */
        public int getCountLimit(DiscoverAlbumSet type) {
            switch (type) {
                case STORY:
                    return 3;
                default:
                    return 15;
            }
        }
    }

    private static class TvDiscover extends AlbumSetSpec {
        private TvDiscover() {
        }

        public DiscoverAlbumSet[] getAlbumSpec() {
            return new DiscoverAlbumSet[]{DiscoverAlbumSet.PEOPLE, DiscoverAlbumSet.CATEGORY};
        }

        /**
         * Returns 12 for every type, whatever is passed.
         */
        public int getCountLimit(DiscoverAlbumSet type) {
            return 12;
        }
    }

    private static class PhotoMore extends AlbumSetSpec {
        private PhotoMore() {
        }

        public DiscoverAlbumSet[] getAlbumSpec() {
            return new DiscoverAlbumSet[]{DiscoverAlbumSet.PHOTOMORE_PEOPLE};
        }

        /**
         * PHOTOMORE_STORY gets 3 and anything else, including PHOTOMORE_PEOPLE, gets 15; a null
         * type throws NullPointerException from the switch.
         */
        public int getCountLimit(DiscoverAlbumSet type) {
            switch (type) {
                case PHOTOMORE_STORY:
                    return 3;
                default:
                    return 15;
            }
        }
    }
}
