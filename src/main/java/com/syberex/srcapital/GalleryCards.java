/*
 * Holds one gallery entry: the image URI to load and the caption, which is shown under the image
 * and also used as the file name when saving.
 */
package com.syberex.srcapital;

import android.net.Uri;

public class GalleryCards {
    private Uri imageUrl;
    private String info;

    GalleryCards(Uri imageUrl, String info) {
        this.imageUrl = imageUrl;
        this.info = info;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }

    public String getInfo() {
        return info;
    }

}
