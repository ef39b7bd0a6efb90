package com.daltaria.xiaoxin.view.easycommonadapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.view.MTextView;

/**
 * Holder of one item view for CommonAdapter (list) and CommonRecyclerAdapter (RecyclerView): finds
 * child views by id (cached) and sets their text, visibility and pictures.
 */
public class BaseAdapterHelper extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    public BaseAdapterHelper(View itemView) {
        super(itemView);
        convertView = itemView;
        // The tag lets the list CommonAdapter find this holder on a recycled convertView.
        itemView.setTag(this);
    }

    /**
     * The whole item view.
     */
    public View getView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // Lookups are cached per id, so an item view must keep the same children for its whole
        // life.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public BaseAdapterHelper setText(int viewId, String value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseAdapterHelper setMText(int viewId, String value) {
        // The view with viewId must be an MTextView.
        MTextView view = getView(viewId);
        view.setMText(value);
        return this;
    }

    public BaseAdapterHelper setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        // GONE, not INVISIBLE, so a hidden view takes no space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Loads a picture from url, with the common placeholder.
     */
    public BaseAdapterHelper setImageCommon(int viewId, String url) {
        ImageView view = getView(viewId);
        // The final flag selects the placeholder: false for the common one, true for the default
        // head.
        LoadingImgUtil.loadimg(url, view, null, false);
        return this;
    }

    /**
     * Loads an avatar from url, with the default head as placeholder.
     */
    public BaseAdapterHelper setImageHead(int viewId, String url) {
        ImageView view = getView(viewId);
        LoadingImgUtil.loadimg(url, view, null, true);
        return this;
    }

    /**
     * Loads an avatar from url at width x height px.
     */
    public BaseAdapterHelper setImageHeadWithSize(int viewId, String url, int width, int height) {
        ImageView view = getView(viewId);
        // width and height are in px and are wrapped in an ImageSize for the loader.
        LoadingImgUtil.displayImageWithImageSize(url, view, new ImageSize(width, height), null, true);
        return this;
    }
}
