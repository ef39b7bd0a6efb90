/*
 * Binds saved items to list rows, each showing an image or file icon, a type label, title,
 * description and formatted creation time. View lookups are cached in a ViewHolder kept as the
 * row's tag.
 */
package com.daltaria.xiaoxin.myself.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.Save;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.view.RectImageView;

import java.util.ArrayList;

public class SaveAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Save> saves;
    /**
     * Holds the item most recently bound; only getView reads it.
     */
    private Save save;

    public SaveAdapter(Context context, ArrayList<Save> saves) {
        this.context = context;
        this.saves = saves;
    }

    @Override
    public int getCount() {
        return saves.size();
    }

    @Override
    public Object getItem(int position) {
        return saves.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.save_item, null);
            holder.img_header = (RectImageView) convertView.findViewById(R.id.img_header);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.type= (TextView) convertView.findViewById(R.id.type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        save = saves.get(position);

        // Types "0", "1" and "null" show the item's picture, or a placeholder when pic is empty.
        // Type "2" shows a file icon. Any other type leaves the image the recycled row already
        // had.
        if(save.fileType.equals("0")||save.fileType.equals("1")||save.fileType.equals("null")){
            if(CommonTools.isEmpty(save.pic)) {
                holder.img_header.setImageResource(R.mipmap.falseimg);
            }else{
                LoadingImgUtil.loadimg(save.pic,holder.img_header,null,false);
            }
        }else if(save.fileType.equals("2")){
            // The extension is the text after the last dot, e.g. "notes.pdf" gives "pdf". A name
            // with no dot passes the whole name, since -1 + 1 is 0.
            holder.img_header.setImageResource(CommonTools.getFileImgResource(save.fileName.substring(save.fileName.lastIndexOf(".")+1)));
        }
       holder.tv_time.setText(CommonTools.format(CommonTools.dateToLong(save.createTime)));

        // Non-empty html other than "null" marks an article, whatever nearType is. Otherwise
        // nearType "1" means institution and anything else teacher.
        if(!TextUtils.isEmpty(save.html)&&!save.html.equalsIgnoreCase("null")) {
            holder.type.setText("文章");
            holder.tv_title.setText(save.title);
            holder.tv_content.setText(save.desc);
        }else if(save.nearType.equals("1")) {//机构
            holder.type.setText("机构");
            holder.tv_title.setText(save.title);
            holder.tv_content.setText(save.desc);
        }else {
            holder.type.setText("教师");
            holder.tv_title.setText(save.title);
            holder.tv_content.setText(save.desc);
        }

        return convertView;
    }
    static class ViewHolder {
        public RectImageView img_header;
        public TextView tv_title;
        public TextView tv_time;
        public TextView tv_content;
        public TextView type;
    }
}
