/*
 * Shows the details of one lost-child record, read from the static AntiLostDescActivity.lostinfo
 * each time the view is created. The view is inflated once and kept in mContainer. lazyLoad fills
 * it only after views are bound, the base class's isVisible flag is set and no earlier load has
 * run. initView fills the text fields, a grid of up to four picture thumbnails and a semicolon
 * list of full picture URLs for the gallery screen. Two of the click targets switch the host
 * activity's pager, and onResume/onPause report the page to MobclickAgent.
 */
package com.daltaria.xiaoxin.service.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.model.LostInfo;
import com.daltaria.xiaoxin.model.Teacher;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.service.adapter.NearbyEduVideoPhotoAdapter;
import com.daltaria.xiaoxin.service.main.AntiLostDescActivity;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.service.nearbyedu.NearbyEduVideoPhotoActivity;
import com.daltaria.xiaoxin.view.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AntiLostDescDescFragment extends LazyLoadBaseFragment implements View.OnClickListener {

    private TextView pic_count, phone;

    private LinearLayout custom_space, lunbo;

    private NoScrollGridView gridView;

    private TextView name, age, gender, date, address, desc;

    private String[] split;

    private LinearLayout comfort_layout;

    private LinearLayout give_clue_layout;

    private LostInfo lostinfo = null;
    private final String mPageName = "AntiLostDescDescFragment";

    public AntiLostDescDescFragment() {

    }


    @Override
    public void stateUpdate() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every fragment creation, so the host activity is registered with AppManager once
        // per fragment instance.
        AppManager.getInstance().addActivity(getActivity());

    }

    private View mContainer;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AntiLostDescActivity activity = (AntiLostDescActivity) getActivity();
        lostinfo = AntiLostDescActivity.lostinfo;

        // Reusing the view kept from an earlier call avoids re-inflating and re-binding, and stops
        // lazyLoad from being retried here once the view exists.
        if (mContainer == null) {
            mContainer = inflater.inflate(R.layout.antilostdesc_desc, container, false);
            findViewById(mContainer);
            // isPrepared must be set before lazyLoad, or its first check returns at once.
            isPrepared = true;
            lazyLoad();

        }

        return mContainer;
    }

    private void findViewById(View view) {
        phone = (TextView) view.findViewById(R.id.phone);
        custom_space = (LinearLayout) view.findViewById(R.id.custom_space);
        lunbo = (LinearLayout) view.findViewById(R.id.lunbo);
        gridView = (NoScrollGridView) view.findViewById(R.id.gridview);
        pic_count = (TextView) view.findViewById(R.id.pic_count);
        name = (TextView) view.findViewById(R.id.name);
        age = (TextView) view.findViewById(R.id.age);
        gender = (TextView) view.findViewById(R.id.gender);
        date = (TextView) view.findViewById(R.id.date);
        address = (TextView) view.findViewById(R.id.address);
        desc = (TextView) view.findViewById(R.id.desc);

        comfort_layout = (LinearLayout) view.findViewById(R.id.comfort_layout);
        give_clue_layout = (LinearLayout) view.findViewById(R.id.give_clue_layout);

        comfort_layout.setOnClickListener(this);
        give_clue_layout.setOnClickListener(this);
        custom_space.setOnClickListener(this);


    }

    private ArrayList<String> photoUrls = new ArrayList<String>();
    private NearbyEduVideoPhotoAdapter adapter = null;
    private String url = "";
    private boolean isPrepared = false, mHasLoadedOnce = false;

    @Override
    protected void lazyLoad() {
        // Loads at most once per fragment instance, which keeps photoUrls and picUrl from getting
        // duplicate entries.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        initView();
        mHasLoadedOnce = true;
    }

    private void initView() {
        // split drops trailing empty strings, so "a.jpg;b.jpg;" gives two entries, but an empty
        // picUrl gives one empty entry; the isEmpty check below hides the picture area for that
        // case.
        split = lostinfo.picUrl.split(";");

        if (split.length == 0 || lostinfo.picUrl.isEmpty()) {
            lunbo.setVisibility(View.GONE);
        } else {
            // For "a.jpg;b.jpg" the header count is 2, and the grid below gets baseURL + "a.jpg"
            // and baseURL + "b.jpg".
            pic_count.setText("全部图片（" + split.length + "）");

            // the grid previews at most the first four pictures
            for (int i = 0; i < split.length; i++) {

                if (i < 4)
                    photoUrls.add(Global.baseURL + split[i]);

            }

            for (String aSplit : split) {

                // Builds a full-URL list with a trailing separator, for example baseURL + "a.jpg;"
                // + baseURL + "b.jpg;", which is later passed to the gallery screen.
                picUrl = picUrl + Global.baseURL + aSplit + ";";
            }

            adapter = new NearbyEduVideoPhotoAdapter(getActivity(), photoUrls, true);
            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent it = new Intent(getActivity(), ClazzPhotoActivity.class);
                    Bundle bundle = new Bundle();
                    // The tapped grid position works as the starting picture index, and the raw
                    // picUrl without baseURL prefixes is passed along.
                    bundle.putInt("ID", position);
                    bundle.putString("pics", lostinfo.picUrl);
                    bundle.putBoolean("question", false);
                    it.putExtras(bundle);
                    getActivity().startActivity(it);
                }
            });
        }

        if (lostinfo != null) {
            phone.setText(lostinfo.phone);
            name.setText(lostinfo.childName);
            age.setText(lostinfo.childAge + "岁");
            // Only the exact string "0" shows girl; any other value, including empty, shows boy.
            if (lostinfo.childSex.equals("0")) {
                gender.setText("女孩");
            } else {
                gender.setText("男孩");
            }
            // Keeps the first 16 characters of missingTime, which must be at least that long.
            date.setText(lostinfo.missingTime.substring(0, 16));
            address.setText(lostinfo.address);
            desc.setText(lostinfo.content);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_space:

                Teacher teacher = new Teacher();
                // Hands the whole picture list, not just the four thumbnails, to the gallery
                // activity.
                teacher.url = picUrl;
                teacher.name = lostinfo.childName;
                Bundle data = new Bundle();
                data.putSerializable("teacher", teacher);

                Intent it = new Intent(getActivity(), NearbyEduVideoPhotoActivity.class);
                it.putExtras(data);
                startActivity(it);
                break;
            case R.id.comfort_layout:
                ((AntiLostDescActivity) getActivity()).pager.setCurrentItem(1);
                break;
            case R.id.give_clue_layout:
                ((AntiLostDescActivity) getActivity()).pager.setCurrentItem(2);
                break;
        }

    }

    /**
     * Filled only by initView; stays empty if there are no pictures or the load never ran.
     */
    private String picUrl = "";

    @Override
    public void onResume() {
        super.onResume();
        // Page timing starts here and is matched by onPageEnd with the same name in onPause.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(getActivity());
    }
}
