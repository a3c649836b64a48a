/*
 * Stand-in for the map feature's HwGeocodeResult (com.huawei.featurelayer.sharedfeature.map.services):
 * the result of an address-to-position search.
 */

package com.huawei.featurelayer.sharedfeature.map.services;

/**
 * A geocode result; the gallery reads nothing from it.
 */
public class HwGeocodeResult {
}
