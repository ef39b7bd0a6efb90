/*
 * Shows exchangeable goods in a RecyclerView through CommonRecyclerAdapter and a fixed item
 * layout. Each item is sized to a third of the screen width and shows name, price in points
 * ("积分"), a stock label and an image. Tapping an item passes its position to an
 * onExchangeListener, if one is set.
 */
package com.daltaria.xiaoxin.myself.adapter;

import android.content.Context;
import android.view.View;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.Goods;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.view.easycommonadapter.BaseAdapterHelper;
import com.daltaria.xiaoxin.view.easycommonadapter.CommonRecyclerAdapter;

import java.util.List;

public class ProductExchangeAdapter extends CommonRecyclerAdapter<Goods> {

    private onExchangeListener exchangeListener;

    public void setExchangeListener(onExchangeListener exchangeListener) {
        this.exchangeListener = exchangeListener;
    }



    public ProductExchangeAdapter( Context context, List<Goods> data)
    {
        super(context, R.layout.layout_product_exchange_item,data);
    }

    @Override
    public void onUpdate(BaseAdapterHelper helper, final Goods item, final int position) {

        int width=CommonTools.getScreenWidth(mContext);
        // Integer division sets the width, so a 1080-pixel screen gives items 360 pixels wide.
        helper.getView(R.id.item_layout).getLayoutParams().width=width/3;
        helper.setText(R.id.name,item.name);
        helper.setText(R.id.score,item.price+"积分");

        // Negative stock is clamped to 0. Above 100 the label reads "库存 充足", and otherwise it
        // shows the number. For example, -5 shows "库存 0", 100 shows "库存 100" and 101 shows "库存
        // 充足".
        int currentRemainCount=item.remainCount;
        if (currentRemainCount<=0){
            currentRemainCount =0;
        }

        if (currentRemainCount>100){
            helper.setText(R.id.tv_stock_number,"库存 充足");
        }else{
            helper.setText(R.id.tv_stock_number,"库存 "+currentRemainCount);
        }
        helper.setImageCommon(R.id.image, Global.baseURL+item.imgs);

        helper.getView(R.id.item_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so taps are ignored until
                // setExchangeListener is called.
                if(exchangeListener!=null){
                    exchangeListener.exchange(position);
                }
            }
        });

    }



    public interface onExchangeListener {
        void exchange(int index);
    }

}
