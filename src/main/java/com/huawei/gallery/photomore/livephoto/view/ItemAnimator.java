package com.huawei.gallery.photomore.livephoto.view;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Animates the cards of the live photo options: a card added when the analysis finds another
 * option fades in, a removed one fades out.
 */
public class ItemAnimator extends DefaultItemAnimator {
}
