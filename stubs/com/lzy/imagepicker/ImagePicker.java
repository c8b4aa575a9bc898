// Stand-in for the ImagePicker library (com.lzy.imagepicker): the picker's shared settings.
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;

/**
 * Settings read by ImageGridActivity. The grid finishes with RESULT_CODE_ITEMS and the picked
 * ArrayList of ImageItem under EXTRA_RESULT_ITEMS.
 */
public class ImagePicker {
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    private static final ImagePicker INSTANCE = new ImagePicker();

    private ImageLoader imageLoader;
    private boolean showCamera;
    private int selectLimit = 9;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /** Whether the grid starts with a camera cell. */
    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    /** Most images one pick may return. */
    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    /** The stand-in does not crop; the app turns cropping off before every pick. */
    public void setCrop(boolean crop) {
    }

    /** Crop width; unused, as the stand-in does not crop. */
    public void setOutPutX(int outPutX) {
    }

    /** Crop height; unused, as the stand-in does not crop. */
    public void setOutPutY(int outPutY) {
    }
}
