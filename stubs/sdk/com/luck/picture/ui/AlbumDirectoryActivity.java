// Stand-in for PictureSelector 1.x's album screen com.luck.picture.ui.AlbumDirectoryActivity (also opened by
// the 2.x stand-in chain); a plain stand-in, not the library. It lists the image files of one folder: the
// folder named by the default SharedPreferences key "stub_album_dir" if set, else the app's external files
// "Pictures" folder. A tap picks that file and returns RESULT_OK with its path as ArrayList<String>
// "outputList" and as LocalMedia under PictureConfig.EXTRA_RESULT_SELECTION. Nothing is cropped: with crop
// asked for, the cut path is the picked file itself.
package com.luck.picture.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AlbumDirectoryActivity extends Activity {
    public static final String EXTRA_CROP = "enableCrop";

    private final List<File> files = new ArrayList<>();
    private boolean crop;

    /** Opens the album for a result under request code 88; the picture is taken as it is. */
    public static void startPhoto(Activity activity, int maxSelectNum, int cropRatio, int aspectX, int aspectY,
                                  boolean compress, boolean circleCrop, boolean freeCrop, boolean showCamera) {
        activity.startActivityForResult(new Intent(activity, AlbumDirectoryActivity.class), 88);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择图片");
        crop = getIntent().getBooleanExtra(EXTRA_CROP, false);

        files.addAll(listImages(albumDir()));
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView empty = new TextView(this);
        empty.setText("没有图片");
        empty.setPadding(32, 32, 32, 32);
        empty.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        root.addView(empty);

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                finishWithResult(files.get(position).getAbsolutePath());
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    private void finishWithResult(String path) {
        ArrayList<LocalMedia> media = new ArrayList<>();
        media.add(new LocalMedia(crop ? path : null));
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        Intent data = new Intent();
        data.putExtra("outputList", paths);
        data.putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, media);
        setResult(RESULT_OK, data);
        finish();
    }

    private File albumDir() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String dir = prefs.getString("stub_album_dir", null);
        if (dir != null && dir.length() > 0) {
            return new File(dir);
        }
        return getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    private static List<File> listImages(File dir) {
        List<File> images = new ArrayList<>();
        File[] all = dir == null ? null : dir.listFiles();
        if (all == null) {
            return images;
        }
        for (File file : all) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".webp") || name.endsWith(".gif") || name.endsWith(".bmp"))) {
                images.add(file);
            }
        }
        File[] sorted = images.toArray(new File[0]);
        Arrays.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byTime = Long.compare(b.lastModified(), a.lastModified());
                return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
            }
        });
        return new ArrayList<>(Arrays.asList(sorted));
    }
}
