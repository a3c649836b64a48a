/*
 * Stand-in for the HiAI vision kit's TemplateText
 * (com.huawei.hiai.vision.visionkit.text.templateocr, the maker's SDK): the fields read from a
 * document by a template.
 */

package com.huawei.hiai.vision.visionkit.text.templateocr;

import android.os.Bundle;

import com.huawei.hiai.vision.visionkit.text.Card;

/**
 * The fields of a document read by a template.
 */
public class TemplateText extends Card {
    public static TemplateText fromBundle(Bundle bundle) {
        return fill(new TemplateText(), bundle);
    }
}
