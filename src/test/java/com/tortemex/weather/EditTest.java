/*
 * Drives the city-editing activity under Robolectric: before each test, setUp launches the main
 * activity, presses its edit button and starts the edit activity with the intent that press
 * produced. Cities are picked through a hot-city button, a row of the full list or a map city, and
 * each pick goes through confirm. confirm checks the confirmation dialog and hands the edit
 * activity's result code and intent back to the main activity itself. The search test narrows and
 * clears the list and then leaves it with the back key. The fields first, editIntent and edit are
 * set anew by setUp and are shared by the helpers.
 */
package com.tortemex.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tortemex.weather.widget.MapCityView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The edit screen's hot cities, city list, search and map cities. */
@RunWith(RobolectricTestRunner.class)
public class EditTest {

	/**
	 * A fresh AppHost for each test; the launch and the statistics text read by the tests both
	 * come from it.
	 */
	@Rule
	public final AppHost host = new AppHost();
	private Activity first;
	/**
	 * The intent the main activity started for a result; confirm passes it to receiveResult so the
	 * result is matched to that request.
	 */
	private Intent editIntent;
	private Activity edit;

	@Before
	public void setUp() throws Exception {
		first = host.launch();
		first.findViewById(R.id.mEditCityBtn).performClick();
		// Robolectric records the start rather than running the edit activity, so the test takes
		// the recorded intent and starts the activity itself.
		editIntent = shadowOf(first).getNextStartedActivityForResult().intent;
		ActivityController<Activity> controller = AppHost.start(editIntent);
		edit = controller.get();
	}

	/** Confirms the city in the confirmation dialog and hands the result to FirstActivity. */
	private void confirm(String cityName) {
		// Takes the most recently created dialog, which right after a pick is the confirmation for
		// that city.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(cityName, AppHost.text(dialog.findViewById(android.R.id.content), R.id.mCityNameSelected));
		dialog.findViewById(R.id.mBtnConfirm).performClick();
		// Confirming must finish the edit activity; its result code and intent are then read off
		// its shadow and delivered to the main activity by hand.
		assertTrue(edit.isFinishing());
		shadowOf(first).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	@Test
	public void hotCityChangesTheCity() throws Exception {
		edit.findViewById(R.id.mShanghai).performClick();
		confirm("上海");
		// The main screen reloads after the result, so the test polls for up to 10 s for the new
		// city name before reading the temperature.
		assertTrue(AppHost.idleUntil(() -> "上海".equals(AppHost.text(first.findViewById(R.id.mCity))), 10000));
		assertEquals("12℃", AppHost.text(first.findViewById(R.id.mTemperature)));
		// The choice must be saved in the app's preferences: the code the tests pair with 上海, and
		// the flag turned off, where the default of true makes a missing flag fail.
		SharedPreferences prefs = first.getSharedPreferences("ifeng_weather_perfrences", Context.MODE_PRIVATE);
		assertEquals("101020100", prefs.getString("city_code", null));
		assertFalse(prefs.getBoolean("isuseingdefault", true));
		// A broadcast counts only if it has the city-change action and carries the new code as its
		// citycode extra.
		boolean broadcast = false;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			broadcast |= "com.tortemex.weather.action.citychange".equals(sent.getAction())
					&& "101020100".equals(sent.getStringExtra("citycode"));
		}
		assertTrue(broadcast);
		// The statistics must record the change from the old city to the new one as 北京-上海.
		assertTrue(AppHost.idleUntil(() -> host.statistics().contains("[ChangeCity=北京-上海]"), 10000));
	}

	private ListView cityList() {
		ListView list = (ListView) edit.findViewById(R.id.mCityList);
		// The list fills in after a load, so every test reading it waits until it is visible and
		// has an adapter.
		assertTrue(AppHost.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null, 10000));
		return list;
	}

	private static List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Builds each row with no recycled view and reads its city name, so the names come out
			// in adapter order.
			names.add(AppHost.text(adapter.getView(i, null, null), R.id.mCityName));
		}
		return names;
	}

	@Test
	public void cityListGroupsEveryCityByInitial() {
		// Focusing the search field must hide the hot-city panel and bring up the full list.
		edit.findViewById(R.id.mAutoCompleteView).requestFocus();
		assertEquals(View.GONE, edit.findViewById(R.id.mHotCityPanel).getVisibility());
		ListView list = cityList();
		ListAdapter adapter = list.getAdapter();
		assertEquals(37, adapter.getCount());
		// Only the first row of each initial shows the letter: row 0 is B for 北京, row 1 starts C,
		// and row 2, still under C, has an empty tag.
		assertEquals("B", AppHost.text(adapter.getView(0, null, null), R.id.mPinyinTag));
		assertEquals("北京", AppHost.text(adapter.getView(0, null, null), R.id.mCityName));
		assertEquals("C", AppHost.text(adapter.getView(1, null, null), R.id.mPinyinTag));
		assertEquals("", AppHost.text(adapter.getView(2, null, null), R.id.mPinyinTag));

		// The row is found by name, then clicked by its adapter position, which also serves as the
		// item id.
		int position = names(adapter).indexOf("哈尔滨");
		View row = adapter.getView(position, null, null);
		list.performItemClick(row, position, position);
		confirm("哈尔滨");
		assertTrue(AppHost.idleUntil(() -> "哈尔滨".equals(AppHost.text(first.findViewById(R.id.mCity))), 10000));
	}

	@Test
	public void searchListsMatchingCities() {
		EditText search = (EditText) edit.findViewById(R.id.mAutoCompleteView);
		search.requestFocus();
		ListView list = cityList();
		// Typing "ch" must narrow the list to exactly four rows; only membership of the four names
		// is checked, not their order.
		search.setText("ch");
		assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == 4
				&& list.getVisibility() == View.VISIBLE, 10000));
		assertTrue(names(list.getAdapter()).containsAll(java.util.Arrays.asList("重庆", "长春", "长沙", "成都")));
		// Clearing the text must bring back all 37 rows.
		search.setText("");
		assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == 37, 10000));

		// A back key press on the search field must leave the list and show the hot-city panel
		// again.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.mHotCityPanel).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.mAllCityListPanel).getVisibility());
	}

	/**
	 * Walks the view tree depth first and collects every MapCityView in child order, so the list
	 * order follows the layout; it does not look inside a MapCityView it has found.
	 */
	private List<MapCityView> mapCities(View view, List<MapCityView> found) {
		if (view instanceof MapCityView) {
			found.add((MapCityView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				mapCities(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	@Test
	public void mapCitiesShowTheirWeather() {
		List<MapCityView> cities = mapCities(edit.findViewById(R.id.mEditMainLayout), new ArrayList<MapCityView>());
		assertEquals(4, cities.size());
		// Waits until the grandparent of every map city is visible before reading their pictures.
		assertTrue(AppHost.idleUntil(() -> {
			for (MapCityView city : cities) {
				if (((View) city.getParent().getParent()).getVisibility() != View.VISIBLE) {
					return false;
				}
			}
			return true;
		}, 10000));
		for (MapCityView city : cities) {
			assertNotNull(((ImageView) city.findViewById(R.id.mMapWeatherInfo)).getDrawable());
			View parent = (View) city.getParent();
			// Only the current city, 北京, must have the focus background on its parent; every other
			// map city must have no background or a different one.
			boolean current = "北京".equals(city.getTag());
			assertEquals(current, parent.getBackground() != null
					&& shadowOf(parent.getBackground()).getCreatedFromResId() == R.drawable.edit_city_focus);
			if (current) {
				assertEquals("-3℃/8℃", AppHost.text(city, R.id.mMapTemperature));
			}
		}
		// Index 3 follows the tree walk's order, so the tag is checked before the click.
		MapCityView chengdu = cities.get(3);
		assertEquals("成都", chengdu.getTag());
		chengdu.performClick();
		confirm("成都");
	}
}
