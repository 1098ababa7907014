package com.lcw.library.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Part of the small working replacement for ImagePicker (see ImagePicker): lists the pictures (and, if asked,
 * videos) in the device's shared Pictures and DCIM folders with thumbnails drawn by the set ImageLoader; the user
 * ticks up to maxCount of them and confirms.
 */
public class ImagePickerActivity extends Activity {
    private final ArrayList<String> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImagePicker picker = ImagePicker.getInstance();
        setTitle(picker.title);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES, selected));
            finish();
        });
        list.addView(confirm);
        int size = (int) (96 * getResources().getDisplayMetrics().density);
        for (String folder : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM}) {
            // Only files lying directly in Pictures and DCIM are listed, and subfolders such as
            // the camera folder inside DCIM are not entered. The library instead finds pictures
            // and videos through the device's media store.
            File[] files = Environment.getExternalStoragePublicDirectory(folder).listFiles();
            if (files == null) {
                continue;
            }
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().toLowerCase();
                boolean image = name.matches(".*\\.(jpe?g|png|gif|webp|bmp)");
                boolean video = name.matches(".*\\.(mp4|3gp|mkv|webm)");
                if (!file.isFile() || !(picker.showImage && image || picker.showVideo && video)) {
                    continue;
                }
                final String path = file.getPath();
                LinearLayout row = new LinearLayout(this);
                ImageView thumbnail = new ImageView(this);
                picker.imageLoader.loadImage(thumbnail, path);
                row.addView(thumbnail, size, size);
                CheckBox box = new CheckBox(this);
                box.setText(file.getName());
                box.setOnCheckedChangeListener((button, checked) -> {
                    if (!checked) {
                        selected.remove(path);
                    } else if (selected.size() < picker.maxCount) {
                        selected.add(path);
                    } else {
                        button.setChecked(false);
                        Toast.makeText(this, "最多选择" + picker.maxCount + "张", Toast.LENGTH_SHORT).show();
                    }
                });
                row.addView(box);
                list.addView(row);
            }
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }
}
