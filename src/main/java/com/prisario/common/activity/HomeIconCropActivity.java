/*
 * Subclass of CropImageActivity whose only change is which layout resource getLayoutId returns.
 */
package com.prisario.common.activity;

import fast.explorer.web.browser.R;

public class HomeIconCropActivity extends CropImageActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_icon_crop;
    }
}
