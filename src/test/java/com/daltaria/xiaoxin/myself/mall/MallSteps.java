package com.daltaria.xiaoxin.myself.mall;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.myself.MyselfSteps;

/** Steps into the score mall, shared by the mall's tests. */
public abstract class MallSteps extends MyselfSteps {

    /** From the services tab's "领e币" into the score mall, once it has loaded. */
    protected ScoreMallActivity openMall(IndexActivity index) {
        // The button's text is 领 followed by the app's currency name, so it is built from the same
        // string resource.
        clickText(index, "领" + index.getString(R.string.ebill));
        ScoreMallActivity mall = follow(index, ScoreMallActivity.class);
        TextView name = (TextView) mall.findViewById(R.id.name);
        String expected = String.valueOf(score());
        // The mall has loaded once its name field shows the user's current score.
        waitFor(() -> expected.equals(name.getText().toString()));
        ViewGroup products = (ViewGroup) mall.findViewById(R.id.rv_product_exchange);
        // openProduct walks these children, so it needs at least one product made.
        waitFor(() -> products.getChildCount() > 0);
        return mall;
    }

    /** Taps the physical product with this name in the mall's row of products. */
    protected static ProductDetailActivity openProduct(ScoreMallActivity mall, String name) {
        ViewGroup products = (ViewGroup) mall.findViewById(R.id.rv_product_exchange);
        for (int i = 0; i < products.getChildCount(); i++) {
            View item = products.getChildAt(i);
            // Matching is on the whole visible text of a view inside the item, not a substring.
            if (find(item, name) != null) {
                item.findViewById(R.id.item_layout).performClick();
                return follow(mall, ProductDetailActivity.class);
            }
        }
        // The message carries the screen's text to show which products were there.
        throw new AssertionError("no product " + name + " in " + screenText(mall));
    }

}
