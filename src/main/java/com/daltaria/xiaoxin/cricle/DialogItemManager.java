/*
 * Builds single-choice list dialogs through one lazily created shared instance.
 * setSingleChoiceItems inflates a layout with a title and a ListView, fills it through
 * DialogItemAdapter, sizes the list to its rows, and wraps it in a cancelable Dialog. The most
 * recently built dialog is kept so cancelAlertDialog can close it, and each new build replaces
 * that reference.
 */
package com.daltaria.xiaoxin.cricle;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.myself.adapter.DialogItemAdapter;
import com.daltaria.xiaoxin.util.Utils;

public class DialogItemManager {

	DialogItemAdapter adapter;
	private static DialogItemManager dialogItemManager = null;
	ListView list;
	private Dialog alertDialog;

	public static DialogItemManager getInstance() {

		// The instance is created on the first call and returned on every later call.
		if (dialogItemManager == null) {

			dialogItemManager = new DialogItemManager();
		}

		return dialogItemManager;
	}

	/**
	 * 取消Dialog对话框
	 */
	public void cancelAlertDialog() {

		// Does nothing if no dialog has been built yet.
		if (alertDialog != null) {

			alertDialog.cancel();
		}
	}


	/**
	 * 封装单选列表对话框
	 * 
	 * @param context
	 * @param targetName
	 * @return
	 */
	public Dialog setSingleChoiceItems(final Context context,
			String[] targetName, String title, final int whichtype,
			AdapterView.OnItemClickListener clicklistener) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.dialog_litem_layout_old, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.rootView);

		TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		ListView listView = (ListView) v.findViewById(R.id.listView);

		adapter = new DialogItemAdapter(context, targetName, whichtype);
		listView.setAdapter(adapter);
		tvTitle.setText(title);

		// Must run after setAdapter, because the height is measured from the adapter's rows.
		Utils.setListViewHeightBasedOnChildren(listView);
		listView.setOnItemClickListener(clicklistener);

		alertDialog = new Dialog(context, R.style.commonDialog);
		// Only rootView from the inflated layout becomes the content, stretched to fill the dialog
		// window.
		alertDialog.setContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(true);
		return alertDialog;
	}

}
