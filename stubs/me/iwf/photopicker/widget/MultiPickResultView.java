// Stand-in for me.iwf.photopicker.widget.MultiPickResultView (the app's modified PhotoPicker): a grid,
// four to a row, of the picked pictures (PhotoAdapter). init(max, activity, action, photos) fills it;
// action 1 makes it editable (a "+" cell while under max, a "×" on each picture). After the picker
// returns (REQUEST_CODE, RESULT_OK) or on refreshPhotos() it shows ImagePreference "drr" again.
package me.iwf.photopicker.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.utils.ImagePreference;

public class MultiPickResultView extends FrameLayout {

    private final RecyclerView mRecyclerView;
    private PhotoAdapter mPhotoAdapter;

    public MultiPickResultView(Context context) {
        this(context, null);
    }

    public MultiPickResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void init(int maxCount, Activity activity, int action, ArrayList<String> photos) {
        mPhotoAdapter = new PhotoAdapter(activity, photos, maxCount, action == 1);
        mRecyclerView.setAdapter(mPhotoAdapter);
    }

    public PhotoAdapter getPhotoAdapter() {
        return mPhotoAdapter;
    }

    public void refreshPhotos() {
        if (mPhotoAdapter != null) {
            mPhotoAdapter.setPhotos(ImagePreference.getInstance(getContext()).getImagesList("drr"));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PhotoPicker.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            refreshPhotos();
        }
    }
}
