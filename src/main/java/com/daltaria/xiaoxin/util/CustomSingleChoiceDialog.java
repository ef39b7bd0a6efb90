/*
 * Builds a titled list dialog from a lazily created shared instance. setSingleChoiceItems fills a
 * ListView through DialogItemAdapter, attaches the caller's item-click and dismiss listeners, and
 * stores the dialog so cancelAlertDialog can close it. Each call replaces the stored dialog, and
 * the dialog is returned unshown.
 */
package com.daltaria.xiaoxin.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.myself.adapter.DialogItemAdapter;

public class CustomSingleChoiceDialog {
	private Dialog alertDialog;
	private static CustomSingleChoiceDialog alertDialogManager = null;
	DialogItemAdapter adapter;

	public static CustomSingleChoiceDialog getInstance() {
		if (alertDialogManager == null) {
			alertDialogManager = new CustomSingleChoiceDialog();
		}
		return alertDialogManager;
	}

	public void cancelAlertDialog() {
		if (null != alertDialog) {
			// Uses dismiss, so the dismiss listener passed to setSingleChoiceItems runs, but a
			// cancel listener would not.
			alertDialog.dismiss();
		}
	}

	public Dialog setSingleChoiceItems(Context context, String[] targetName, String title, int whichtype, AdapterView.OnItemClickListener clicklistener, DialogInterface.OnDismissListener onDismissListener) {

		View v = LayoutInflater.from(context).inflate(R.layout.dialog_litem_layout, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.rootView);
		TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		ListView listView = (ListView) v.findViewById(R.id.recyclerView);
		adapter = new DialogItemAdapter(context, targetName, whichtype);
		listView.setAdapter(adapter);
		tvTitle.setText(title);
		// Sizing runs after setAdapter, so the list already holds its items.
		CommonTools.setListViewHeightBasedOnChildren(listView);
		listView.setOnItemClickListener(clicklistener);
		alertDialog = new Dialog(context, R.style.commonDialog);
		// The rootView found in the inflated layout becomes the content and fills the dialog
		// window.
		alertDialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(true);
		alertDialog.setOnDismissListener(onDismissListener);
		return alertDialog;
	}
}
