/*
 * Full-screen pager over a list of photo paths that lets the user delete photos; launch opens it
 * at a given index. photoPaths and photoViews are kept index-aligned: one PhotoView per path, and
 * a delete removes from both. The back button, the back key and a tap on a photo all go through
 * finish, which returns the remaining paths as the "photos" extra with RESULT_OK.
 */
package com.norleren.musicpiceteacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.util.ImageNameUtils;
import com.norleren.musicpiceteacher.util.UiHelper;
import com.norleren.musicpiceteacher.widget.ConfirmDialog;
import com.norleren.musicpiceteacher.widget.ImageViewPager;
import com.norleren.musicpiceteacher.widget.photo.PhotoView;
import com.norleren.musicpiceteacher.widget.photo.PhotoViewListeners;

import java.util.ArrayList;

public class BigImageActivity extends BaseActivity implements
        View.OnClickListener, PhotoViewListeners.OnViewTapListener {

    private ImageView backButton;
    private ImageViewPager pager;

    private TextView titleView;
    private TextView deleteButton;

    /**
     * Paths from the intent, either local files or remote URLs; deletePhoto edits this list in
     * place and finish returns it.
     */
    private ArrayList<String> photoPaths;
    /**
     * One view per path, at the same index.
     */
    private ArrayList<View> photoViews;

    /**
     * Zero-based index of the page in view, kept in step by the page listener.
     */
    private int currentIndex;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private PhotoPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);

        initViews();
        bindListeners();
        initData();
    }

    private void initViews() {
        deleteButton = (TextView) findViewById(R.id.tv_del);
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.ic_back);
        pager = (ImageViewPager) findViewById(R.id.pager);
        deleteButton.setText("删除");
    }

    private void bindListeners() {
        deleteButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void initData() {
        imageLoader = ImageLoader.getInstance();
        // The default certificate image is shown while loading, for an empty URI and on failure;
        // loaded images are cached in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.certificate_default)
                .showImageForEmptyUri(R.drawable.certificate_default)
                .showImageOnFail(R.drawable.certificate_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        currentIndex = getIntent().getIntExtra("index", 0);
        photoPaths = getIntent().getStringArrayListExtra("photos");
        updateTitle();
        setupPager();
    }

    private void updateTitle() {
        int photoCount = photoPaths.size();
        // An empty list leaves the title unchanged; for example, index 0 of 3 photos reads 1/3.
        if (photoCount >= 1) {
            titleView.setText("大图展示（" + (currentIndex + 1) + "/" + photoCount + "）");
        }
    }

    private void setupPager() {
        photoViews = new ArrayList<View>();
        for (int i = 0; i < photoPaths.size(); i++) {
            // The views are built up front, one per path, and the adapter reuses them instead of
            // creating a view per page.
            PhotoView photoView = new PhotoView(this);
            photoView.setOnViewTapListener(this);
            photoViews.add(photoView);
        }

        pagerAdapter = new PhotoPagerAdapter();
        pager.setAdapter(pagerAdapter);
        // Set after the adapter, so the pager opens on the requested page.
        pager.setCurrentItem(currentIndex);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                updateTitle();
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_back:
                finish();
                break;
            case R.id.tv_del:
                // The photo is deleted only after the user confirms.
                UiHelper.getInstance().showConfirmDialog(this, "删除图片", "确定要删除吗？", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        deletePhoto();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
        }
    }

    private void deletePhoto() {
        // The path is removed before the emptiness check, so deleting the only photo finishes and
        // returns an empty list.
        photoPaths.remove(currentIndex);
        // 如果没有图片
        if (photoPaths.size() == 0) {
            finish();
        }
        // 如果有图片
        else {
            photoViews.remove(currentIndex);
            // Deleting the last page moves back one: with 3 photos at index 2, the list shrinks to
            // 2 and the index becomes 1.
            if (currentIndex == photoPaths.size()) {
                currentIndex--;
            }
            updateTitle();
            // A new adapter makes the pager rebuild its pages from the shortened lists instead of
            // keeping its old views.
            pagerAdapter = null;
            pagerAdapter = new PhotoPagerAdapter();
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(currentIndex);
        }
    }

    public class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photoViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After a delete the list can be shorter than the pager's old positions, so
            // out-of-range positions are skipped.
            if (position < photoViews.size()) {
                container.removeView(photoViews.get(position));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = photoViews.get(position);
            container.addView(view);

            String path = photoPaths.get(position);
            if (ImageNameUtils.isNullOrRemoteUrl(path)) {
                imageLoader.displayImage(path, (PhotoView) view, displayOptions);
            } else {
                imageLoader.displayImage("file://" + path, (PhotoView) view, displayOptions);
            }

            return view;
        }
    }

    @Override
    public void finish() {
        // The result always carries the current list, including any deletions, so the caller can
        // replace its own copy.
        Intent intent = new Intent();
        intent.putExtra("photos", photoPaths);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through finish, so the result is set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void launch(Activity context, int index, ArrayList<String> photos, int requestCode) {
        Intent intent = new Intent(context, BigImageActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("photos", photos);
        // The caller receives the remaining paths in onActivityResult under this request code.
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        // A tap on the photo closes the viewer and returns the list.
        finish();
    }
}
