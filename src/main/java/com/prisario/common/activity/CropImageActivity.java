package com.prisario.common.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.prisario.browser.activity.UCropActivity;

/**
 * The crop screen started the way an image-crop request is made: the picture as the intent's
 * data, the file to write under MediaStore.EXTRA_OUTPUT. It is UCropActivity's screen, handed
 * those two as its input and output; it answers RESULT_OK once the file is written.
 */
public class CropImageActivity extends UCropActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent.getData() != null && !intent.hasExtra("com.prisario.crop.InputUri")) {
            intent.putExtra("com.prisario.crop.InputUri", intent.getData());
            intent.putExtra("com.prisario.crop.OutputUri", (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        }
        super.onCreate(savedInstanceState);
    }
}
