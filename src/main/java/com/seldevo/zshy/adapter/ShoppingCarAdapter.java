/*
 * Backs a shopping cart list in which each row shows a product's title, unit price and quantity,
 * with a checkbox and minus, plus and delete buttons. The check state of each row is kept in
 * selectStates, keyed by list position. totalPrice holds the running sum of price times quantity
 * over the checked rows, and it is adjusted step by step rather than recomputed. Every button
 * click goes through one onClick, which finds the row from the ViewHolder tag. After a change,
 * onClick posts message 0, 1 or 2 to ShoppingCarActivity's static handler.
 */
package com.seldevo.zshy.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevo.zshy.R;
import com.seldevo.zshy.act.main.ShoppingCarActivity;
import com.seldevo.zshy.frame.act.domain.Produce;
import com.seldevo.zshy.frame.util.BitMapUtil;
import com.umeng.socialize.utils.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShoppingCarAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private List<Produce> produces;
    /**
     * Changed only by deltas. For example, checking a row priced 12.5 with quantity 2 adds 25, and
     * pressing plus on that row afterwards adds another 12.5.
     */
    public double totalPrice = 0;
    HashMap<Integer, Produce> tag_map;
    public Map<Integer, Boolean> selectStates; //全权负责checkBox的全部状态变化
    private Handler mHandler;
    HashMap<String,Drawable> imgCache;
    public ShoppingCarAdapter(Context context, List<Produce> produces) {
        this.produces = produces;
        this.context = context;
        inflater = LayoutInflater.from(context);
        imgCache = new HashMap<String,Drawable>();
        tag_map = new HashMap<Integer, Produce>();
        selectStates = new HashMap<Integer, Boolean>();
        // Every row needs an entry here before it is drawn, because getView and onClick unbox the
        // stored Boolean directly.
        for (int i = 0; i < produces.size(); i++) {
            selectStates.put(i, false);
        }
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                }
            }
        };
    }

    @Override
    public int getCount() {
        return produces.size();
    }

    @Override
    public Object getItem(int position) {
        return produces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Log.i("test", produces.size() + "----------------------------------------" + position);
        Produce produce = produces.get(position);
        ViewHolder viewHolder;
        // Listeners and tags are set only when a row view is first inflated. A recycled view keeps
        // them and only gets its data rebound below.
        if (view == null) {
            view = inflater.inflate(R.layout.shopping_car_item, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_produce_icon = (ImageView) view.findViewById(R.id.iv_produce_icon);
            viewHolder.iv_jian = (ImageView) view.findViewById(R.id.iv_jian);
            viewHolder.iv_jia = (ImageView) view.findViewById(R.id.iv_jia);
            viewHolder.tv_produce_tilte = (TextView) view.findViewById(R.id.tv_produce_tilte);
            viewHolder.tv_price = (TextView) view.findViewById(R.id.tv_price);
            viewHolder.et_number = (EditText) view.findViewById(R.id.et_number);
            viewHolder.iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            viewHolder.cb_select_item = (CheckBox) view.findViewById(R.id.cb_item);
            viewHolder.iv_jian.setOnClickListener(this);
            viewHolder.iv_jia.setOnClickListener(this);
            viewHolder.iv_delete.setOnClickListener(this);
            viewHolder.cb_select_item.setOnClickListener(this);
            // Each clickable view carries the same ViewHolder, so onClick can reach the row's
            // other widgets and its current position.
            viewHolder.cb_select_item.setTag(viewHolder);
            viewHolder.iv_jian.setTag(viewHolder);
            viewHolder.iv_jia.setTag(viewHolder);
            viewHolder.iv_delete.setTag(viewHolder);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // A recycled view may now show a different row, so the position must be refreshed on every
        // bind for onClick to act on the right product.
        viewHolder.position = position;
        viewHolder.tv_produce_tilte.setText(produce.getTitle());
        viewHolder.tv_price.setText("单价:"+produce.getPrice());
        viewHolder.et_number.setText(produce.getNumber()+"");
        final ImageView iv_produce_icon = viewHolder.iv_produce_icon;
        BitMapUtil.loadImage(new BitMapUtil.ImageCallBack() {
            @Override
            public void getDrawable(Drawable drawable) {
                Log.i("test","位置"+position);
                iv_produce_icon.setImageDrawable(drawable);
            }
        },produce.getIconUri());
        // Restores the checkbox from the map, so the check state left over in a recycled view does
        // not leak into the new row.
        viewHolder.cb_select_item.setChecked(selectStates.get(position));
        return view;
    }
    private class ViewHolder {
        public ImageView iv_produce_icon;
        public TextView tv_produce_tilte;
        public TextView tv_price;
        public EditText et_number;
        public ImageView iv_jian;
        public ImageView iv_jia;
        public ImageView iv_delete;
        public CheckBox cb_select_item;
        public int position;
    }

    @Override
    public void onClick(View view) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        switch (view.getId()) {
            case R.id.iv_jian:
                EditText et_number = viewHolder.et_number;
                // The quantity is read back from the EditText text, not from the Produce object.
                int number = Integer.valueOf(et_number.getText().toString());
                // The buttons keep the quantity between 1 and 5; these two guards are the bounds.
                if (number <= 1) {
                    Toast.makeText(context, "此商品数量为1，不能再减了", 1000).show();
                    return;
                }
                number = number-1;
                produces.get(viewHolder.position).setNumber(number);
                // Only checked rows count toward the total, and one unit changes it by exactly one
                // unit price. For example, price 10 going from quantity 3 to 2 lowers the total by
                // 10.
                if (viewHolder.cb_select_item.isChecked()) {
                    //将价格相应的减去
                    totalPrice  = totalPrice-produces.get(viewHolder.position).getPrice();
                    ShoppingCarActivity.mHandler.sendEmptyMessage(2);
                }
                et_number.setText(number+"");
                break;
            case R.id.iv_jia:
                EditText et_number1 = viewHolder.et_number;
                int number1 = Integer.valueOf(et_number1.getText().toString());
                if (number1 >= 5) {
                    Toast.makeText(context, "库存不足", 1000).show();
                    return;
                }
                number1 = number1+1;
                produces.get(viewHolder.position).setNumber(number1);
                if (viewHolder.cb_select_item.isChecked()) {
                    //将价格相应的加上
                    totalPrice = totalPrice+produces.get(viewHolder.position).getPrice();
                    ShoppingCarActivity.mHandler.sendEmptyMessage(2);
                }
                et_number1.setText(number1+"");
                break;
            case R.id.cb_item:
                CheckBox cb_item = (CheckBox) view;
                //改变这个checbox的选中状态
                selectStates.put(viewHolder.position, cb_item.isChecked());
                if (cb_item.isChecked()) {
                    // The whole line total moves in or out. For example, price 8 with quantity 3
                    // changes the total by 24.
                    totalPrice+=produces.get(viewHolder.position).getPrice()*produces.get(viewHolder.position).getNumber();
                } else {
                    totalPrice-=produces.get(viewHolder.position).getPrice()*produces.get(viewHolder.position).getNumber();
                }
                ShoppingCarActivity.mHandler.sendEmptyMessage(2);
                // Message 2 has already reported the new total. This scan then sends 1 if any row
                // is unchecked and stops, or sends 0 if every row is checked.
                Set<Integer> keySet = selectStates.keySet();
                for (Integer i:keySet) {
                    if (!selectStates.get(i)) {
                        ShoppingCarActivity.mHandler.sendEmptyMessage(1);
                        return;
                    }
                }
                ShoppingCarActivity.mHandler.sendEmptyMessage(0);
                break;
            case R.id.iv_delete:
                // A checked row takes its line total out of the total; the rows after it move up
                // one position, with their check states.
                int p = viewHolder.position;
                // This reads the state before removal, while p still maps to the deleted row.
                if (selectStates.get(p)) {
                    totalPrice -= produces.get(p).getPrice() * produces.get(p).getNumber();
                }
                produces.remove(p);
                // For example, with 4 rows and p = 1, the list shrinks to 3, keys 1 and 2 take the
                // states of 2 and 3, and key 3 is then removed, leaving keys 0 to 2.
                for (int i = p; i < produces.size(); i++) {
                    selectStates.put(i, selectStates.get(i + 1));
                }
                selectStates.remove(produces.size());
                // Redraws the rows with their shifted positions, then reports the changed total.
                notifyDataSetChanged();
                ShoppingCarActivity.mHandler.sendEmptyMessage(2);
                break;
        }
    }
}
