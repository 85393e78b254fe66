/*
 * onCreate inflates activity_main and gives the open_camera button a listener that starts
 * CameraActivity with an explicit intent carrying no extras; nothing else is kept or returned.
 */
package com.peltero.sweetcameditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.peltero.sweetcameditor.R;

/**
 * The app's start: a home screen whose one button opens the camera.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.open_camera).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // MainActivity.this is needed here because this refers to the anonymous listener,
                // which is not a Context.
                startActivity(new Intent(MainActivity.this, CameraActivity.class));
            }
        });
    }
}
