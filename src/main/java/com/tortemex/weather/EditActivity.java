/*
 * City-picker screen with a panel of hot-city buttons and a searchable list of all cities; picking
 * from either one opens a confirmation dialog, and confirming returns the city code and name as
 * the activity result and finishes. Loading goes through DataAnalyseCenter objects built with this
 * activity. They deliver payloads to sendMessage, which stores each one in a field and posts the
 * same code to mUIHandler, and handleMessage then updates the views from that field. Focus on the
 * search field swaps the hot panel for the list, and the back key on the field swaps it back. The
 * background bitmap is requested in onCreate and recycled in onDestroy.
 */
package com.tortemex.weather;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortemex.weather.adapter.CitiesAdapter;
import com.tortemex.weather.base.DataAnalyseCenter;
import com.tortemex.weather.base.IMessageSender;
import com.tortemex.weather.entity.City;
import com.tortemex.weather.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

/**
 * Implementing IMessageSender lets the DataAnalyseCenter instances created here, each given this
 * activity for both constructor arguments, hand their results to sendMessage.
 */
public class EditActivity extends BaseActivity implements IMessageSender {

	private ListView mCityListView;
	private EditText mAutoEditText;
	/**
	 * Gaining focus hides the hot panel, shows the full list panel and raises the keyboard; losing
	 * focus only hides the keyboard. imm is assigned in onCreate before this listener is attached,
	 * so it is set whenever this runs.
	 */
	private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() { 
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				imm.hideSoftInputFromWindow(mAutoEditText.getWindowToken(), 0);
			} else {
				mHotCityPanel.setVisibility(View.GONE);
				mAllCityListPanel.setVisibility(View.VISIBLE);
				imm.showSoftInput(mAutoEditText, InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED);
			}
		}
	};
	/**
	 * Code of the last city clicked, written by the list item listener or a hot button just before
	 * the confirmation dialog opens.
	 */
	private String mCityCode;
	/**
	 * Refreshed on every onResume from the launching intent's city_name extra.
	 */
	private String mCityCurrentName;
	/**
	 * The focus and key listeners toggle these two panels together, so one is VISIBLE while the
	 * other is GONE.
	 */
	private ViewGroup mHotCityPanel;
	private ViewGroup mAllCityListPanel;
	/**
	 * Each hot-city button carries its city code as its tag and its display name as its text;
	 * ClickListener and setDefaultFocus read them from there.
	 */
	private Button mBeijing;
	private Button mShanghai;
	private Button mZhengzhou;
	private Button mXian;
	private Button mChangchun;
	private Button mShenyang;
	private Button mHaerbin;
	private Button mJinan;
	private Button mGuangzhou;
	private Button mChengdu;
	private Button mChangsha;
	private Button mWuhan;
	private Button mFuzhou;
	private Button mHaikou;
	private Button mNanning;
	private Button mKunming;
	private Button mChongqing;
	private Button mXining;
	private Button mYinchuan;
	private Button mLasa;
	private Button mHuhehaote;
	private Button mWulumuqi;
	private InputMethodManager imm;
	/**
	 * The code and the name are read from the row's mItemTag and mCityName text views, so every
	 * row layout CitiesAdapter produces must contain both ids.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() { 
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TextView txtv = (TextView) view.findViewById(R.id.mItemTag);
			mCityCode = txtv.getText().toString();
			TextView txtvCityName = (TextView) view.findViewById(R.id.mCityName);
			String cityName = txtvCityName.getText().toString();
			showCityChooseConfirm(cityName, mCityCode);
		}
	};
	/**
	 * Stays null until the all-cities query answers; the TYPE_ALLCITY handler case does nothing
	 * while it is null.
	 */
	private Map<String, List<City>> mAllCityInfo;
	private ProgressBar mProgressBar;
	/**
	 * Filled by sendMessage under LOADING_BIGIMG and recycled and cleared in onDestroy.
	 */
	private Bitmap mBackgroundImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DataAnalyseCenter sender = new DataAnalyseCenter(this, this);
		Message m = sender.obtainMessage();
		m.arg1 = R.drawable.edit_bg;
		// sendMessage and mUIHandler carry the image back under the same code and apply it. arg1
		// names the drawable to load.
		m.what = LOADING_BIGIMG;
		m.sendToTarget();
		
		// The findViewById lookups below depend on this layout being set first.
		setContentView(R.layout.edit);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		mBeijing = (Button) findViewById(R.id.mBeijing);
		mShanghai = (Button) findViewById(R.id.mShanghai);
		mGuangzhou = (Button) findViewById(R.id.mGuangzhou);
		mXian = (Button) findViewById(R.id.mXian);
		mChangchun = (Button) findViewById(R.id.mChangchun);
		mShenyang = (Button) findViewById(R.id.mShenyang);
		mHaerbin = (Button) findViewById(R.id.mHaerbin);
		mJinan = (Button) findViewById(R.id.mJinan);
		mZhengzhou = (Button) findViewById(R.id.mZhengzhou);
		mChengdu = (Button) findViewById(R.id.mChengdu);
		mChangsha = (Button) findViewById(R.id.mChangsha);
		mWuhan = (Button) findViewById(R.id.mWuhan);
		mFuzhou = (Button) findViewById(R.id.mFuzhou);
		mHaikou = (Button) findViewById(R.id.mHaikou);
		mNanning = (Button) findViewById(R.id.mNanning);
		mKunming = (Button) findViewById(R.id.mKunming);
		mChongqing = (Button) findViewById(R.id.mChongqing);
		mXining = (Button) findViewById(R.id.mXining);
		mYinchuan = (Button) findViewById(R.id.mYinchuan);
		mLasa = (Button) findViewById(R.id.mLasa);
		mHuhehaote = (Button) findViewById(R.id.mHuhehaote);
		mWulumuqi = (Button) findViewById(R.id.mWulumuqi);
		mHotCityPanel = (ViewGroup) findViewById(R.id.mHotCityPanel);
		mAllCityListPanel = (ViewGroup) findViewById(R.id.mAllCityListPanel);
		mCityListView = (ListView) findViewById(R.id.mCityList);
		mProgressBar = (ProgressBar) findViewById(R.id.mAllCitiesLoadingBar);
		mCityListView.setOnItemClickListener(mOnItemClickListener);
		// One listener instance serves all the buttons and tells them apart by view id.
		ClickListener clickListener = new ClickListener();
		mBeijing.setOnClickListener(clickListener);
		mShanghai.setOnClickListener(clickListener);
		mGuangzhou.setOnClickListener(clickListener);
		mXian.setOnClickListener(clickListener);
		mChangchun.setOnClickListener(clickListener);
		mShenyang.setOnClickListener(clickListener);
		mHaerbin.setOnClickListener(clickListener);
		mJinan.setOnClickListener(clickListener);
		mZhengzhou.setOnClickListener(clickListener);
		mChengdu.setOnClickListener(clickListener);
		mChangsha.setOnClickListener(clickListener);
		mWuhan.setOnClickListener(clickListener);
		mFuzhou.setOnClickListener(clickListener);
		mHaikou.setOnClickListener(clickListener);
		mNanning.setOnClickListener(clickListener);
		mKunming.setOnClickListener(clickListener);
		mChongqing.setOnClickListener(clickListener);
		mXining.setOnClickListener(clickListener);
		mYinchuan.setOnClickListener(clickListener);
		mLasa.setOnClickListener(clickListener);
		mHuhehaote.setOnClickListener(clickListener);
		mWulumuqi.setOnClickListener(clickListener);
		mAutoEditText = (EditText) findViewById(R.id.mAutoCompleteView);
		mAutoEditText.setOnFocusChangeListener(mOnFocusChangeListener);
		mAutoEditText.setOnKeyListener(mOnKeyListener);
		mAutoEditText.addTextChangedListener(mTextChangeListener);
		
		// If no city was saved the lookup returns "" and setDefaultFocus does nothing.
		SharedPreferences prefrences = this.getSharedPreferences("ifeng_weather_perfrences", Context.MODE_PRIVATE);
		String currentCityName = prefrences.getString("city_current", "");
		setDefaultFocus(currentCityName);
		DataAnalyseCenter analyzer = new DataAnalyseCenter(this, this);
		// Starts the all-cities query; the result comes back through sendMessage as TYPE_ALLCITY.
		analyzer.sendEmptyMessage(QUERY_ALLCITIES);
		LogUtil.showLog("begin to query all cities!");
	}
	
	/**
	 * Compares the saved name with each hot button's label in turn and focuses the first match.
	 * For example, a saved name equal to mWuhan's text focuses mWuhan. A null or empty name, or a
	 * name matching no label, leaves focus where the layout put it.
	 */
	private void setDefaultFocus(String cityName) {
		if (null != cityName && cityName.length() != 0) {
			if (cityName.equals(mBeijing.getText().toString())) {
				mBeijing.requestFocusFromTouch();
			} else if (cityName.equals(mShanghai.getText().toString())) {
				mShanghai.requestFocusFromTouch();
			} else if (cityName.equals(mGuangzhou.getText().toString())) {
				mGuangzhou.requestFocusFromTouch();
			} else if (cityName.equals(mXian.getText().toString())) {
				mXian.requestFocusFromTouch();
			} else if (cityName.equals(mChangchun.getText().toString())) {
				mChangchun.requestFocusFromTouch();
			} else if (cityName.equals(mShenyang.getText().toString())) {
				mShenyang.requestFocusFromTouch();
			} else if (cityName.equals(mHaerbin.getText().toString())) {
				mHaerbin.requestFocusFromTouch();
			} else if (cityName.equals(mJinan.getText().toString())) {
				mJinan.requestFocusFromTouch();
			} else if (cityName.equals(mZhengzhou.getText().toString())) {
				mZhengzhou.requestFocusFromTouch();
			} else if (cityName.equals(mChengdu.getText().toString())) {
				mChengdu.requestFocusFromTouch();
			} else if (cityName.equals(mChangsha.getText().toString())) {
				mChangsha.requestFocusFromTouch();
			} else if (cityName.equals(mWuhan.getText().toString())) {
				mWuhan.requestFocusFromTouch();
			} else if (cityName.equals(mFuzhou.getText().toString())) {
				mFuzhou.requestFocusFromTouch();
			} else if (cityName.equals(mHaikou.getText().toString())) {
				mHaikou.requestFocusFromTouch();
			} else if (cityName.equals(mNanning.getText().toString())) {
				mNanning.requestFocusFromTouch();
			} else if (cityName.equals(mKunming.getText().toString())) {
				mKunming.requestFocusFromTouch();
			} else if (cityName.equals(mChongqing.getText().toString())) {
				mChongqing.requestFocusFromTouch();
			} else if (cityName.equals(mXining.getText().toString())) {
				mXining.requestFocusFromTouch();
			} else if (cityName.equals(mYinchuan.getText().toString())) {
				mYinchuan.requestFocusFromTouch();
			} else if (cityName.equals(mLasa.getText().toString())) {
				mLasa.requestFocusFromTouch();
			} else if (cityName.equals(mHuhehaote.getText().toString())) {
				mHuhehaote.requestFocusFromTouch();
			} else if (cityName.equals(mWulumuqi.getText().toString())) {
				mWulumuqi.requestFocusFromTouch();
			} 
		}
	}

	/**
	 * objs needs at least one element, because the payload is always read from index 0. Map and
	 * List payloads of the wrong type are dropped and no UI message is posted. The bitmap is cast
	 * without a check, and a null bitmap is allowed because the handler tests for null.
	 */
	@Override
	public void sendMessage(int type, Object... objs) {
		LogUtil.showLog("in sendMessage() type == " + type);
		switch (type) {
		case TYPE_ALLCITY:
			if (objs[0] instanceof Map) {
				mAllCityInfo = (Map<String, List<City>>)objs[0];
				// getUIHandler returns mUIHandler, so this posts to the same handler as the
				// LOADING_BIGIMG case.
				getUIHandler().sendEmptyMessage(TYPE_ALLCITY);
			}
			break;
		case TYPE_HINT:
			if (objs[0] instanceof List) {
				mHintInfo = (List<City>) objs[0];
				getUIHandler().sendEmptyMessage(TYPE_HINT);
			}
			break;
		case LOADING_BIGIMG:
			mBackgroundImg = (Bitmap)objs[0];
			mUIHandler.sendEmptyMessage(LOADING_BIGIMG);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Callback type with a single no-argument method.
	 */
	public interface OnCityIsDefaultMonitor {
		public void onCityIsDefault();
	}
	
	/**
	 * Latest matches for the typed text; each TYPE_HINT delivery replaces it.
	 */
	private List<City> mHintInfo;
	/**
	 * These two codes and LOADING_BIGIMG select cases in the same switch statements in sendMessage
	 * and handleMessage, so their values must all differ.
	 */
	public final static int TYPE_ALLCITY = 1;
	public final static int TYPE_HINT = 2;

	/**
	 * Back pressed on the focused field while the full list is showing restores the hot panel and
	 * returns true, so the activity stays open. In every other case it returns false and back
	 * keeps its normal behaviour.
	 */
	private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() { 
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean isHandled = false;
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (v.hasFocus()) && (mHotCityPanel.getVisibility() == View.GONE)) {
				mHotCityPanel.setVisibility(View.VISIBLE);
				mAllCityListPanel.setVisibility(View.GONE);
				// Moving focus off the edit text runs the focus listener's lost-focus branch,
				// which hides the keyboard.
				mBeijing.requestFocusFromTouch();
				isHandled = true;
			}
			return isHandled;
		}
		
	};
	
	/**
	 * Each non-empty edit shows the progress bar, hides the list and sends the typed text as a
	 * query; the matches return as TYPE_HINT. Clearing the text falls back to the full list, which
	 * stays hidden until the all-cities query has filled mAllCityInfo.
	 */
	private TextWatcher mTextChangeListener = new TextWatcher() { 
		@Override
		public void afterTextChanged(Editable s) {
			// Example: typing one letter and then a second sends two separate queries, one for
			// each text, through two new DataAnalyseCenter instances.
			if (null != s && s.length() != 0) {
				mProgressBar.setVisibility(View.VISIBLE);
				mCityListView.setVisibility(View.GONE);
				String blur = s.toString();
				DataAnalyseCenter messageHandler = new DataAnalyseCenter(EditActivity.this, EditActivity.this);
				Message msg = messageHandler.obtainMessage();
				msg.what = QUERY_HINT;
				msg.obj = blur;
				msg.sendToTarget();
			} else {
				// Clearing the text re-posts TYPE_ALLCITY so the full list comes back without a
				// new query.
				mUIHandler.sendEmptyMessage(TYPE_ALLCITY);
			}
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
	};
	
	/**
	 * Runs all view changes for the results: TYPE_ALLCITY is the full list (skipped until it has
	 * loaded), TYPE_HINT is the search matches, and LOADING_BIGIMG is the background.
	 */
	private UIHandler mUIHandler = new UIHandler() { 
		// Each case reads the field that sendMessage stored just before posting, so a field must
		// be written before its code is posted.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TYPE_ALLCITY:
				if (mAllCityInfo != null) {
					// A fresh adapter is built on each delivery instead of updating the old one.
					CitiesAdapter adapterAll = new CitiesAdapter(mAllCityInfo, EditActivity.this);
					mProgressBar.setVisibility(View.GONE);
					mCityListView.setAdapter(adapterAll);
					adapterAll.notifyDataSetChanged();
					mCityListView.setVisibility(View.VISIBLE);
				}
				break;
			case TYPE_HINT:
				// Matches that come back after the text was cleared are stale.
				if (mAutoEditText.getText().length() == 0) {
					break;
				}
				// mHintInfo is not null-checked here; sendMessage only posts TYPE_HINT after
				// storing a List.
				CitiesAdapter adapterHint = new CitiesAdapter(mHintInfo, EditActivity.this);
				mProgressBar.setVisibility(View.GONE);
				mCityListView.setAdapter(adapterHint);
				adapterHint.notifyDataSetChanged();
				mCityListView.setVisibility(View.VISIBLE);
				break;
			case LOADING_BIGIMG:
				// The recycled check keeps a bitmap already released in onDestroy from being
				// drawn.
				if (mBackgroundImg != null && !mBackgroundImg.isRecycled()) {
					findViewById(R.id.mEditMainLayout).setBackgroundDrawable(mBackgroundImg == null || mBackgroundImg.isRecycled() ? null : new BitmapDrawable(mBackgroundImg));
				}
				break;
			}
		};
	};
		
	/**
	 * Copies the clicked button's tag into mCityCode and its text into the name, then opens the
	 * confirmation dialog.
	 */
	private class ClickListener implements View.OnClickListener {
		
		private AlertDialog dialog;
		
		public ClickListener() {
		}

		@Override
		public void onClick(View v) {
			// An id not listed below leaves the name empty and mCityCode at its previous value,
			// and the dialog still opens.
			String cityName = "";
			switch (v.getId()) {
			case R.id.mBeijing:
				mCityCode = (String) mBeijing.getTag();
				cityName = mBeijing.getText().toString();
				break;
			case R.id.mShanghai:
				mCityCode = (String) mShanghai.getTag();
				cityName = mShanghai.getText().toString();
				break;
			case R.id.mGuangzhou:
				mCityCode = (String) mGuangzhou.getTag();
				cityName = mGuangzhou.getText().toString();
				break;
			case R.id.mXian:
				mCityCode = (String) mXian.getTag();
				cityName = mXian.getText().toString();
				break;
			case R.id.mChangchun:
				mCityCode = (String) mChangchun.getTag();
				cityName = mChangchun.getText().toString();
				break;
			case R.id.mShenyang:
				mCityCode = (String) mShenyang.getTag();
				cityName = mShenyang.getText().toString();
				break;
			case R.id.mHaerbin:
				mCityCode = (String) mHaerbin.getTag();
				cityName = mHaerbin.getText().toString();
				break;
			case R.id.mJinan:
				mCityCode = (String) mJinan.getTag();
				cityName = mJinan.getText().toString();
				break;
			case R.id.mZhengzhou:
				mCityCode = (String) mZhengzhou.getTag();
				cityName = mZhengzhou.getText().toString();
				break;
			case R.id.mChengdu:
				mCityCode = (String) mChengdu.getTag();
				cityName = mChengdu.getText().toString();
				break;
			case R.id.mChangsha:
				mCityCode = (String) mChangsha.getTag();
				cityName = mChangsha.getText().toString();
				break;
			case R.id.mWuhan:
				mCityCode = (String) mWuhan.getTag();
				cityName = mWuhan.getText().toString();
				break;
			case R.id.mFuzhou:
				mCityCode = (String) mFuzhou.getTag();
				cityName = mFuzhou.getText().toString();
				break;
			case R.id.mHaikou:
				mCityCode = (String) mHaikou.getTag();
				cityName = mHaikou.getText().toString();
				break;
			case R.id.mNanning:
				mCityCode = (String) mNanning.getTag();
				cityName = mNanning.getText().toString();
				break;
			case R.id.mKunming:
				mCityCode = (String) mKunming.getTag();
				cityName = mKunming.getText().toString();
				break;
			case R.id.mChongqing:
				mCityCode = (String) mChongqing.getTag();
				cityName = mChongqing.getText().toString();
				break;
			case R.id.mXining:
				mCityCode = (String) mXining.getTag();
				cityName = mXining.getText().toString();
				break;
			case R.id.mYinchuan:
				mCityCode = (String) mYinchuan.getTag();
				cityName = mYinchuan.getText().toString();
				break;
			case R.id.mLasa:
				mCityCode = (String) mLasa.getTag();
				cityName = mLasa.getText().toString();
				break;
			case R.id.mHuhehaote:
				mCityCode = (String) mHuhehaote.getTag();
				cityName = mHuhehaote.getText().toString();
				break;
			case R.id.mWulumuqi:
				mCityCode = (String) mWulumuqi.getTag();
				cityName = mWulumuqi.getText().toString();
				break;
			default:
				break;
			}
			
			showCityChooseConfirm(cityName, mCityCode);
		}

	}
	
	/**
	 * Content is installed on the dialog's window after show(), and the buttons and label are
	 * looked up in that window. Cancel only dismisses, so mCityCode keeps the last choice until
	 * the next click.
	 */
	public void showCityChooseConfirm(final String cityNameSelected, final String cityCode) {
		final Dialog dialog = new Dialog(EditActivity.this, R.style.dialog_theme);
		// The keyboard is hidden as soon as the dialog appears, since the search field may still
		// hold focus behind it.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface prompt) {
				imm.hideSoftInputFromWindow(mAutoEditText.getWindowToken(), 0);
			}
			
		});
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_confirm_choose);
		Button comfirm = (Button) dialog.getWindow().findViewById(R.id.mBtnConfirm);
		Button cancel = (Button) dialog.getWindow().findViewById(R.id.mBtnCancel);
		TextView txtv = (TextView) dialog.getWindow().findViewById(R.id.mCityNameSelected);
		txtv.setText(cityNameSelected);
		comfirm.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(mAutoEditText.getWindowToken(), 0);
				dialog.dismiss();
				Intent intent = new Intent();
				intent.putExtra("cityCode", cityCode);
				intent.putExtra("cityName", cityNameSelected);
				// 0 is the value of Activity.RESULT_CANCELED, so the caller has to read the
				// cityCode and cityName extras and not test for RESULT_OK.
				setResult(0, intent);
				finish();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume here is paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
		
		// Read on each resume, so a new intent set with setIntent would be picked up here.
		mCityCurrentName = getIntent().getStringExtra("city_name");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bitmap is recycled and the field cleared, so a LOADING_BIGIMG message handled later
		// finds null and skips setting the background.
		if (mBackgroundImg != null) {
			mBackgroundImg.recycle();
		}
		mBackgroundImg = null;
	}

	@Override
	public UIHandler getUIHandler() {
		return mUIHandler;
	}

}
