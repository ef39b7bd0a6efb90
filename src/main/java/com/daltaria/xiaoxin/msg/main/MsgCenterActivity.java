/*
 * Shows a paged list of message-center entries from a single endpoint and opens a detail screen
 * when an entry's description is tapped. initView sends the first request with flag 0, and
 * parseSuccessData sends flag 0 results to dealWithRefrish and flag 1 results to dealWithLoadMore.
 * Both handlers change the shared arrayList that the adapter wraps, then set canLoad and advance
 * pageFrom by 10 only when a full page of 10 came back. The adapter's description listener maps
 * each item type to a target activity and the extras it needs.
 */
package com.daltaria.xiaoxin.msg.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.cricle.CricleTopicInfoActivity;
import com.daltaria.xiaoxin.exiaoxin.BaseListViewActivity;
import com.daltaria.xiaoxin.model.MsgCenter;
import com.daltaria.xiaoxin.msg.adapter.MsgCenterAdapter;
import com.daltaria.xiaoxin.myself.mall.MyGiftActivity;
import com.daltaria.xiaoxin.myself.mall.ScoreDetailActivity;
import com.daltaria.xiaoxin.myself.redpackage.RedPackageActivity;
import com.daltaria.xiaoxin.service.ask.DetailQuestionActivity;
import com.daltaria.xiaoxin.service.main.ClassRewardDetailActivity;
import com.daltaria.xiaoxin.service.online.MyCardActivity;
import com.daltaria.xiaoxin.service.serviceschool.ClassDynamicDescActivity;
import com.daltaria.xiaoxin.service.serviceschool.ClassNoticeDescActivity;
import com.daltaria.xiaoxin.service.serviceschool.HwCheckReplyActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.TopBarBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgCenterActivity extends BaseListViewActivity {
    /**
     * Refresh and load more use this same URL through getRefrishUrl; only the pageFrom value in
     * the request body tells the pages apart.
     */
    public static final String loadmoreUrl = Global.UrlApi + "api/v2/newCenterInfo";
    /**
     * Offset of the next page to request: 0 after a short first page, 10 after a full one, then 20
     * after another full load-more page.
     */
    int pageFrom = 0;
    /**
     * The adapter is built over this very list, so the handlers clear and append in place and call
     * notifyDataSetChanged instead of replacing the list.
     */
    ArrayList<MsgCenter> arrayList = new ArrayList<>();
    private MsgCenterAdapter adapter;

    @Override
    public String getLoadMoreParamer() {
        // Builds the load-more body from the current pageFrom, for example "20" after two full
        // pages; pageSize "10" must match the 10 that both handlers compare page sizes against.
        JSONObject obj = new JSONObject();
        try {
            obj.put("flag", "1");
            obj.put("pageFrom", String.valueOf(pageFrom));
            obj.put("pageSize", "10");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    @Override
    public String getRefrishParamer() {
        // Always asks for offset "0" whatever pageFrom holds; dealWithRefrish resets the field to
        // match.
        JSONObject obj = new JSONObject();
        try {
            obj.put("flag", "1");
            obj.put("pageFrom", "0");
            obj.put("pageSize", "10");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }


    @Override
    public String getRefrishUrl() {
        return loadmoreUrl;
    }

    @Override
    public void parseSuccessData(String result, int flag) {
        super.parseSuccessData(result, flag);
        // 0 = refresh, 1 = load more
        switch (flag) {
            // Any flag other than 0 or 1 falls through, so the list is left unchanged.
            case 0:
                showLog(result);
                dealWithRefrish(result);
                break;
            case 1:
                showLog(result);
                dealWithLoadMore(result);
                break;
        }
    }

    @Override
    protected void initView() {
        // Runs before any view setup, so the red-point broadcast goes out as soon as the screen is
        // built.
        hideMsgRedPoint();
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle(getString(R.string.msg_center)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        DialogManager.getInstance().createLoadingDialog(this, getResources().getString(R.string.onloading)).show();
        // Flag 0 sends this first response to dealWithRefrish, which fills the list and decides
        // whether more pages can load.
        getDataFromServer(getRefrishUrl(), 0, getRefrishParamer());
        // The adapter gets arrayList itself, so entries added later appear once
        // notifyDataSetChanged is called.
        adapter = new MsgCenterAdapter(this, arrayList);
        listView.setAdapter(adapter);
        adapter.setOnDescClickListener(new MsgCenterAdapter.OnDescClickListener() {
            @Override
            public void onClick(int itemType, MsgCenter data) {
                // Request codes mostly equal the item type. Type 4 reuses 6, type 5 uses
                // startActivity with no result, type 7 goes through openActivity, and types not
                // listed here, such as 11 to 13, do nothing.
                switch (itemType) {
                    case 1://问答的item
                        Intent gotoASkAndAnswer = new Intent(MsgCenterActivity.this, DetailQuestionActivity.class);
                        gotoASkAndAnswer.putExtra("from", "MsgCenter");
                        gotoASkAndAnswer.putExtra("questionId", data.getQuestionId());
                        startActivityForResult(gotoASkAndAnswer, 1);
                        break;
                    case 2://打赏的item
                        Intent gotoDaShang = new Intent(MsgCenterActivity.this, ClassRewardDetailActivity.class);
                        // Types 2 and 3 open the same reward detail screen; only rewardType
                        // differs, "1" here and "0" for type 3.
                        gotoDaShang.putExtra("rewardType", "1");
                        gotoDaShang.putExtra("eventId", data.getEventsId());
                        gotoDaShang.putExtra("accessUserId", data.getUserId());
                        gotoDaShang.putExtra("createTime", data.getCreatetime());
                        startActivityForResult(gotoDaShang, 2);
                        break;
                    case 3://点亮的item
                        Intent gotoMyGift = new Intent(MsgCenterActivity.this, ClassRewardDetailActivity.class);
                        gotoMyGift.putExtra("rewardType", "0");
                        gotoMyGift.putExtra("eventId", data.getEventsId());
                        gotoMyGift.putExtra("accessUserId", data.getUserId());
                        gotoMyGift.putExtra("createTime", data.getCreatetime());
                        // Type 3 also passes isAvailable as the string "true", not a boolean.
                        gotoMyGift.putExtra("isAvailable","true");
                        startActivityForResult(gotoMyGift, 3);
                        break;
                    case 4:
                        String comefrom = "MsgCenter";
                        Intent gotoClassDynamic = new Intent(MsgCenterActivity.this, ClassDynamicDescActivity.class);
                        gotoClassDynamic.putExtra("comefrom", comefrom);
                        gotoClassDynamic.putExtra("eventsId", data.getEventsId());
                        startActivityForResult(gotoClassDynamic, 6);
                        break;
                    case 5:
                        Intent intent = new Intent(MsgCenterActivity.this, HwCheckReplyActivity.class);
                        // The three ids travel in one Bundle stored under the single extra
                        // "fromMsgCenter" rather than as separate extras.
                        Bundle bundle = new Bundle();
                        bundle.putString("eventId", data.getEventsId());
                        bundle.putString("classId", data.getClassid());
                        bundle.putString("questionId", data.getQuestionId());
                        intent.putExtra("fromMsgCenter", bundle);
                        startActivity(intent);
                        break;
                    case 6:
                        // For notices the entry's classid field is passed on as the notice type,
                        // and eventsId as the notice id.
                        String noticetype = data.getClassid();
                        String id = data.getEventsId();
                        Intent gotoNotice = new Intent(MsgCenterActivity.this, ClassNoticeDescActivity.class);
                        gotoNotice.putExtra("noticeId", id);
                        gotoNotice.putExtra("noticeType", noticetype);
                        startActivityForResult(gotoNotice, 6);
                        break;
                    case 7://兑换中心的item
                        Bundle bundle2 = new Bundle();
                        bundle2.putInt("position", 1);
                        bundle2.putString("isAvailable","true");
                        openActivity(MyGiftActivity.class, bundle2);
                        break;
                    case 8:
                        Intent gotoCard = new Intent(MsgCenterActivity.this, MyCardActivity.class);
                        gotoCard.putExtra("from", "myself");
                        startActivityForResult(gotoCard, 8);
                        break;
                    case 9:
                        Intent gotoRedPacket = new Intent(MsgCenterActivity.this, RedPackageActivity.class);
                        startActivityForResult(gotoRedPacket, 9);
                        break;
                    case 10:
                        Intent gotoscore = new Intent(MsgCenterActivity.this, ScoreDetailActivity.class);
                        String comefrom2 = "MsgCenter";
                        gotoscore.putExtra("comefrom", comefrom2);
                        startActivityForResult(gotoscore, 10);
                        break;
                    case 14://圈子话题 进入圈子正文
                        Intent intent5 = new Intent(MsgCenterActivity.this, CricleTopicInfoActivity.class);
                        // bundle1 stays empty, so the putExtras call below adds no extras.
                        Bundle bundle1 = new Bundle();
                        intent5.putExtra("groupisCrate", true);
                        intent5.putExtra("position", -1);
                        intent5.putExtra("groupPosition", -1);
                        intent5.putExtra("broadcastStr", "");
                        intent5.putExtra("broadcastStrtopic", "com.csbjstx.service.circletopic");
                        intent5.putExtra("comeFrom", "MsgCenter");
                        intent5.putExtra("topicId",data.getTopicId());
                        intent5.putExtra("groupId",data.getCircleId());
                        intent5.putExtras(bundle1);
                        startActivityForResult(intent5, 14);
                        break;
                }
            }
        });
    }

    private void hideMsgRedPoint() {
        // The broadcast is sent only when the caller set this extra to true; a missing extra
        // counts as false.
        boolean hideMsgRedPoint= getIntent().getBooleanExtra("hideMsgRedPoint",false);
        if(hideMsgRedPoint){
            Intent intent=new Intent();
            // The broadcast carries only this action and no extras.
            intent.setAction("com.daltaria.xiaoxin.hidemsgcenterredpoint");
            sendBroadcast(intent);
        }
    }

    private void dealWithLoadMore(String result) {
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(result);
            Type type = new TypeToken<ArrayList<MsgCenter>>() {
            }.getType();
            // The TypeToken keeps the generic element type so Gson builds MsgCenter objects. A
            // missing "data" key throws JSONException, which leaves the list unchanged but still
            // reaches refreshLoadingFinish.
            ArrayList<MsgCenter> temp = gson.fromJson(jsonObject.getJSONArray("data").toString(), type);
            // A null or empty page stops further loading and shows a toast, and pageFrom is not
            // advanced.
            if (temp == null) {
                canLoad = false;
                CommonTools.showToast(getApplicationContext(), "没有最新的数据了");
            } else if (temp.size() == 0) {
                canLoad = false;
                CommonTools.showToast(getApplicationContext(), "没有最新的数据了");
            } else if (temp.size() < 10) {
                canLoad = false;
                arrayList.addAll(temp);
                adapter.notifyDataSetChanged();
            } else {
                canLoad = true;
                pageFrom += 10;
                arrayList.addAll(temp);
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        refreshLoadingFinish();
    }

    private void dealWithRefrish(String result) {
        // Paging state is reset before parsing, so even a failed parse leaves canLoad true and
        // pageFrom at 0.
        canLoad = true;
        pageFrom = 0;
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(result);
            Type type = new TypeToken<ArrayList<MsgCenter>>() {
            }.getType();
            ArrayList<MsgCenter> temp = gson.fromJson(jsonObject.getJSONArray("data").toString(), type);
            // The old entries are cleared only after the array parses, so a JSONException keeps
            // the previous list on screen.
            arrayList.clear();
            arrayList.addAll(temp);
            // An empty first page swaps the list for the nodata view, and canLoad stays true from
            // the reset above.
            if (arrayList.size() == 0) {
                nodata.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                // The threshold is the same 10 as pageSize. A full first page sets pageFrom to 10,
                // so the first load more asks for offset 10.
                if (arrayList.size() < 10) {
                    canLoad = false;
                } else {
                    canLoad = true;
                    pageFrom += 10;
                }

                nodata.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // refreshLoadingFinish runs whether or not parsing succeeded, matching dealWithLoadMore.
        refreshLoadingFinish();
    }

}
