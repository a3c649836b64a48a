/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.huawei.camera.camerakit;

class ModeStateCallback$1 {
}
