/*
 * Declares an empty package-private class that has no fields or methods.
 */
package com.huawei.android.hicloud.album.sdk.service;

class CloudAlbumServiceProtocol$1 {
}
