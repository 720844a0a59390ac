// Stand-in for PictureSelector 2.x's PictureSelector: starts the chooser and reads its result.
package com.luck.picture.lib;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    static final String EXTRA_RESULT_MEDIA = "extra_result_media";

    private final Fragment fragment;

    private PictureSelector(Fragment fragment) {
        this.fragment = fragment;
    }

    /** The result goes to this fragment's onActivityResult. */
    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment);
    }

    /**
     * mimeType is ignored here; the library can also list videos, or both.
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(fragment, mimeType);
    }

    /** The files chosen, from the data given to onActivityResult; empty when cancelled. */
    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        if (data != null && data.getSerializableExtra(EXTRA_RESULT_MEDIA) instanceof ArrayList) {
            return (List<LocalMedia>) data.getSerializableExtra(EXTRA_RESULT_MEDIA);
        }
        return new ArrayList<>();
    }
}
