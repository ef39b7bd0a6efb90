package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;

/**
 * 机构特色标签的网格：一格一个标签。
 */
public class CharacterAdapter extends BaseAdapter {

    private String[] characters;
    private Context context;

    public CharacterAdapter(String[] characters, Context context) {
        this.characters = characters;
        this.context = context;
    }

    @Override
    public int getCount() {
        // There is no null check here, so characters must be set before the grid is shown.
        return characters.length;
    }

    @Override
    public String getItem(int position) {
        return characters[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // With a null parent, the root layout_ attributes of item_character are not applied.
            // There is no holder, so the lookup runs on every bind.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_character, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_character)).setText(characters[position]);
        return convertView;
    }
}
