/*
 * Shows Clue comments as antilostdesc_comment_item rows: the content with smileys replaced through
 * SmileyParser, the formatted creation time, and the author's name and avatar. Each bind attaches
 * a new UserIconListener that snapshots the Clue at that position, so a tap acts on the comment
 * the row showed when it was bound. The listener opens the author's profile for a friend or an
 * add-friend screen for anyone else, and shows a toast when the author is the current user.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.Clue;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.SmileyParser;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.MTextView;
import com.daltaria.xiaoxin.view.RectImageView;

import java.util.ArrayList;

public class AntiLostCommentAdapter extends BaseAdapter {
	Context mContext;
	private String uid = "";
	private SmileyParser smileyParser;

	private ArrayList<Clue> datalist;
	
	User user;
	
	public AntiLostCommentAdapter(Context mContext, ArrayList<Clue> list) {
		this.mContext = mContext;
		// The adapter builds one parser and reuses it for every row.
		smileyParser = new SmileyParser(mContext);
		this.datalist = list;
		uid = UserPreference.getInstance(mContext).getUid();
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Clue infocomment = datalist.get(position);
		HolderView holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.antilostdesc_comment_item, null);
			holder = new HolderView();
			holder.comment = (MTextView) convertView.findViewById(R.id.comment);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.icon = (RectImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.myname);
			convertView.setTag(holder);
		} else
			holder = (HolderView) convertView.getTag();

		
		// SmileyParser.replace receives the target MTextView along with the text, and the result
		// is applied through setMText rather than setText.
		holder.comment.setMText(smileyParser.replace(infocomment.content, holder.comment));
		holder.icon.setOnClickListener(new UserIconListener(position));
		
		// A creation time that cannot be parsed is only logged, and the date field keeps its
		// earlier text.
		try{
			holder.date.setText(CommonTools.format(CommonTools
					.dateToLong(infocomment.createTime)));			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		

		// A null author name shows the fixed "未知" text, while an empty name is shown as it is.
		if (infocomment.userName != null) {
			holder.name.setText(infocomment.userName);
		} else {
			holder.name.setText("未知");
		}
		displayImg(infocomment.userImg,holder.icon);

		return convertView;
	}

	/**
	 * An empty avatar path selects the default head image; otherwise the path is appended to
	 * baseURL and loaded.
	 */
	private void displayImg(String face,ImageView user_iocn) {
		if (CommonTools.isEmpty(face))
			user_iocn.setImageResource(R.mipmap.default_head);
		else 
			LoadingImgUtil.loadimg(Global.baseURL+face,user_iocn, null, true);
		
	}

	class HolderView {
		TextView date;
		TextView name;
		MTextView comment;
		RectImageView icon;
	}

	
	class UserIconListener implements OnClickListener{
    	
        private boolean flag = true;
        private Clue clue;
        private int position;
		
		/**
		 * The Clue is fetched here, when the row is bound, not when the icon is tapped.
		 */
		public UserIconListener(int position) {
			this.clue = datalist.get(position);
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			
			// The uid used here was read in the constructor, and a tap on one's own avatar only
			// shows a toast.
			if(!clue.userId.equals(uid))
			{
				boolean isfriend = FriendshipInfo.getInstance().isFriend(clue.userId);
				 if (isfriend){
			            Intent intent = new Intent(mContext, ProfileActivity.class);
			            intent.putExtra("identify", clue.userId);
			            mContext.startActivity(intent);
			        }
			        else{
			            Intent person = new Intent(mContext, AddFriendActivity.class);
			            person.putExtra("id", clue.userId);
			            mContext.startActivity(person);
			        }
			}
			else
			{	
						CommonTools.showToast(mContext,"亲，这是您自己哦!");
			}
		
		}
    }
    
}
