// Stand-in for PictureSelector's picker screen: lists the pictures already on the device (Pictures, DCIM, app files); none → RESULT_CANCELED.
package com.luck.picture.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PictureSelectorStandInActivity extends Activity {
    static final String EXTRA_MAX_SELECT_NUM = "maxSelectNum";
    static final String EXTRA_SELECTION_MODE = "selectionMode";
    static final String EXTRA_SELECTED_PATHS = "selectedPaths";
    static final String EXTRA_RESULT = "extra_result_media";

    private final List<File> pictures = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pictures are found by walking these folders up to three levels deep, not by querying the
        // media store as PictureSelector does.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 3);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), 3);
        collect(getExternalFilesDir(Environment.DIRECTORY_PICTURES), 3);
        collect(getFilesDir(), 3);
        if (pictures.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        final int maxSelectNum = getIntent().getIntExtra(EXTRA_MAX_SELECT_NUM, 9);
        boolean single = getIntent().getIntExtra(EXTRA_SELECTION_MODE, PictureConfig.MULTIPLE) == PictureConfig.SINGLE;
        List<String> selected = getIntent().getStringArrayListExtra(EXTRA_SELECTED_PATHS);

        List<String> names = new ArrayList<>();
        for (File picture : pictures) {
            names.add(picture.getName());
        }
        listView = new ListView(this);
        listView.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < pictures.size(); i++) {
            if (selected != null && selected.contains(pictures.get(i).getAbsolutePath())) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.getCheckedItemCount() > maxSelectNum) {
                    listView.setItemChecked(position, false);
                }
            }
        });

        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<LocalMedia> result = new ArrayList<>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < pictures.size(); i++) {
                    if (checked != null && checked.get(i)) {
                        // Each result carries only its path. compressPath, compressed and cut stay
                        // unset even when compress or enableCrop was asked for, unlike
                        // PictureSelector, which fills them in after compressing or cropping.
                        LocalMedia media = new LocalMedia();
                        media.setPath(pictures.get(i).getAbsolutePath());
                        result.add(media);
                    }
                }
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, result));
                finish();
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void collect(File dir, int depth) {
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (depth > 0) {
                    collect(file, depth - 1);
                }
            } else if (isPicture(file) && !pictures.contains(file)) {
                pictures.add(file);
            }
        }
    }

    private static boolean isPicture(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp");
    }
}
