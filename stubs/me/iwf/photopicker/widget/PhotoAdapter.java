// Stand-in for me.iwf.photopicker.widget.PhotoAdapter (the app's modified PhotoPicker): the cells of
// a MultiPickResultView: a square thumbnail of each picked picture (with a "×" that removes it when
// editable) and, while under the limit, a "+" cell that opens the picker (asking for storage access
// first under request code 30) or, when a ClickTakeVideoListener is set, calls its ClickAdd().
package me.iwf.photopicker.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import me.iwf.photopicker.PhotoPickUtils;
import me.iwf.photopicker.utils.CommonUtils;
import me.iwf.photopicker.utils.ImagePreference;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    public interface ClickTakeVideoListener {
        void ClickAdd();
    }

    private static final int TYPE_PHOTO = 0;
    private static final int TYPE_ADD = 1;
    private static final int OPEN_ALBUM = 30;

    private final Activity mActivity;
    private final ArrayList<String> mPhotos = new ArrayList<>();
    private final int mMaxCount;
    private final boolean mEditable;
    private ClickTakeVideoListener mClickTakeVideoListener;

    PhotoAdapter(Activity activity, ArrayList<String> photos, int maxCount, boolean editable) {
        mActivity = activity;
        mMaxCount = maxCount;
        mEditable = editable;
        setPhotos(photos);
    }

    void setPhotos(ArrayList<String> photos) {
        mPhotos.clear();
        if (photos != null) {
            mPhotos.addAll(photos);
        }
        notifyDataSetChanged();
    }

    public void setClickTakeVideoListener(ClickTakeVideoListener listener) {
        mClickTakeVideoListener = listener;
    }

    @Override
    public int getItemCount() {
        return mPhotos.size() + (mEditable && mPhotos.size() < mMaxCount ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < mPhotos.size() ? TYPE_PHOTO : TYPE_ADD;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(new SquareCell(parent.getContext(), viewType == TYPE_ADD));
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, int position) {
        SquareCell cell = (SquareCell) holder.itemView;
        if (getItemViewType(position) == TYPE_ADD) {
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickTakeVideoListener != null) {
                        mClickTakeVideoListener.ClickAdd();
                    } else if (!CommonUtils.checkPermission(mActivity, null,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, OPEN_ALBUM)) {
                        PhotoPickUtils.startPickWithCount(mActivity,
                                ImagePreference.getInstance(mActivity).getImagesList("drr"), mMaxCount);
                    }
                }
            });
            return;
        }
        String path = mPhotos.get(position);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        cell.image.setImageBitmap(BitmapFactory.decodeFile(path, options));
        cell.delete.setVisibility(mEditable ? View.VISIBLE : View.GONE);
        cell.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos < 0 || pos >= mPhotos.size()) {
                    return;
                }
                ImagePreference preference = ImagePreference.getInstance(mActivity);
                preference.removeOnePath("drr", pos);
                preference.removeOnePath("uploadDir", pos);
                preference.removeOnePath("cacheDir", pos);
                mPhotos.remove(pos);
                notifyDataSetChanged();
            }
        });
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        PhotoViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** A square cell: the picture with a "×" in its corner, or a "+". */
    static class SquareCell extends FrameLayout {
        final ImageView image;
        final TextView delete;

        SquareCell(Context context, boolean add) {
            super(context);
            int pad = dp(4);
            setPadding(pad, pad, pad, pad);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            delete = new TextView(context);
            if (add) {
                TextView plus = new TextView(context);
                plus.setText("+");
                plus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
                plus.setTextColor(Color.GRAY);
                plus.setGravity(Gravity.CENTER);
                plus.setBackgroundColor(Color.parseColor("#EEEEEE"));
                addView(plus, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            } else {
                addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                delete.setText("×");
                delete.setTextColor(Color.WHITE);
                delete.setBackgroundColor(0x88000000);
                delete.setGravity(Gravity.CENTER);
                addView(delete, new LayoutParams(dp(20), dp(20), Gravity.TOP | Gravity.END));
            }
        }

        private int dp(float v) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY));
        }
    }
}
