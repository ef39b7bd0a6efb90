/*
 * Shows one day's class menu and its comments in a RecyclerView hosted by MenuActivity. The host
 * calls onActivityUseFragmentMethod with a class id and date. Once the root view exists,
 * getMenuContent posts them with uid and token headers behind a loading dialog, and on success
 * pareData fills the shared arrayList with a Menu followed by MenuComment entries before notifying
 * MyAdapter. No network, a request error, a missing menu or unparsable JSON hide the list, show
 * the no_menu view and expand the activity's appbar. The root view is inflated once and reused
 * when the fragment's view is recreated.
 */
package com.daltaria.xiaoxin.service.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.model.Menu;
import com.daltaria.xiaoxin.model.MenuComment;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.service.adapter.MyAdapter;
import com.daltaria.xiaoxin.service.main.MenuActivity;
import com.daltaria.xiaoxin.service.main.OnActivityUseFragmentMethodListener;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.SmileyParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the host's callback target so the activity can push a class id and date into it.
 */
public class MenuFragment extends LazyLoadBaseFragment implements
    View.OnClickListener, OnActivityUseFragmentMethodListener {

  public MyAdapter adapter;
  public RecyclerView recyclerView;

  private boolean iscommnet;
  private RelativeLayout no_menu;
  private Menu menu;
  private SmileyParser smileyParser;
  private String mPageName = "MenuFragment";
  private View headerView;
  private int fragment;
  /**
   * Assigned in onAttach only when the host context implements the interface. Used to cancel,
   * disable or show the activity's comment input.
   */
  private OnActivityUseFragmentMethodListener onActivityUseFragmentMethodListener;
  private int position;
  /**
   * The same list instance is handed to MyAdapter, so rows change only by mutating it and
   * notifying the adapter. Elements are mixed: a Menu first when one was returned, then
   * MenuComment items.
   */
  private ArrayList<Object> arrayList = new ArrayList<>();
  /**
   * Cached root view. Being non-null also tells onActivityUseFragmentMethod that the views are
   * bound and a request may start.
   */
  private View mContainer;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    showLog("onCreate");
    AppManager.getInstance().addActivity(getActivity());
    smileyParser = new SmileyParser(getActivity());
    // Needs arguments to have been set; an absent "fragment" key yields 0.
    fragment = getArguments().getInt("fragment");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate and bind only on the first call, so the adapter and list contents survive later view
    // recreations.
    if (mContainer == null) {
      mContainer = inflater.inflate(R.layout.fragment_menu, container, false);
      findViewById(mContainer);
      initView();
      // isPrepared is set before lazyLoad so its gate can pass on this first call.
      isPrepared=true;
      lazyLoad();
    }
    //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
    ViewGroup parent = (ViewGroup) mContainer.getParent();
    if (parent != null) {
      parent.removeView(mContainer);
    }
    return mContainer;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof OnActivityUseFragmentMethodListener) {
      onActivityUseFragmentMethodListener = (OnActivityUseFragmentMethodListener) context;
    }
  }

  private void initView() {

    // Any touch on the list asks the host to cancel input; returning false leaves the event to the
    // RecyclerView so scrolling still works.
    recyclerView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        onActivityUseFragmentMethodListener.inputCancle();
        return false;
      }
    });

  }

  /**
   * 加载布局文件 绑定id
   * 初始化
   *
   * @param mContainer
   */
  private void findViewById(View  mContainer) {
    recyclerView = (RecyclerView) mContainer.findViewById(R.id.listview_menu);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);
    adapter = new MyAdapter(getActivity(), arrayList);
    recyclerView.setAdapter(adapter);
    no_menu = (RelativeLayout) mContainer.findViewById(R.id.no_menu);
  }

  /**
   * Requests the menu and comments for one class and date, then routes the result to pareData or
   * to the empty state.
   */
  private void getMenuContent(String id, String date) {
    String url =
        Global.UrlApi + "api/v2/menu/getEveryDayMenuAndComments";
    ArrayMap<String, String> header = new ArrayMap<String, String>();
    header.put("Uid", uid);
    header.put("Accesstoken", token);
    JSONObject object = new JSONObject();
    try {
      object.put("classId", id);
      object.put("useDate", date);

    } catch (JSONException e) {
      e.printStackTrace();
    }
    if (NetworkUtils.isNetworkAvailable(getActivity())) {
      // Skip creating a second loading dialog if one is already showing; onFinished cancels it
      // after success or error.
      if (!DialogManager.getInstance().isShow()) {
        DialogManager.getInstance().createLoadingDialog(getActivity(), "正在加载中...").show();
      }
      NetConnectTools.getInstance().postData(url, header, null, object.toString(),
          new NetConnectTools.CallBackListen() {
            @Override
            public void onSuccess(String result) {
              // The response can arrive after the fragment has detached; without an activity there
              // is nothing to update.
              if (getActivity() == null) {
                return;
              }
              pareData(result);
              ((MenuActivity) getActivity()).send.setEnabled(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
              if (getActivity() == null) {
                return;
              }
              CommonTools.showToast(getActivity(), R.string.fail_to_request);
              onActivityUseFragmentMethodListener.disInput();
              recyclerView.setVisibility(View.GONE);
              no_menu.setVisibility(View.VISIBLE);
              if (getActivity() != null
                  && ((MenuActivity) getActivity()).appbar != null) {
                ((MenuActivity) getActivity()).appbar.setExpanded(true);

              }
              CommonTools.outputError(ex);
            }

            @Override
            public void onFinished() {
              DialogManager.getInstance().cancelDialog();
            }
          });
    } else {
      onActivityUseFragmentMethodListener.disInput();
      recyclerView.setVisibility(View.GONE);
      no_menu.setVisibility(View.VISIBLE);
      if (getActivity() != null
          && ((MenuActivity) getActivity()).appbar != null) {
        ((MenuActivity) getActivity()).appbar.setExpanded(true);

      }
      CommonTools.showToast(getActivity(), R.string.useless_network);
    }
  }

  /**
   * Example: {"menu":{...},"comments":[{...},{...}]} gives arrayList [Menu, MenuComment,
   * MenuComment], size 3. Each getString throws JSONException when its key is missing, which lands
   * in the catch and shows the empty state.
   */
  public void pareData(String result) {
    menu = new Menu();
    try {
      JSONObject object = new JSONObject(result);
      // The constructor never returns null, so only the string comparison can take the else
      // branch.
      if (object != null && !object.toString().equals("null")) {
        JSONObject jobject = object.optJSONObject("menu");
        if (jobject != null && !jobject.toString().equals("")) {
          // The list is cleared only in this branch, before the menu is added, so the menu stays
          // at index 0.
          arrayList.clear();
          onActivityUseFragmentMethodListener.showInput();
          recyclerView.setVisibility(View.VISIBLE);
          no_menu.setVisibility(View.GONE);
          menu.breakfast = jobject.getString("breakfast");
          menu.lunch = jobject.getString("lunch");
          menu.dinner = jobject.getString("dinner");
          menu.breakfastPlus = jobject.getString("breakfastPlus");
          menu.lunchPlus = jobject.getString("lunchPlus");
          menu.dinnerPlus = jobject.getString("dinnerPlus");
          menu.description = jobject.getString("description");
          menu.id = jobject.getString("id");
          ((MenuActivity) getActivity()).menuId = menu.id;
          arrayList.add(menu);
        } else {
          onActivityUseFragmentMethodListener.disInput();
          recyclerView.setVisibility(View.GONE);
          no_menu.setVisibility(View.VISIBLE);
          if (getActivity() != null
              && ((MenuActivity) getActivity()).appbar != null) {
            ((MenuActivity) getActivity()).appbar.setExpanded(true);
          }
        }
        // optJSONArray returns null when the key is absent or not an array; an empty array adds
        // nothing.
        JSONArray comments = object.optJSONArray("comments");
        if (comments != null && !comments.toString().equals("")) {
          for (int i = 0; i < comments.length(); i++) {
            JSONObject jsonObject = comments.getJSONObject(i);
            MenuComment comment = new MenuComment();
            comment.content = jsonObject.getString("content");
            comment.userName = jsonObject.getString("s_user_name");
            comment.s_url = jsonObject.getString("s_url");
            comment.reply = jsonObject.getString("reply");
            comment.uid = jsonObject.getString("uid");
            arrayList.add(comment);
          }
        }
        // One notify after all additions refreshes every row at once.
        adapter.notifyDataSetChanged();
      } else {
        recyclerView.setVisibility(View.GONE);
        no_menu.setVisibility(View.VISIBLE);
        if (getActivity() != null
            && ((MenuActivity) getActivity()).appbar != null) {
          ((MenuActivity) getActivity()).appbar.setExpanded(true);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
      recyclerView.setVisibility(View.GONE);
      no_menu.setVisibility(View.VISIBLE);
      if (getActivity() != null
          && ((MenuActivity) getActivity()).appbar != null) {
        ((MenuActivity) getActivity()).appbar.setExpanded(true);
      }
    }
  }

  /**
   * 清空布局并添加显示"无"的TextView
   *
   * @param layout 添加view的布局
   */
  public void addView(LinearLayout layout) {
    // Clearing first leaves the placeholder as the layout's only child.
    layout.removeAllViews();
    TextView textView = new TextView(getActivity());
    textView.setSingleLine(true);
    textView.setIncludeFontPadding(false);
    textView.setTextSize(13f);
    textView.setPadding(5, 0, 5, 5);
    textView.setTextColor(getActivity().getResources().getColor(
        R.color.menu_color));
    textView.setGravity(Gravity.CENTER);
    textView.setText("无");
    layout.addView(textView);
  }


  /**
   * Set once by lazyLoad so the lazy gate passes a single time.
   */
  private boolean mHasLoadedOnce = false;
  /**
   * Becomes true in onCreateView after the views are found and initialised.
   */
  private boolean isPrepared = false;


  @Override
  protected void lazyLoad() {
    // Proceeds only when views are ready, the base class reports the fragment visible, and no
    // earlier pass ran. It just records the pass; data arrives through
    // onActivityUseFragmentMethod.
    if (!isPrepared || !isVisible || mHasLoadedOnce) {
      return;
    }
    mHasLoadedOnce = true;
  }


  @Override
  public void onClick(View v) {
    v.getId();
  }

  @Override
  public void onActivityUseFragmentMethod(String classId, String date, boolean useful) {

    showLog("classId==" + classId + "date==" + date);
    // Calls made before the view exists are dropped, since getMenuContent needs recyclerView and
    // no_menu.
    if (mContainer!=null){
      getMenuContent(classId, date);
    }

  }

  @Override
  public void inputCancle() {

  }

  @Override
  public void disInput() {

  }

  @Override
  public void showInput() {

  }

  @Override
  public void stateUpdate() {

  }

  @Override
  public void onResume() {
    super.onResume();
    // Paired with onPageEnd in onPause so analytics time only the visible period.
    MobclickAgent.onPageStart(mPageName); //统计页面
    MobclickAgent.onResume(getActivity());
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(mPageName);
    MobclickAgent.onPause(getActivity());
    // Leaving the fragment restores the appbar to its expanded position.
    if (getActivity() != null && ((MenuActivity) getActivity()).appbar != null) {
      ((MenuActivity) getActivity()).appbar.setExpanded(true);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The cached views outlive this call, so resetting them here means a reattached view shows
    // no_menu until a later load succeeds.
    no_menu.setVisibility(View.VISIBLE);
    recyclerView.setVisibility(View.GONE);
  }

}
