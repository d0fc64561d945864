/*
 * Shows the results of an image search as three pages of the same products: similarity order,
 * price low to high, and price high to low. The searched image sits at the top of each page.
 * onCreateView builds the title bar, sort strips, feedback buttons and a ResultPagerAdapter, which
 * copies and sorts the product list once and builds each page as a grid whose header holds the
 * first two products. The share button toggles a select mode in which taps check products instead
 * of opening their detail page; mSelectNum holds the checked count and toggleItem caps it at five.
 * Submitting passes the source image path and the checked images' URLs to the share page, and its
 * result turns select mode off again.
 */
package com.norderio.shop.page;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norderio.base.EventAgent;
import com.norderio.base.EventIdConfig;
import com.norderio.base.NorderioBundle;
import com.norderio.base.NorderioFragment;
import com.norderio.base.network.NorderioNetwork;
import com.norderio.base.network.NorderioNetworkError;
import com.norderio.base.network.NetworkListener;
import com.norderio.imageloader.core.ImageLoader;
import com.norderio.shop.R;
import com.norderio.shop.feedback.FeedbackAccurateEntity;
import com.norderio.shop.page.item.RadioSearchItem;
import com.norderio.shop.page.item.RadioSearchItem.RadioProduct;
import com.norderio.shop.result.Product;
import com.norderio.shop.result.SearchResult;
import com.norderio.shop.widget.GridViewWithHeaderFooter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class ResultFragment extends NorderioFragment {
	private RadioSearchItem mRadioSearchItem;
	private ViewPager mPager;
	private ResultPagerAdapter mAdapter;
	/**
	 * Cap on checked products, enforced by toggleItem; toSelectMode's first-time preselection of
	 * indexes 0 to 4 picks the same number.
	 */
	private static final int TOTAL_SELECT_NUM = 5;
	/**
	 * Kept in the fragment rather than the view, so a recreated view reopens with the share bar
	 * shown or hidden to match.
	 */
	private boolean mSelectMode = false;
	/**
	 * Number of products currently checked; raised by the first preselection and by toggleItem,
	 * lowered only by toggleItem.
	 */
	private int mSelectNum = 0;
	private View control_share;
	/**
	 * True until select mode is entered once; only that first entry preselects products, and later
	 * entries keep whatever the user left checked.
	 */
	private boolean isFirst=true;
	/**
	 * navigationBar and sortOrderTitle are indexed by page, 0 to 2, matching the three lists built
	 * in ResultPagerAdapter.
	 */
	private List<ImageView> navigationBar=new ArrayList<ImageView>();
	private List<TextView> sortOrderTitle=new ArrayList<TextView>();
	private TextView mShare;
	/**
	 * True while a feedback request is in flight; sendFeedBack ignores taps until one of its
	 * callbacks clears it.
	 */
	private boolean mFeedback = false;
	private NetworkListener.Cancelable mCancelable;

	@Override
	public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
		// Must run before ResultPagerAdapter is created, because its constructor reads the
		// products from mRadioSearchItem.
		mRadioSearchItem = RadioSearchItem.copyFromSearchResult((SearchResult) getExtras().getObj("result"));
		final String path = getExtras().getString("sourceImage");
		View view = inflater.inflate(R.layout.fragment_result_list, null);
		mPager = (ViewPager) view.findViewById(R.id.viewpager);
		ImageButton back = (ImageButton) view.findViewById(R.id.back);
		View right = view.findViewById(R.id.right);
		mShare = (TextView) view.findViewById(R.id.right_text);
		View control = view.findViewById(R.id.control);
		Button inaccuracy = (Button) control.findViewById(R.id.left);
		Button accuracy = (Button) control.findViewById(R.id.right);
		View strip1=view.findViewById(R.id.strip1);
		View strip2=view.findViewById(R.id.strip2);
		View strip3=view.findViewById(R.id.strip3);
		TextView order1=(TextView)strip1.findViewById(R.id.order);
		TextView order2=(TextView)strip2.findViewById(R.id.order);
		TextView order3=(TextView)strip3.findViewById(R.id.order);
		order1.setText(R.string.result_similarity);
		order2.setText(R.string.result_price_low_high);
		order3.setText(R.string.result_price_high_low);
		TextView main = (TextView) view.findViewById(R.id.main);
		main.setText(R.string.result_title);
		main.setVisibility(View.VISIBLE);
		// A recreated view brings new strips, so the old ones are dropped.
		sortOrderTitle.clear();
		navigationBar.clear();
		sortOrderTitle.add(order1);
		sortOrderTitle.add(order2);
		sortOrderTitle.add(order3);
		navigationBar.add((ImageView)strip1.findViewById(R.id.icon));
		navigationBar.add((ImageView)strip2.findViewById(R.id.icon));
		navigationBar.add((ImageView)strip3.findViewById(R.id.icon));
		
		// share_prompt is only a disabled label; share_submit is the button that sends the
		// selection.
		control_share = view.findViewById(R.id.control_share);
		Button share_submit = (Button) control_share.findViewById(R.id.right);
		Button share_prompt = (Button) control_share.findViewById(R.id.left);
		
		if(mSelectMode){
			control_share.setVisibility(View.VISIBLE);
		}else{
			control_share.setVisibility(View.INVISIBLE);
		}
		
		inaccuracy.setText(R.string.result_inaccuracy);
		accuracy.setText(R.string.result_accuracy);
		share_submit.setText(R.string.submit);
		share_prompt.setText(R.string.result_share_prompt);
		share_prompt.setEnabled(false);
		
		accuracy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendFeedBack(true);
				EventAgent.getInstance().eventClick(
						EventIdConfig.ResultPageYes);
			}
		}); 
		inaccuracy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendFeedBack(false);
				EventAgent.getInstance().eventClick(
						EventIdConfig.ResultPageNo);
			}
		}); 
		share_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The source image path is always the first entry, followed by the image URLs of
				// checked products in similarity order.
				List<RadioProduct> products = mRadioSearchItem.getRadioProducts();
				List<String> paths = new ArrayList<String>(); 
				paths.add(path);
				for (int i = 0; i < products.size(); i++) {
					RadioProduct product = products.get(i);
					if(product.isChecked()){
						paths.add(product.getProduct().getImgUrl());
					}
				}
				// Six entries means the source image plus at least five checked products, the most
				// toggleItem allows.
				if(paths.size() >= 6){
					toSharePage(paths);
				}else{
					showToast(getString(R.string.result_share_toast_prompt), Toast.LENGTH_LONG);
				}
				EventAgent.getInstance().eventClick(
						EventIdConfig.ResultPageSubmmit);
			}
		});
		back.setVisibility(View.VISIBLE);
		right.setVisibility(View.VISIBLE);
		mShare.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.margin_5));
		mShare.setCompoundDrawablesWithIntrinsicBounds(
				null, null, getResources().getDrawable(R.drawable.navigationbar_share), null);
		// Literal label; clickShare replaces it with R.string.cancel or R.string.result_share each
		// time select mode changes.
		mShare.setText("分享");
       
		mAdapter = new ResultPagerAdapter();
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				EventAgent.getInstance().eventClick(
						EventIdConfig.ResultPageReselect);
			}
		});
		
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickShare();
				EventAgent.getInstance().eventClick(
						EventIdConfig.ResultPageShare);
			}
		});
		
		// Decoded once and shared by the header of all three pages.
		mAdapter.setSourceBitmap(BitmapFactory.decodeFile(path));
		
		// getCount is 3, so with a limit of three all pages stay built once created, and each
		// page's ResuletPagerWidget keeps pointing at live views.
		mPager.setOffscreenPageLimit(mAdapter.getCount());
		mPager.setAdapter(mAdapter);
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageSelected(int page) {
				// The three lists share the same RadioProduct objects, so a check made on one page
				// must be copied onto the header buttons and grid of the page now shown.
				if (mSelectMode) {
					List<ResuletPagerWidget> list = ((ResultPagerAdapter) mPager.getAdapter()).mWidgetList;
					if (list != null) {
						ResuletPagerWidget widget = list.get(page);
						if (widget.mRadioButton1 != null) {
							widget.mRadioButton1.setChecked(widget.product1.isChecked());
						}
						if (widget.mRadioButton2 != null) {
							widget.mRadioButton2.setChecked(widget.product2.isChecked());
						}
						if (widget.mAdapter != null) {
							widget.mAdapter.notifyDataSetChanged();
						}
					}
				}
				// Highlights strip i for page i: its marker icon is shown and its title turns
				// orange, while the others are hidden and grey.
				for (int i = 0; i < navigationBar.size(); i++) {
					if(page == i){
						navigationBar.get(i).setVisibility(View.VISIBLE);
						sortOrderTitle.get(i).setTextColor(getResources().getColor(R.color.no_result_orange));
					}else{
						navigationBar.get(i).setVisibility(View.INVISIBLE);
						sortOrderTitle.get(i).setTextColor(getResources().getColor(R.color.grey));
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		strip1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(0);
			}
		});
		strip2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(1);
			}
		});
		strip3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(2);
			}
		});
		
		// A freshly set adapter starts on page 0, so the first strip is highlighted before any
		// page change fires.
		for (int i = 0; i < navigationBar.size(); i++) {
			if (i == 0) {
				navigationBar.get(i).setVisibility(View.VISIBLE);
				sortOrderTitle.get(i).setTextColor(getResources().getColor(R.color.no_result_orange));
			}else {
				navigationBar.get(i).setVisibility(View.INVISIBLE);
				sortOrderTitle.get(i).setTextColor(getResources().getColor(R.color.grey));
			}
		}
		
		return view;
	}


	/**
	 * Order matters: toSelectMode reads isFirst before it is cleared, so preselection happens only
	 * on the first entry. Example: a first tap on page 1 checks the five cheapest products;
	 * tapping again hides the buttons but keeps them checked, and a third tap shows the same five.
	 */
	private void clickShare(){
			mSelectMode = !mSelectMode;
			mAdapter.toSelectMode(mSelectMode, mPager.getCurrentItem(),isFirst);
			isFirst=false;
			// getItemPosition keeps the default, so this does not rebuild pages; the visible
			// changes come from toSelectMode updating each widget directly.
			mAdapter.notifyDataSetChanged();
				
			if(mSelectMode){
				control_share.setVisibility(View.VISIBLE);
				mShare.setText(R.string.cancel);
				
			}else{
				control_share.setVisibility(View.INVISIBLE);
				mShare.setText(R.string.result_share);
			}
	}
	
	@Override
	public boolean onBackPressed() {
		if (mSelectMode) {
			clickShare();
			return true;
		}
		return super.onBackPressed();
	}
	
	/**
	 * Holder cached in the tag of each grid cell; uniqueId is the product URL the cell currently
	 * shows.
	 */
	class ViewHolder {
		ImageView imageView;
		TextView textView;
		String uniqueId;
		RadioButton radioButton;
	}

	/**
	 * Grid data for one page: the products from index 2 on, since the first two are shown in the
	 * page header.
	 */
	class ResultListAdapter extends BaseAdapter {
		private List<RadioProduct> resultList = new ArrayList<>();
		private boolean selectMode = false;

		public void addItem(RadioProduct o) {
			resultList.add(o);
		}
		
		@Override
		public int getCount() {
			return resultList.size();
		}

		@Override
		public RadioProduct getItem(int position) {
			return resultList.get(position);
		}


		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			RadioProduct radioProduct = resultList.get(position);
			String uniqueId = radioProduct.getProduct().getProductUrl();
				if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.result_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.tv);
				viewHolder.radioButton = (RadioButton) convertView.findViewById(R.id.rb);
				viewHolder.uniqueId = uniqueId;
				ImageLoader.getInstance().displayImage(radioProduct.getProduct().getImgUrl(), viewHolder.imageView);
				viewHolder.textView.setText(radioProduct.getProduct().
						getCurrency()
							+ radioProduct.getProduct().getPrice());

				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (!viewHolder.uniqueId.equals(uniqueId)) {
				ImageLoader.getInstance().displayImage(radioProduct.getProduct().getImgUrl(), viewHolder.imageView);
				viewHolder.textView.setText(radioProduct.getProduct().getCurrency() + radioProduct.getProduct().getPrice());
				
				viewHolder.uniqueId = uniqueId;
			}
			if(selectMode){
				viewHolder.radioButton.setChecked(radioProduct.isChecked());
				viewHolder.radioButton.setVisibility(View.VISIBLE);
			}else{
				viewHolder.radioButton.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		public void setSelectMode(boolean selectMode) {
			this.selectMode = selectMode;
		}
	}
	

	/**
	 * Opens the product detail page with the URL, retailer and price passed under fixed keys.
	 */
	void toProductPage(String pageUrl, String ratailer, String price) {
		NorderioBundle bundle = new NorderioBundle();
		bundle.putString("url", pageUrl);
		bundle.putString("retailer", ratailer);
		bundle.putString("price", price);
		startFragment(ProductDetailFragment.class, bundle);
	}
	

	/**
	 * Request code 0; whatever the share page returns is handled by onPageFramentResult.
	 */
	void toSharePage(List<String> imagePaths) {
		NorderioBundle bundle = new NorderioBundle();
		bundle.putObj("paths", imagePaths);
		startFragmentForResult(ShareFragment.class, bundle, 0);
	}

	@Override
	public void onPageFramentResult(int requestCode, int resultCode,NorderioBundle bundle) {
		super.onPageFramentResult(requestCode, resultCode, bundle);
		clickShare();
	}
	
	class ResultPagerAdapter extends PagerAdapter {
		/**
		 * One entry per page, its index matching the page, holding that page's header buttons and
		 * grid adapter once instantiateItem has built it.
		 */
		private List<ResuletPagerWidget> mWidgetList = new ArrayList<ResuletPagerWidget>();
		private Bitmap sourceBitmap;
		/**
		 * Three lists in page order: similarity, price ascending, price descending. All hold the
		 * same RadioProduct objects, so checked state is shared across pages.
		 */
		private List<List<RadioProduct>> radioProductList=new ArrayList<List<RadioProduct>> ();

		ResultPagerAdapter() {
			super();
			// getCount is fixed at 3, so this loop can run before the lists exist.
			for (int i = 0; i < getCount(); i++) {
				mWidgetList.add(new ResuletPagerWidget());
			}
			List<RadioProduct> items = mRadioSearchItem.getRadioProducts();
			// Collections.copy needs a destination at least as long as the source, so each list is
			// first filled with items.size() nulls and then overwritten; the copy is shallow.
			List<RadioProduct> similarityList = new ArrayList<RadioProduct>(Arrays.asList(new RadioProduct[items.size()])); 
			Collections.copy(similarityList, items);
			radioProductList.add(similarityList);


			List<RadioProduct> priceLowToHighList = new ArrayList<RadioProduct>(Arrays.asList(new RadioProduct[items.size()])); 
			Collections.copy(priceLowToHighList, items);

			Collections.sort(priceLowToHighList,new Comparator<RadioProduct>() {
				@Override
				public int compare(RadioProduct lhs, RadioProduct rhs) {
					// Equal prices keep the similarity order, as the sort is stable. An unreadable
					// price is NaN, which Float.compare puts after every price.
					return Float.compare(price(lhs), price(rhs));
				}
			});
			radioProductList.add(priceLowToHighList);
			

			List<RadioProduct> priceHighToLowList = new ArrayList<RadioProduct>(Arrays.asList(new RadioProduct[items.size()])); 
			Collections.copy(priceHighToLowList, items);
			Collections.sort(priceHighToLowList,new Comparator<RadioProduct>() {
				@Override
				public int compare(RadioProduct lhs, RadioProduct rhs) {
					// Negated prices sort high to low; NaN stays NaN, so unreadable prices come last.
					return Float.compare(-price(lhs), -price(rhs));
				}
			});
			radioProductList.add(priceHighToLowList);
		}

		/**
		 * The product's price, or NaN when Float.parseFloat cannot read it.
		 */
		private float price(RadioProduct product) {
			try {
				return Float.parseFloat(product.getProduct().getPrice());
			} catch (NumberFormatException e) {
				return Float.NaN;
			}
		}
		
		public void notifyDataSetChanged(int page) {
			
		}

		/**
		 * On the first call, checks up to the first five products of the page the user is on,
		 * counting each into mSelectNum. Then each built page's header buttons are shown with
		 * their product's state or hidden, and its grid adapter is switched and refreshed; a page
		 * built later picks up mSelectMode in instantiateItem.
		 */
		public void toSelectMode(boolean selectMode, int position,boolean isFirst) {
			if(isFirst){
				List<RadioProduct> radioProducts=radioProductList.get(position);
				for (int i = 0; i < radioProducts.size(); i++) {
					if(i<= 4){
					radioProducts.get(i).setChecked(true);
					mSelectNum++;
					}else{
						break;
					}
				}
			}
		
			for (ResuletPagerWidget widget : mWidgetList) {
				RadioButton radioButton1 = widget.mRadioButton1;
				RadioButton radioButton2 = widget.mRadioButton2;

				ResultListAdapter adapter = widget.mAdapter;
				if (radioButton1 != null) {
					if (selectMode) {
						radioButton1.setVisibility(View.VISIBLE);
						radioButton1.setChecked(widget.product1.isChecked());
					} else {
						radioButton1.setVisibility(View.INVISIBLE);
					}
				}

				if (radioButton2 != null) {
					if (selectMode) {
						radioButton2.setVisibility(View.VISIBLE);
						radioButton2.setChecked(widget.product2.isChecked());
					} else {
						radioButton2.setVisibility(View.INVISIBLE);
					}
				}

				if (adapter != null) {
					adapter.setSelectMode(selectMode);
					adapter.notifyDataSetChanged();
				}
			}
		}

		public void setSourceBitmap(Bitmap bitmap) {
			this.sourceBitmap = bitmap;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}


		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			GridViewWithHeaderFooter gridView = new GridViewWithHeaderFooter(getActivity());

			List<RadioProduct> list = radioProductList.get(position);
			addHeader(gridView, sourceBitmap, list,mWidgetList.get(position),mSelectMode);
			final ResultListAdapter adapter = new ResultListAdapter();
			adapter.setSelectMode(mSelectMode);
			mWidgetList.get(position).mAdapter = adapter;


			if (list.size() > 2) {
				for (int i = 2; i < list.size(); i++) {
					adapter.addItem(list.get(i));	
				}
			}

			gridView.setNumColumns(3);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			int margin = (int) getResources().getDimension(R.dimen.margin_1);
			gridView.setGravity(Gravity.CENTER_VERTICAL	| Gravity.CENTER_HORIZONTAL);
			gridView.setPadding(margin, 0, margin, 0);
			gridView.setHorizontalSpacing(margin);
			gridView.setVerticalSpacing(margin);

			gridView.setAdapter(adapter);


			// toggleItem returns true only when a check state changed, so the grid is redrawn just
			// then.
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (toggleItem(adapter.getItem(position))) {
						adapter.notifyDataSetChanged();
					}
				}
			});
			// The grid itself is the page key, which is what isViewFromObject compares against.
			container.addView(gridView);
			return gridView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		/**
		 * Inflates the header: the source image sized by calucateLayoutParams, then one slot per
		 * available product, at most two. Each filled slot registers its button and product in the
		 * widget so later mode changes can reach them; an empty list leaves both widget fields
		 * null.
		 */
		private void addHeader(GridViewWithHeaderFooter gridView, Bitmap sourceBitmap, final List<RadioProduct> list, ResuletPagerWidget widget,boolean selectMode) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.result_top, null, false);
			final View layout1 = view.findViewById(R.id.layout1);
			final View layout2 = view.findViewById(R.id.layout2);

			ImageView imageViewSource = (ImageView) view.findViewById(R.id.imageViewSource);
			ImageView imageView1 = (ImageView) layout1.findViewById(R.id.iv);
			ImageView imageView2 = (ImageView) layout2.findViewById(R.id.iv);
			TextView textView1 = (TextView) layout1.findViewById(R.id.tv);
			TextView textView2 = (TextView) layout2.findViewById(R.id.tv);
			final RadioButton radioButton1 = (RadioButton) layout1.findViewById(R.id.rb);
			final RadioButton radioButton2 = (RadioButton) layout2.findViewById(R.id.rb);

			LayoutParams layoutParams = imageViewSource.getLayoutParams();
			layoutParams = calucateLayoutParams(layoutParams);
			imageViewSource.setLayoutParams(layoutParams);
			view.requestLayout();
			imageViewSource.setImageBitmap(sourceBitmap);
 			if(list.size() > 0){
 				layout1.setVisibility(View.VISIBLE);
 				RadioProduct product1 = list.get(0);
 				widget.mRadioButton1 = radioButton1;
 				widget.product1 = product1;
 				ImageLoader.getInstance().displayImage(product1.getProduct().getImgUrl(), imageView1);
 				textView1.setText(product1.getProduct().
 						getCurrency() + product1.getProduct().getPrice());
 				radioButton1.setChecked(product1.isChecked());
 				if(selectMode){
 					radioButton1.setVisibility(View.VISIBLE);
 				}else{
 					radioButton1.setVisibility(View.INVISIBLE);
 				}
 				// In select mode a tap checks or unchecks product 0; otherwise toggleItem opens
 				// its detail page and returns false, leaving the button untouched.
 				imageView1.setOnClickListener(new View.OnClickListener() {
 					
 					@Override
 					public void onClick(View v) {
 						if(toggleItem(list.get(0))){
 							radioButton1.setChecked(list.get(0).isChecked());
 						}
 					}
 				});
 			}

 			if(list.size() > 1){
 				RadioProduct product2 = list.get(1);
 				layout2.setVisibility(View.VISIBLE);
 				widget.mRadioButton2 = radioButton2;
 				widget.product2 = product2;
 				ImageLoader.getInstance().displayImage(product2.getProduct().getImgUrl(), imageView2);
 				textView2.setText(product2.getProduct().getCurrency() + product2.getProduct().getPrice());
 				radioButton2.setChecked(product2.isChecked());
 				if(selectMode){
 					radioButton2.setVisibility(View.VISIBLE);
 				}else{
 					radioButton2.setVisibility(View.INVISIBLE);
 				}
 				imageView2.setOnClickListener(new View.OnClickListener() {
 					
 					@Override
 					public void onClick(View v) {
 						if(toggleItem(list.get(1))){
 							radioButton2.setChecked(list.get(1).isChecked());
 						}
 					}
 				});
 			}

 			gridView.addHeaderView(view, null, false);
		}
		
	}
	
	/**
	 * Returns whether the product's check state changed, so callers know to redraw its button. In
	 * select mode it unchecks, or checks while fewer than five are checked; with mSelectNum at 5 a
	 * new check shows a toast and returns false. Outside select mode it opens the product page and
	 * returns false.
	 */
	boolean toggleItem(RadioProduct radioProduct){
		boolean result = true;
		if (mSelectMode) {
			if (radioProduct.isChecked()) {
				radioProduct.setChecked(false);
				mSelectNum--;
			}else{
				if (mSelectNum < TOTAL_SELECT_NUM) {
					radioProduct.setChecked(true);
					mSelectNum++;
				}else {
					showToast(getString(R.string.result_share_most_toast_prompt), Toast.LENGTH_LONG);
					result = false;
				}
			}
		} else {
			Product product = radioProduct.getProduct();
			toProductPage(product.getProductUrl(), product.getRetailer(), product.getPrice());
			result = false;
			EventAgent.getInstance().eventClick(
					EventIdConfig.ResultPageClickProduct);
		}
		return result;
	}
	
	/**
	 * Sends one accuracy vote for this search ID as "YES" or "NO". While mFeedback is set, further
	 * taps are dropped; either callback clears it, so a later tap sends another vote. The handle
	 * of the previous request is cancelled before a new one is stored.
	 */
	private void sendFeedBack(boolean result) {
		if (!mFeedback) {
			mFeedback = true;
			if (mCancelable != null) {
				mCancelable.cancel();
			}
			FeedbackAccurateEntity entity = new FeedbackAccurateEntity();
			FeedbackAccurateEntity.AccurateContent content = new FeedbackAccurateEntity.AccurateContent();
			content.searchAccurate = result ? "YES" : "NO";
			content.searchId = mRadioSearchItem.getSearchID();
			
			entity.content = content;
			mCancelable = NorderioNetwork.getInstance().connect(entity,new NetworkListener.JsonListener(){
				@Override
				public void onResult(JSONObject jsonObject) {
					showToast("评论成功",Toast.LENGTH_LONG);
					mFeedback = false;
				}
				@Override
				public void onError(NorderioNetworkError error) {
					mFeedback = false;
				}});
		}
		
	}
	
	/**
	 * Sizes the source image from the screen width: height is four fifths of the width less two
	 * and a half margins, and width is three quarters of that height. Example: 1080 px wide with a
	 * margin of 2 px gives (1080 - 5) * 4 / 5 = 860 high and 645 wide. All division is integer.
	 */
	private LayoutParams calucateLayoutParams(LayoutParams layoutParams) {
		DisplayMetrics outMetrics = getActivity().getResources().getDisplayMetrics();
		int margin = (int) getResources().getDimension(R.dimen.margin_1);
		int previewWidth = outMetrics.widthPixels;
		int previewHeigth = ((previewWidth - (5 * margin / 2))*4/5);
		layoutParams.height=previewHeigth;
		layoutParams.width=layoutParams.height*3/4;
		
		return layoutParams;
	}
	
	/**
	 * Same height as calucateLayoutParams times a three-quarter width, giving the preview's area
	 * in pixels: 860 * 860 * 3 / 4 = 554700 for the example there.
	 */
	private int caculatePreviewSize(){
		DisplayMetrics outMetrics = getActivity().getResources().getDisplayMetrics();
		int margin = (int) getResources().getDimension(R.dimen.margin_1);
		int previewWidth = outMetrics.widthPixels;
		int previewHeigth = ((previewWidth - (5 * margin / 2))*4/5);
		return previewHeigth*previewHeigth*3/4;
	}
	
	/**
	 * Per-page handles filled by addHeader and instantiateItem; the button and product fields stay
	 * null for any slot the page's list cannot fill, which is why callers check them.
	 */
	class ResuletPagerWidget {
		RadioButton mRadioButton1;
		RadioButton mRadioButton2;
		RadioProduct product1; 
		RadioProduct product2; 
		ResultListAdapter mAdapter;
	}
}
