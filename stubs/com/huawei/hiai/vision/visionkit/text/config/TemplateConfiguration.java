/*
 * Stand-in for the HiAI vision kit's TemplateConfiguration
 * (com.huawei.hiai.vision.visionkit.text.config, the maker's SDK): the settings of the older
 * template text detection.
 */

package com.huawei.hiai.vision.visionkit.text.config;

/**
 * Settings of the older template text detection.
 */
public class TemplateConfiguration {
    public int getEngineType() {
        return 196614;
    }
}
