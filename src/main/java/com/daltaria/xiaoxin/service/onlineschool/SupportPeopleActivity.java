/*
 * Shows the people who gave support, taken from the comma-separated "pic" extra. Each piece
 * becomes one grid item, and the label shows the count as "N人支持".
 */
package com.daltaria.xiaoxin.service.onlineschool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.service.adapter.SupportPeopleAdapter;
import com.daltaria.xiaoxin.util.TopBarBuilder;

import java.util.ArrayList;

/**
 * 已支持的人
 */
public class SupportPeopleActivity extends BaseActivity {
	private TextView suppotNum;
	SupportPeopleAdapter adapter;
	private GridView gridView;
	private String[] split;
	private int length;
	private ArrayList<String> list=new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support_people);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		// The top bar's left button closes the screen.
		new TopBarBuilder( findViewById( R.id.top_layout_header ) )
				.setLeftClickListener( new View.OnClickListener() {
					@Override
					public void onClick( View v ) {
						finish();
					}
				} ).setTitle( "已支持的人" );
		gridView = (GridView) findViewById(R.id.gv_grid);
		suppotNum = (TextView) findViewById(R.id.number);
	}

	@Override
	protected void initView() {
		Intent intent = getIntent();
		String pic = intent.getStringExtra("pic");
		 // For example, "a,b,c" gives three items and "3人支持". String.split drops trailing empty
		 // pieces, but an empty string still yields one empty entry, so the count shows 1.
		 split = pic.split(",");
		length = split.length;
		suppotNum.setText(length+"人支持");

		for (int i=0;i<split.length;i++){
			list.add(split[i]);
		}
		adapter = new SupportPeopleAdapter(this,list);
		gridView.setAdapter(adapter);
	}


}
