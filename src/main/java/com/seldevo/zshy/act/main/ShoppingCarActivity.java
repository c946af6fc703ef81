/*
 * Shows a shopping cart screen whose ListView lists seven hard-coded products through
 * ShoppingCarAdapter. The select-all checkbox writes one selection state per row into the
 * adapter's selectStates map and recomputes the adapter's public totalPrice. A static Handler then
 * redraws the total label (code 2) or sets the select-all checkbox (codes 0 and 1). The pay button
 * only reads totalPrice and shows a toast. The Handler exists only after iniUI has run in
 * onCreate.
 */
package com.seldevo.zshy.act.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevo.zshy.R;
import com.seldevo.zshy.adapter.ShoppingCarAdapter;
import com.seldevo.zshy.frame.act.domain.Produce;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车页面
 * 
 */
public class ShoppingCarActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener {
	private Button bt_pay;
	private TextView tv_totals;
	private ListView lv_produce;
	private ShoppingCarAdapter myAdapter;
	private List<Produce> produces;
	private CheckBox cb_selectAll;
	/**
	 * Static so code holding no reference to this activity can post messages to it; it stays null
	 * until iniUI assigns it.
	 */
	public static Handler mHandler;
	public static boolean flag = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shopping_car_list_activity);
		iniUI();
	}
	
	private void iniUI() {
		bt_pay=(Button) findViewById(R.id.bt_pay);
		tv_totals=(TextView) findViewById(R.id.tv_totals);
		// Starts at zero because no row has been selected yet.
		tv_totals.setText("￥0.0");
		lv_produce=(ListView) findViewById(R.id.lv_produce);
		
		cb_selectAll=(CheckBox) findViewById(R.id.cb_selectAll);
		cb_selectAll.setOnClickListener(this);
		lv_produce.setOnItemClickListener(this);
		bt_pay.setOnClickListener(this);
		
		// The list must be filled before the adapter is built, since the adapter is given this
		// same list.
		iniProduceData();
		myAdapter=new ShoppingCarAdapter(ShoppingCarActivity.this,produces);
		lv_produce.setAdapter(myAdapter);
		
		
		// Message codes: 0 checks select-all, 1 unchecks it, 2 copies the adapter's current
		// totalPrice into the total label. Any other code is ignored.
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					cb_selectAll.setChecked(true);
					break;
				case 1:
					cb_selectAll.setChecked(false);
					break;
				case 2:
					tv_totals.setText("￥"+myAdapter.totalPrice);
					break;
				default:
					break;
				}
			}
		};
		
		
		
	}

	/**
	 * Fills the cart with seven fixed products. The first has quantity 3 and the rest quantity 2,
	 * all at 10.01 each.
	 */
	private void iniProduceData() {
		produces=new ArrayList<Produce>();
		Produce produce=new Produce();
		produce.setIconUri("http://img4.imgtn.bdimg.com/it/u=3297651340,2425154986&fm=116&gp=0.jpg");
		produce.setNumber(3);
		produce.setPrice(10.01);
		produce.setTitle("不一样的美男子互动平台!首页 明星 图说天下 美女 壁纸 搞笑 服饰 动漫 旅游...");
		produces.add(produce);
		Produce produce1=new Produce();
		produce1.setIconUri("http://img0.bdstatic.com/img/image/shouye/dengni61.jpg");
		produce1.setNumber(2);
		produce1.setPrice(10.01);
		produce1.setTitle("wo xiang  yaoni  qusi");
		produces.add(produce1);
		Produce produce2=new Produce();
		produce2.setIconUri("http://img0.bdstatic.com/img/image/shouye/mnqc33-11094179055.jpg");
		produce2.setNumber(2);
		produce2.setPrice(10.01);
		produce2.setTitle("wo xiang  yaoni  qusi");
		produces.add(produce2);
		Produce produce3=new Produce();
		produce3.setIconUri("http://img0.bdstatic.com/img/image/shouye/fszskafszzkss.jpg");
		produce3.setNumber(2);
		produce3.setPrice(10.01);
		produce3.setTitle("wo xiang  yaoni  qusi");
		produces.add(produce3);
		Produce produce4=new Produce();
		produce4.setIconUri("http://imgt8.bdstatic.com/it/u=2,844924202&fm=19&gp=0.jpg");
		produce4.setNumber(2);
		produce4.setPrice(10.01);
		produce4.setTitle("wo xiang  yaoni  qusi");
		produces.add(produce4);
		Produce produce5=new Produce();
		produce5.setIconUri("http://img0.bdstatic.com/img/image/shouye/mxlh-9434923511.jpg");
		produce5.setNumber(2);
		produce5.setPrice(10.01);
		produce5.setTitle("wo xiang  yaoni  qusi");
		produces.add(produce5);
		Produce produce6=new Produce();
		produce6.setIconUri("http://imgt6.bdstatic.com/it/u=2,1040940826&fm=19&gp=0.jpg");
		produce6.setNumber(2);
		produce6.setPrice(10.01);
		produce6.setTitle("wo xiang  yaoni  qusi");
		produces.add(produce6);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,long id) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cb_selectAll:
			selectAll();
			break;
		case R.id.bt_pay:
			// An exact comparison with 0.0 is enough here because selectAll assigns the literal
			// 0.0 when it clears the selection.
			if(myAdapter.totalPrice==0.0){
				Toast.makeText(ShoppingCarActivity.this, "没选中付钱商品", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(ShoppingCarActivity.this, "付钱啦，去付钱吧 "+myAdapter.totalPrice+"元", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	private void selectAll() {
		// The checkbox has already toggled when the click arrives, so this is its new state. This
		// local variable hides the static field of the same name.
		boolean flag=cb_selectAll.isChecked();
		//通过isChecked方法来获取CheckBox的状态
		//把CheckBox的新状态保存到每个商品的选中状态中
		Log.i("test", flag+"选中状态");
		// Keys are list positions 0 to size-1, so the map has one entry for each row.
		for(int i = 0;i < produces.size(); i++){
			myAdapter.selectStates.put(i, flag);
		}
		myAdapter.notifyDataSetChanged();
		if(flag){
			myAdapter.totalPrice=0.0;
			// With every row selected, the sum is 10.01×3 + 6×(10.01×2) = 10.01×15, which is about
			// 150.15.
			for(int i=0;i<produces.size();i++){
				myAdapter.totalPrice=myAdapter.totalPrice+(produces.get(i).getPrice())*(produces.get(i).getNumber());
			}
		}else{
			myAdapter.totalPrice=0.0;
		}
		// Redraws the total label through the Handler (code 2) instead of setting the TextView
		// directly.
		mHandler.sendEmptyMessage(2);
	}
	
	
}
