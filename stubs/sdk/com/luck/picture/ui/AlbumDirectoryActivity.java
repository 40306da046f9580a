// Stand-in for PictureSelector 1.x's album screen com.luck.picture.ui.AlbumDirectoryActivity (also opened by
// the 2.x stand-in chain); a plain stand-in, not the library. It lists the image files of one folder: the
// folder named by the default SharedPreferences key "stub_album_dir" if set, else the app's external files
// "Pictures" folder. A tap picks a file (with one to pick it returns at once; with more it toggles and
// "完成" returns). The result: RESULT_OK with the paths as ArrayList<String> "outputList" and as
// LocalMedia under PictureConfig.EXTRA_RESULT_SELECTION. Nothing is cropped or compressed: cut and
// compress paths are the picked file itself.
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
import android.widget.Button;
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
    public static final int REQUEST_IMAGE = 88;
    public static final String REQUEST_OUTPUT = "outputList";
    public static final String EXTRA_MAX_SELECT = "maxSelectNum";
    public static final String EXTRA_CROP = "enableCrop";
    public static final String EXTRA_COMPRESS = "compress";
    public static final String EXTRA_ASPECT_X = "aspectX";
    public static final String EXTRA_ASPECT_Y = "aspectY";
    public static final String EXTRA_CROP_RATIO = "cropRatio";
    public static final String EXTRA_SHOW_CAMERA = "showCamera";
    public static final String PREF_ALBUM_DIR = "stub_album_dir";

    private final List<File> files = new ArrayList<>();
    private final List<String> picked = new ArrayList<>();
    private ListView listView;
    private int maxSelect;
    private boolean crop;
    private boolean compress;

    /** Opens the album for a result under REQUEST_IMAGE (88). */
    public static void startPhoto(Activity activity, int maxSelectNum, int cropRatio, int aspectX, int aspectY,
                                  boolean compress, boolean circleCrop, boolean freeCrop, boolean showCamera) {
        Intent intent = new Intent(activity, AlbumDirectoryActivity.class);
        intent.putExtra(EXTRA_MAX_SELECT, maxSelectNum);
        intent.putExtra(EXTRA_CROP_RATIO, cropRatio);
        intent.putExtra(EXTRA_CROP, cropRatio != 0 || freeCrop || circleCrop);
        intent.putExtra(EXTRA_ASPECT_X, aspectX);
        intent.putExtra(EXTRA_ASPECT_Y, aspectY);
        intent.putExtra(EXTRA_COMPRESS, compress);
        intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
        activity.startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择图片");
        maxSelect = Math.max(1, getIntent().getIntExtra(EXTRA_MAX_SELECT, 1));
        crop = getIntent().getBooleanExtra(EXTRA_CROP, false);
        compress = getIntent().getBooleanExtra(EXTRA_COMPRESS, false);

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

        listView = new ListView(this);
        listView.setChoiceMode(maxSelect > 1 ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        listView.setAdapter(new ArrayAdapter<>(this, maxSelect > 1
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPick(position);
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        if (maxSelect > 1) {
            Button done = new Button(this);
            done.setText("完成");
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithResult();
                }
            });
            root.addView(done);
        }
        setContentView(root);
    }

    private void onPick(int position) {
        String path = files.get(position).getAbsolutePath();
        if (maxSelect == 1) {
            picked.clear();
            picked.add(path);
            finishWithResult();
        } else if (picked.contains(path)) {
            picked.remove(path);
        } else if (picked.size() < maxSelect) {
            picked.add(path);
        } else {
            listView.setItemChecked(position, false);
        }
    }

    private void finishWithResult() {
        if (picked.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<LocalMedia> media = new ArrayList<>();
        for (String path : picked) {
            LocalMedia item = new LocalMedia(path);
            if (crop) {
                item.setCut(true);
                item.setCutPath(path);
            }
            if (compress) {
                item.setCompressed(true);
                item.setCompressPath(path);
            }
            media.add(item);
        }
        Intent data = new Intent();
        data.putExtra(REQUEST_OUTPUT, new ArrayList<>(picked));
        data.putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, media);
        setResult(RESULT_OK, data);
        finish();
    }

    private File albumDir() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String dir = prefs.getString(PREF_ALBUM_DIR, null);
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
