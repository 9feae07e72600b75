/*
 * Shows the logged-in user's shopping cart in a pull-to-refresh list, with a running total price.
 * Reloads come from a pull, from the user and cart observer managers, and from a tap on the empty
 * view; all of them go through loadMore, which skips the request while edit mode is on. Each row's
 * minus and plus buttons update the quantity on the server and adjust the total locally once the
 * reply arrives. The toolbar button toggles edit mode, in which rows are ticked in deletMap and
 * the bottom button deletes them after a confirmation. Outside edit mode the same button sends
 * every row to PayMainActivity for checkout. The data list, deletMap, isEdit and allMoney are
 * shared by the adapter, the click handlers and both HTTP callbacks.
 */
package com.zalvolin.project.base.app.fragment.tabfour;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.JsonUtil;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.adapter.base.BaseAdapterHelper;
import com.zalvolin.project.base.adapter.base.MyBaseAdapter;
import com.zalvolin.project.base.app.activity.common.EditNumActivity;
import com.zalvolin.project.base.app.activity.common.ShopCarActivity;
import com.zalvolin.project.base.app.activity.tabfour.PayMainActivity;
import com.zalvolin.project.base.app.base.BaseVPBFragment;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.datamgr.RefreshCarMgr;
import com.zalvolin.project.base.datamgr.RefreshCloseCarMgr;
import com.zalvolin.project.base.datamgr.RefreshHomeMgr;
import com.zalvolin.project.base.datamgr.RefreshUserUIMsgMgr;
import com.zalvolin.project.base.entity.ShopCarEntity;
import com.zalvolin.project.base.utils.ImageLoader;
import com.zalvolin.pulltorefresh.library.PullToRefreshBase;
import com.zalvolin.pulltorefresh.library.PullToRefreshListView;
import com.zalvolin.ui.tools.AlertBaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车
 *
 */
public class TabFourAFragment extends BaseVPBFragment implements View.OnClickListener {
	
	/**
	 * Static, so one value is shared by every instance of this fragment; mode 1 of loadMore resets
	 * it to 1 and mode 2 increments it.
	 */
	private static int currentPage = 1;
	/**
	 * Backing list handed to the adapter: CarCallBack clears and refills it, DelCallBack removes
	 * deleted rows from it, and checkout reads it in order.
	 */
	List<ShopCarEntity> data = new ArrayList<ShopCarEntity>();
	private boolean isEdit = false;
	private int deletCount = 0;
	/**
	 * Selection state keyed by the entity objects themselves, with true meaning ticked for
	 * deletion; rows get a false entry when first bound, and leaving edit mode clears the map.
	 */
	private Map<Object, Boolean> deletMap = new HashMap<Object, Boolean>();
	private TextView topEdit, sureBtn;
	private TextView topTitle;
	private ImageView topLeft;
	private View rootView;
	private MyBaseAdapter adapter;
	private PullToRefreshListView mLsvWD;
	/**
	 * Comma-joined ids of the ticked rows, built with a trailing comma that the confirm handler
	 * strips off before sending.
	 */
	private String ids = "";
	private TextView priceTv;
	/**
	 * Total price as a string, taken from the server's "all_price"; the plus and minus handlers
	 * parse it with Integer.valueOf, so it must hold an integer string for those handlers to work.
	 */
	private String allMoney = "0";
	private View noGoodView;
	private DataSetObserver userObserver, carObserver;

	/**
	 * Only pulling from the start does anything, and it triggers a full reload; the footer is
	 * hidden and its auto-refresh is turned off in initComponents.
	 */
	private PullToRefreshListView.OnRefreshListener mRefreshListener = new PullToRefreshListView.OnRefreshListener() {
		@Override
		public void onRefreshFooter() {
		}

		@Override
		public void onRefresh() {
			loadMore(1);
		}
	};
	
	/** 控件初始化操作，可以初始化控件点击事件等. */
	@Override
	public void initComponents(View view) {
		topLeft = (ImageView) view.findViewById(R.id.main_top_left_iv);
		topTitle = (TextView) view.findViewById(R.id.main_top_title);
		topTitle.setText(R.string.shop_cart);
		topEdit = (TextView) view.findViewById(R.id.main_top_right_tv);
		topEdit.setText(getString(R.string.edit));
		topEdit.setOnClickListener(this);
		sureBtn = (TextView) view.findViewById(R.id.js_or_delt);
		sureBtn.setOnClickListener(this);
		priceTv = (TextView) view.findViewById(R.id.tv_price);
		
		noGoodView = view.findViewById(R.id.noGoodView);
		rootView = (View) view.findViewById(R.id.rootView);
		mLsvWD = (PullToRefreshListView) view.findViewById(R.id.lsv_collect);
		mLsvWD.hideFooterRefresh(true);
		mLsvWD.enableAutoRefreshFooter(false);
		mLsvWD.setOnRefreshListener(mRefreshListener);
		mLsvWD.setScrollingWhileRefreshingEnabled(false);
		
		// 购买商品
		View buyMoreBtn = view.findViewById(R.id.go_shopping);
		buyMoreBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the observers of RefreshHomeMgr are notified; this fragment does not
				// navigate anywhere itself.
				RefreshHomeMgr.newInstance().notifyDataSetChanged();
			}
		});
	}

	/** 自定义方法，逻辑操作. */
	@Override
	public void initData() {
		// The back arrow shows only when the host is ShopCarActivity, and tapping it notifies the
		// observers of RefreshCloseCarMgr.
		if(getActivity() instanceof ShopCarActivity) {
			topLeft.setVisibility(View.VISIBLE);
		} else {
			topLeft.setVisibility(View.INVISIBLE);
		}
		topLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RefreshCloseCarMgr.newInstance().notifyDataSetChanged();
			}
		});
		// convert runs each time a row is bound, including after every notifyDataSetChanged, so
		// every listener below is bound to the row's current item.
		adapter = new MyBaseAdapter<ShopCarEntity>(mContext, R.layout.item_shop_car, data) {
			@Override
			protected void convert(final BaseAdapterHelper helper, final ShopCarEntity item) {
				// A row bound again keeps its selection.
				if (!deletMap.containsKey(item)) {
					deletMap.put(item, false);
				}
				helper.getView(R.id.select_iv).setBackgroundResource(deletMap.get(item) ? R.drawable.select_on : R.drawable.select_off);
				helper.getView(R.id.ll_wd_view).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Outside edit mode a tap on the row body does nothing.
						if (isEdit) {
							boolean flag = deletMap.get(item);
							if (flag) {
								helper.getView(R.id.select_iv).setBackgroundResource(R.drawable.select_off);
								deletMap.put(item, false);
								deletCount--;
							} else {
								helper.getView(R.id.select_iv).setBackgroundResource(R.drawable.select_on);
								deletMap.put(item, true);
								deletCount++;
							}
						}
					}
				});
				// The tick icon shows only in edit mode; toggling edit mode calls
				// notifyDataSetChanged, so all rows are bound again with the new visibility.
				if (isEdit) {
					helper.getView(R.id.select_iv).setVisibility(View.VISIBLE);
				} else {
					helper.getView(R.id.select_iv).setVisibility(View.GONE);
				}
				// The default picture is set first, so a recycled row never keeps the previous
				// row's image, whether or not a URL follows.
				helper.setImageResource(R.id.pic_iv, R.drawable.default_shop);
				if(!StringUtil.isEmpty(item.good_header)) {
					ImageLoader imageloader = ImageLoader.getInstance();
					imageloader.SDCardCacheCLear();
					imageloader.setDefaultFailImage(R.drawable.default_shop);
					helper.setImageUrl(R.id.pic_iv, item.good_header);
				}
				helper.setText(R.id.tv_title, item.good_name);
				helper.setText(R.id.all_need, getString(R.string.common_all_need_more, item.need_people));
				// Remaining slots are need_people minus now_people: for example, 100 needed and 60
				// taken shows 40.
				helper.setText(R.id.last_need, getString(R.string.common_rest_need_more, String.valueOf(Integer.valueOf(item.need_people) - Integer.valueOf(item.now_people))));
				final TextView inputNum = (TextView) helper.getView(R.id.input_num);
				// The same remaining count caps the plus button and is passed on to the number
				// editor.
				final int lastNeed = Integer.valueOf(item.need_people) - Integer.valueOf(item.now_people);
				inputNum.setText(item.goods_buy_num + "");
				helper.getView(R.id.iv_reduse).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The count never drops below 1 through this button. The request carries
						// the already-decremented value, and the reply sets the row to it, so a
						// second tap before the reply leaves row and server alike.
						if(Integer.valueOf(item.goods_buy_num) > 1) {
							final int num = item.goods_buy_num - 1;
							AppBo.newInstance(mContext).updateShopCart(new HttpCallBack<BaseResp>() {
								@Override
								public void call(BaseResp response) {
									if (response.isSuccess()) {
										// The total drops by one unit price: for example, a count
										// of 3, a price of 10 and a total of "50" send 2, and the
										// reply sets the total to 50 - (3 - 2) * 10 = 40.
										allMoney = (Integer.valueOf(allMoney) - (item.goods_buy_num - num) * item.good_single_price) + "";
										item.goods_buy_num = num;
										inputNum.setText(item.goods_buy_num + "");
										priceTv.setText(allMoney);
									} else {
										ToastUtil.showShort(response.getDesc());
									}
								}
								@Override
								public void progress(Object... arg0) {}
								@Override
								public void onNetWorkError() {}
							}, item.id, num + "");
						}
					}
				});
				helper.getView(R.id.iv_add).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The count cannot go above the remaining slots: with 40 left and 40
						// already in the cart, no request is sent.
						if(item.goods_buy_num + 1 <= lastNeed) {
							// Sent and set on the reply, as with the reduce button.
							final int num = item.goods_buy_num + 1;
							AppBo.newInstance(mContext).updateShopCart(new HttpCallBack<BaseResp>() {
								@Override
								public void call(BaseResp response) {
									if (response.isSuccess()) {
										// The total rises by one unit price: for example, a count
										// of 2, a price of 10 and a total of "40" send 3, and the
										// total becomes 40 + (3 - 2) * 10 = 50.
										allMoney = (Integer.valueOf(allMoney) + (num - item.goods_buy_num) * item.good_single_price) + "";
										item.goods_buy_num = num;
										inputNum.setText(item.goods_buy_num + "");
										priceTv.setText(allMoney);
									} else {
										ToastUtil.showShort(response.getDesc());
									}
								}
								@Override
								public void progress(Object... arg0) {}
								@Override
								public void onNetWorkError() {}
								}, item.id, num + "");
						}
					}
				});
				inputNum.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Opens the number editor with the item id, the unit price, the current
						// count, the remaining slots and the shown text; the activity is started
						// without asking for a result, so nothing here reads back a value.
						Intent editIntent = new Intent(getActivity(), EditNumActivity.class);
						editIntent.putExtra("good_id", item.id);
						editIntent.putExtra("single_price", item.good_single_price);
						editIntent.putExtra("already_buy", item.goods_buy_num);
						editIntent.putExtra("leave_num", lastNeed);
						editIntent.putExtra("text_num", inputNum.getText().toString().trim());
						startActivity(editIntent);
					}
				});
			}
		};
		mLsvWD.setAdapter(adapter);
		// The first load runs only for a logged-in user, behind a progress dialog that CarCallBack
		// or onNetWorkError dismisses.
		if (MyApplication.user != null) {
			showProgressDialog();
			loadMore(1);
		}
		
		// This observer reloads without its own login check; refresh() skips the request when no
		// user is set.
		userObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				loadMore(1);
			}
		};
		RefreshUserUIMsgMgr.newInstance().registerDataSetObserver(userObserver);
		
		carObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				if (MyApplication.user != null) {
					loadMore(1);
				}
			}
		};
		RefreshCarMgr.newInstance().registerDataSetObserver(carObserver);
		
		// Tapping the empty-cart view retries the load for a logged-in user.
		noGoodView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MyApplication.user != null) {
					loadMore(1);
				}
			}
		});
		
		// The bottom button stays disabled until a load returns a non-empty cart.
		sureBtn.setEnabled(false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registrations in initData, which runs as the view is created.
		RefreshUserUIMsgMgr.newInstance().unregisterDataSetObserver(userObserver);
		RefreshCarMgr.newInstance().unregisterDataSetObserver(carObserver);
	}

	@Override
	public int getMainContentViewId() {
		return R.layout.fragment_tab_four_a;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.main_top_right_tv) {
			// Edit mode cannot be toggled while the cart is empty.
			if (data.size() > 0) {
				if (isEdit) {
					// Leaving edit mode drops every selection and brings back pull-to-refresh.
					isEdit = false;
					topEdit.setText(getString(R.string.edit));
					deletCount = 0;
					deletMap.clear();
					adapter.notifyDataSetChanged();
					mLsvWD.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					mLsvWD.hideFooterRefresh(true);
					mLsvWD.enableAutoRefreshFooter(false);
					sureBtn.setText(R.string.settle);
				} else {
					isEdit = true;
					topEdit.setText(R.string.complete);
					deletCount = 0;
					adapter.notifyDataSetChanged();
					// Pull is disabled while editing, and loadMore also refuses to reload in edit
					// mode, so the rows being ticked cannot be replaced under the user.
					mLsvWD.setMode(PullToRefreshBase.Mode.DISABLED);
					sureBtn.setText(R.string.delete);
				}
			}
		} else if (viewId == R.id.js_or_delt) {
			if (isEdit) {  // 删除
				// 每次按当前选中项重新拼接
				ids = "";
				for (Object key : deletMap.keySet()) {
					boolean selected = deletMap.get(key);
					if (selected) {
						ShopCarEntity entity = (ShopCarEntity) key;
						ids += entity.id + ",";
					}
				}
				// Nothing ticked shows a toast, and no dialog opens.
				if(StringUtil.isEmpty(ids)) {
					ToastUtil.showShort(getString(R.string.please_select_delete_obj));
				} else {
					AlertBaseHelper.showConfirm(mActivity, getString(R.string.common_notice), 
							getString(R.string.common_confirm_del), new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The trailing comma is removed only once the user confirms:
									// for example, "7,9," becomes "7,9".
									ids = ids.substring(0, ids.length() - 1);
									showProgressDialog(getString(R.string.common_deleting));
									AppBo.newInstance(mContext).delShopCart(new DelCallBack(), ids);
								}
							});
				}
			} else {  // 结算
				// Checkout sends every row in the cart, not only ticked ones; ids and counts keep
				// the list order, so the two strings line up item by item, for example "4,5" with
				// "2,1".
				if (data.size() > 0) {
					String goods_fight_ids = "";
					String goods_buy_nums = "";
					ArrayList<String> goods_name = new ArrayList<String>();
					for(int i = 0; i < data.size(); i++) {
						ShopCarEntity entity = data.get(i);
						goods_fight_ids += entity.goods_fight_id + ",";
						goods_buy_nums += entity.goods_buy_num + ",";
						goods_name.add(getString(R.string.common_period_parentheses, entity.good_period, entity.good_name));
					}
					goods_fight_ids = goods_fight_ids.substring(0, goods_fight_ids.length() - 1);
					goods_buy_nums = goods_buy_nums.substring(0, goods_buy_nums.length() - 1);
					Intent payIntent = new Intent(getActivity(), PayMainActivity.class);
					payIntent.putExtra("goods_fight_ids", goods_fight_ids);
					payIntent.putExtra("goods_buy_nums", goods_buy_nums);
					payIntent.putExtra("goods_name", goods_name);
					payIntent.putExtra("is_shop_cart", "y");
					startActivity(payIntent);
				}
			}
		}
	}

	/**
	 * 加载更多
	 * @param mode  1表示刷新；2表示加载更多
	 */
	private void loadMore(int mode) {
		// In edit mode no request is sent; both spinners are stopped so that a pull that started
		// anyway does not hang.
		if (isEdit) {
			mLsvWD.onRefreshFooterComplete();
			mLsvWD.onRefreshComplete();
		} else {
			switch (mode) {
			case 1:
				// Any mode other than 1 or 2 leaves currentPage unchanged and still reloads.
				currentPage = 1;
				break;
			case 2:
				currentPage++;
				break;
			}
			refresh();
		}
	}

	/** 刷新. */
	private void refresh() {
		// Without a user no request is sent, so CarCallBack never runs.
		if(MyApplication.user != null) {
			AppBo.newInstance(mContext).getShopCartList(new CarCallBack());
		}
	}
	
	private void refreshList() {
		adapter.notifyDataSetChanged();
	}
	
	private class CarCallBack implements HttpCallBack<BaseResp> {
		@Override
		public void progress(Object... arg0) {}
		
		@Override
		public void call(BaseResp response) {
			dismissProgressDialog();
			// The list is cleared before success is checked, so a failed reply leaves the cart
			// empty while the list stays visible and the bottom button is disabled.
			data.clear();
			if (response.isSuccess()) {
				JSONObject json = JSONObject.parseObject(response.getData());
				allMoney = json.getString("all_price");
				data.addAll(JsonUtil.jsonToArray(json.getString("shopCartList"), ShopCarEntity[].class));
				priceTv.setText(allMoney);
				
				// A non-empty cart enables the button in the main colour and shows the list; an
				// empty one greys the button and shows the empty view in place of the list.
				if(data.size() > 0) {
					sureBtn.setBackgroundColor(mContext.getResources().getColor(R.color.main_color));
					sureBtn.setEnabled(true);
					mLsvWD.setVisibility(View.VISIBLE);
					noGoodView.setVisibility(View.GONE);
				} else {
					sureBtn.setBackgroundColor(mContext.getResources().getColor(R.color.gray_dcdcdc));
					sureBtn.setEnabled(false);
					noGoodView.setVisibility(View.VISIBLE);
					mLsvWD.setVisibility(View.GONE);
				}
				
			} else {
				sureBtn.setEnabled(false);
				mLsvWD.setVisibility(View.VISIBLE);
				noGoodView.setVisibility(View.GONE);
			}
			// The rows are bound again and both refresh indicators are stopped on success and on
			// failure alike.
			refreshList();
			mLsvWD.onRefreshFooterComplete();
			mLsvWD.onRefreshComplete();
		}

		@Override
		public void onNetWorkError() {
			// Only the dialog is dismissed; the data, the total and the views stay as they were.
			dismissProgressDialog();
		}
	}
	
	private class DelCallBack implements HttpCallBack<BaseResp> {
		@Override
		public void progress(Object... arg0) {}
		
		@Override
		public void call(BaseResp response) {
			dismissProgressDialog();
			if (response.isSuccess()) {
				ids = "";
				ToastUtil.showShort(getString(R.string.delete_success));
				// Every ticked entity is removed from the backing list by object; unticked rows
				// stay in place.
				for (Object key : deletMap.keySet()) {
					boolean selected = deletMap.get(key);
					if(selected) {
						data.remove(key);
					}
				}
				// Leaves edit mode in the same way as the toolbar toggle, so later loads are no
				// longer skipped.
				isEdit = false;
				deletCount = 0;
				deletMap.clear();
				adapter.notifyDataSetChanged();
				mLsvWD.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mLsvWD.hideFooterRefresh(true);
				mLsvWD.enableAutoRefreshFooter(false);
				topEdit.setText(R.string.edit);
				sureBtn.setText(R.string.settle);
				// Only the empty view is shown when nothing is left; the list's visibility is not
				// changed here.
				if(data.size() <= 0) {
					noGoodView.setVisibility(View.VISIBLE);
				}
				// carObserver listens to this manager, so the notification also makes this
				// fragment reload the cart and total from the server while a user is logged in.
				RefreshCarMgr.newInstance().notifyDataSetChanged();
			} else {
				// On failure the selections and edit mode are kept, so the user can try again.
				ToastUtil.showShort(getString(R.string.delete_fail));
			}
		}

		@Override
		public void onNetWorkError() {
			dismissProgressDialog();
		}
	}

}
