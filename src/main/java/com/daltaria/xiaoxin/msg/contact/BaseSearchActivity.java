package com.daltaria.xiaoxin.msg.contact;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;

import java.util.ArrayList;

/**
 * 搜索页（activity_search_clazz）：输入框、清除、取消，结果列表和没有结果的提示。
 * 输入的文字（去掉首尾空白）一变就在 candidates() 里找 matches() 的，空的文字不显示结果
 */
public abstract class BaseSearchActivity<T> extends BaseActivity implements View.OnClickListener {

    protected EditText et_search;
    protected TextView no_data;
    private ImageView ivDelete;
    protected ListView listView;
    /**
     * search() clears and refills this same list in place, so adapters built on it see the new
     * items after a refresh.
     */
    protected final ArrayList<T> results = new ArrayList<>();

    /**
     * 在其中搜索的全部项
     */
    protected abstract Iterable<? extends T> candidates();

    protected abstract boolean matches(T item, String text);

    /**
     * results 变了，刷新列表
     */
    protected abstract void showResults();

    protected abstract void onResultClick(T item, int position);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_clazz);
        AppManager.getInstance().addActivity(this);
        findViewById();
        // Runs after the views are found; subclasses call initView(hint, noData) from here.
        initView();
    }

    @Override
    protected void findViewById() {
        et_search = (EditText) findViewById(R.id.et_search);
        no_data = (TextView) findViewById(R.id.no_data);
        ivDelete = (ImageView) findViewById(R.id.delete);
        listView = (ListView) findViewById(R.id.msg_lv);
        Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
    }

    /**
     * hint 为输入框的提示，noData 为没有结果时的提示
     */
    protected void initView(String hint, String noData) {
        et_search.setHint(hint);
        no_data.setText(noData);
        no_data.setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes results, which is the list the adapter shows.
                onResultClick(results.get(position), position);
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed, so text of only spaces counts as empty and clears the results.
                search(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Follows the untrimmed text, so the clear button also shows for spaces only.
                ivDelete.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void search(String text) {
        results.clear();
        if (!TextUtils.isEmpty(text)) {
            for (T item : candidates()) {
                if (matches(item, text)) {
                    results.add(item);
                }
            }
            // The no-result hint shows only for non-empty text with no match; empty text shows
            // neither the hint nor any results.
            no_data.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            no_data.setVisibility(View.GONE);
        }
        // Called on both branches, so clearing the text also empties the list.
        showResults();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete:
                // Empty text fires the watcher, which clears the results and hides the clear
                // button.
                et_search.setText("");
                break;
            case R.id.btn_cancel:
                finish();
                break;
            default:
                break;
        }
    }
}
