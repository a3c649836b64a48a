/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.huawei.gallery.service;

class AnonymousClass1 {
}
