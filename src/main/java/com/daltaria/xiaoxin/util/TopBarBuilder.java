package com.daltaria.xiaoxin.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;

/**
 * 界面顶部的标题栏。传入标题栏的根控件（布局里的 top_layout_header 等），设置项直接作用到控件上，
 * build() 返回根控件。
 * <p>
 * 标题栏里的控件：topbar_back（返回图标）、topbar_left_title（左侧文字）、topbar_close（“关闭”）、
 * topbar_left_right_img（左侧第二个图标）、topbar_title（标题）、topbar_right_layout（右侧区域）、
 * topbar_right_text（右侧文字按钮）、topbar_right_img（右侧图标）。没有设置的项保持隐藏。
 */
public class TopBarBuilder {

	private View root;
	private ImageView back_btn;
	private TextView left_title;
	private TextView close_btn;
	private ImageView left_right_img;
	private TextView title_string;
	private View right_layout;
	private TextView right_btn;
	private ImageView right_img;

	/**
	 * Every view is looked up once under root. A missing id leaves its field null, and every
	 * setter then does nothing for it. An id on a view of another type fails the cast here.
	 */
	public TopBarBuilder(View root) {
		this.root = root;
		back_btn = (ImageView) root.findViewById(R.id.topbar_back);
		left_title = (TextView) root.findViewById(R.id.topbar_left_title);
		close_btn = (TextView) root.findViewById(R.id.topbar_close);
		left_right_img = (ImageView) root.findViewById(R.id.topbar_left_right_img);
		title_string = (TextView) root.findViewById(R.id.topbar_title);
		right_layout = root.findViewById(R.id.topbar_right_layout);
		right_btn = (TextView) root.findViewById(R.id.topbar_right_text);
		right_img = (ImageView) root.findViewById(R.id.topbar_right_img);
	}

	private static void show(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 标题
	 */
	public TopBarBuilder setTitle(String title) {
		if (title_string != null) {
			title_string.setText(title);
			show(title_string);
		}
		return this;
	}

	/**
	 * 标题右边的图标（如下拉箭头），padding 为图标与文字的间距
	 */
	public TopBarBuilder setTitleRightDrawable(int resId, int padding) {
		if (title_string != null) {
			// This sets only the right drawable and clears left, top and bottom. A resId of 0
			// removes the icon.
			title_string.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
			title_string.setCompoundDrawablePadding(padding);
		}
		return this;
	}

	public TopBarBuilder setTitleClickListener(View.OnClickListener listener) {
		if (title_string != null) {
			title_string.setOnClickListener(listener);
		}
		return this;
	}

	/**
	 * 标题左右的外边距
	 */
	public TopBarBuilder setTitleMargin(int left, int right) {
		if (title_string != null) {
			ViewGroup.LayoutParams params = title_string.getLayoutParams();
			// Only margin-capable layout params are changed. Under any other parent the call does
			// nothing.
			if (params instanceof ViewGroup.MarginLayoutParams) {
				((ViewGroup.MarginLayoutParams) params).leftMargin = left;
				((ViewGroup.MarginLayoutParams) params).rightMargin = right;
				title_string.setLayoutParams(params);
			}
		}
		return this;
	}

	/**
	 * 标题左右的内边距
	 */
	public TopBarBuilder setTitlePaddingLeftRight(int padding) {
		if (title_string != null) {
			title_string.setPadding(padding, title_string.getPaddingTop(), padding, title_string.getPaddingBottom());
		}
		return this;
	}

	/**
	 * 左侧返回图标的点击；左侧文字同样响应
	 */
	public TopBarBuilder setLeftClickListener(View.OnClickListener listener) {
		if (back_btn != null) {
			back_btn.setOnClickListener(listener);
			// The back icon is shown only while the left text is not visible. If setLeftTitle was
			// called first, the icon stays hidden and only the listener is set.
			if (left_title == null || left_title.getVisibility() != View.VISIBLE) {
				show(back_btn);
			}
		}
		if (left_title != null) {
			left_title.setOnClickListener(listener);
		}
		return this;
	}

	/**
	 * 左侧的“关闭”（网页里返回用返回图标，直接关闭用它）
	 */
	public TopBarBuilder setLeftClickListener2(View.OnClickListener listener) {
		if (close_btn != null) {
			close_btn.setOnClickListener(listener);
			show(close_btn);
		}
		return this;
	}

	/**
	 * 左侧显示文字而不是返回图标
	 */
	public TopBarBuilder setLeftTitle(String text) {
		if (left_title != null) {
			left_title.setText(text);
			show(left_title);
			if (back_btn != null) {
				// The left text replaces the back icon. A later setLeftClickListener will not show
				// the icon again.
				back_btn.setVisibility(View.GONE);
			}
		}
		return this;
	}

	/**
	 * 左侧第二个图标（如搜索）
	 */
	public TopBarBuilder setLeftRightImageBackgroundRes(int resId) {
		if (left_right_img != null) {
			left_right_img.setBackgroundResource(resId);
			show(left_right_img);
		}
		return this;
	}

	public TopBarBuilder setLeftRightImageClickListener(View.OnClickListener listener) {
		if (left_right_img != null) {
			left_right_img.setOnClickListener(listener);
		}
		return this;
	}

	/**
	 * 右侧文字按钮
	 */
	public TopBarBuilder setRightText(String text) {
		if (right_btn != null) {
			right_btn.setText(text);
			show(right_btn);
			// The right area becomes visible only when the text button exists.
			show(right_layout);
		}
		return this;
	}

	/**
	 * 右侧文字按钮，textSize 单位 sp
	 */
	public TopBarBuilder setRightText(String text, int textSize) {
		if (right_btn != null) {
			right_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
		// The size is applied first, then the text is set and shown as in setRightText(String).
		return setRightText(text);
	}

	public TopBarBuilder setRightTextColor(int color) {
		if (right_btn != null) {
			right_btn.setTextColor(color);
		}
		return this;
	}

	/**
	 * 右侧文字右边的图标，padding 为图标与文字的间距
	 */
	public TopBarBuilder setRightTextRightImg(int resId, int padding) {
		if (right_btn != null) {
			right_btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
			right_btn.setCompoundDrawablePadding(padding);
		}
		return this;
	}

	/**
	 * 右侧文字带下拉箭头（排序选择）
	 */
	public TopBarBuilder setRightTextWithImg(Context context, String text) {
		return setRightTextWithImg(context, text, context.getResources().getDrawable(R.mipmap.choose_arrwo_down));
	}

	public TopBarBuilder setRightTextWithImg(Context context, String text, Drawable drawable) {
		setRightText(text);
		if (right_btn != null) {
			// setCompoundDrawables draws nothing unless bounds are set, so they are set to the
			// drawable's own size. The gap to the text is fixed at 3dp.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			right_btn.setCompoundDrawables(null, null, drawable, null);
			right_btn.setCompoundDrawablePadding(CommonTools.dip2px(context, 3));
		}
		return this;
	}

	public TopBarBuilder setRightButtonClickListener(View.OnClickListener listener) {
		if (right_btn != null) {
			right_btn.setOnClickListener(listener);
		}
		return this;
	}

	/**
	 * 右侧图标
	 */
	public TopBarBuilder setRightImageBackgroundRes(int resId) {
		if (right_img != null) {
			right_img.setBackgroundResource(resId);
			show(right_img);
			show(right_layout);
		}
		return this;
	}

	public TopBarBuilder setRightImageClickListener(View.OnClickListener listener) {
		if (right_img != null) {
			right_img.setOnClickListener(listener);
		}
		return this;
	}

	/**
	 * 右侧能否点击
	 */
	public TopBarBuilder setRightLayoutEnable(boolean enable) {
		// The container and both children are switched together, so neither child stays clickable
		// on its own.
		if (right_layout != null) {
			right_layout.setEnabled(enable);
		}
		if (right_btn != null) {
			right_btn.setEnabled(enable);
		}
		if (right_img != null) {
			right_img.setEnabled(enable);
		}
		return this;
	}

	/**
	 * Hiding also hides the text and the icon. Showing affects only the container, so items never
	 * set stay hidden.
	 */
	public TopBarBuilder setRightLayoutVisible(int visibility) {
		if (right_layout != null) {
			right_layout.setVisibility(visibility);
		}
		if (right_btn != null && visibility != View.VISIBLE) {
			right_btn.setVisibility(visibility);
		}
		if (right_img != null && visibility != View.VISIBLE) {
			right_img.setVisibility(visibility);
		}
		return this;
	}

	public View getBack_btn() {
		return back_btn;
	}

	public TextView getRightButton() {
		return right_btn;
	}

	public TextView getTitle_string() {
		return title_string;
	}

	/**
	 * 标题栏的根控件
	 */
	public View build() {
		return root;
	}
}
