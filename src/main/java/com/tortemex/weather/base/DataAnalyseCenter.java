/*
 * Receives request messages on a handler thread, copies each one and runs it on a cached thread
 * pool. There a switch on its what code loads city lists, weather data, warnings, a time offset or
 * a bitmap, and hands the result back through IMessageSender.sendMessage. The context and sender
 * are shared by the handler and every task, and both must be set through the constructor or the
 * setters before any message is processed. Weather loads track a progress fraction, so a failure
 * after the live and forecast data arrived can still reply with partial results. Shared
 * preferences record whether the default city is in use, plus the first and the edited city names.
 */
package com.tortemex.weather.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.tortemex.weather.EditActivity;
import com.tortemex.weather.R;
import com.tortemex.weather.database.CityDBHelper;
import com.tortemex.weather.database.CityDatabase;
import com.tortemex.weather.entity.City;
import com.tortemex.weather.entity.TimerAdjust;
import com.tortemex.weather.entity.WeatherJson;
import com.tortemex.weather.entity.WeatherWarn;
import com.tortemex.weather.exception.CityDBinitException;
import com.tortemex.weather.exception.NetWorkInvilableException;
import com.tortemex.weather.exception.RequestDataFailException;
import com.tortemex.weather.newentity.WForecast;
import com.tortemex.weather.newentity.WIndex;
import com.tortemex.weather.newentity.WLive;
import com.tortemex.weather.statistic.FRecord;
import com.tortemex.weather.statistic.StatisticSession;
import com.tortemex.weather.util.DateUtil;
import com.tortemex.weather.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

/**
 * 数据加载中心，在后台线程中准备数据，并通过IMessageSender交给界面
 */
public class DataAnalyseCenter extends Handler {
	
	private static final Logger logger = Logger.getLogger(DataAnalyseCenter.class);
	
	private final String TAG = getClass().getSimpleName();
	private Context mContext;
	private IMessageSender mSender;
	private ExecutorService service = Executors.newCachedThreadPool();
	/**
	 * Built with the private constructor, so its context and sender stay null until setContext and
	 * setSender are called, and until then every message is dropped.
	 */
	private static final DataAnalyseCenter SELF = new DataAnalyseCenter();
	/**
	 * getInstance returns the same instance on every call; this lock only serialises that read.
	 */
	private static Object lock = new Object();
	
	private DataAnalyseCenter(){}

	/**
	 * Creates an instance separate from SELF, with its own thread pool.
	 */
	public DataAnalyseCenter(IMessageSender sender,Context ct){
		this.mSender = sender;
		this.mContext = ct;
	}
	
	public static final DataAnalyseCenter getInstance(){
		synchronized (lock) {
			return SELF;
		}
	}
	
	public void setSender(IMessageSender sender){
		this.mSender = sender;
	}
	
	public void setContext(Context ct){
		this.mContext = ct;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Messages that arrive before both are set are discarded without any reply to the sender.
		if(mContext==null || mSender==null){
			return;
		}
		LogUtil.showLog(TAG,"in handleMessage msg what == "+msg.what);
		logger.debug("in handlemessage msg what == "+msg.what);
		// A copy is needed because the Looper recycles the original message once handleMessage
		// returns, while the task reads it later on a pool thread.
		Message msg4Run = Message.obtain();
		msg4Run.what = msg.what;
		msg4Run.obj = msg.obj;
		msg4Run.arg1 = msg.arg1;
		msg4Run.arg2 = msg.arg2;
		service.execute(new DataRequestTask(msg4Run));
	}

	/**
	 * Running tasks may still finish, but afterwards execute rejects new tasks with
	 * RejectedExecutionException, so no further messages should be sent to this handler.
	 */
	public void cancelTask(){
		this.service.shutdown();
	}
	
	private class DataRequestTask implements Runnable{
		
		private Message msg;
		
		public DataRequestTask(Message message){
			msg = message;
		}
		
		@Override
		public void run() {
			LogUtil.showLog("in task begi to run() and msg type is "+msg.what);
			// Each case replies at most once, and the reply code tells the receiver whether the
			// load succeeded, failed or was partial.
			switch(msg.what){
			
			case IMessageSender.QUERY_ALLCITIES:
				LogUtil.showLog("receive query all cities msg");
				CityDBHelper db = CityDBHelper.getInstance();
				Map<String,List<City>> allCities = new HashMap<String, List<City>>();
				// Covers the 26 lowercase letters, so the map is keyed by one-letter strings; for
				// example "b" maps to the cities whose pinyin head is b.
				for(char i='a';i<='z';i++){
					List<City> cities = db.queryCityByPYHead(i+"", mContext);
					allCities.put(i+"", cities);
				}
				LogUtil.showLog("query all city over!");
				if(mSender!=null){
					// TYPE_ALLCITY here, TYPE_HINT for hints and 0 for map forecasts must not
					// collide with the IMessageSender constants.
					mSender.sendMessage(EditActivity.TYPE_ALLCITY, allCities);
				}
				break;
				
			case IMessageSender.QUERY_DEFAULT:
				List<Weather> listPredictDef;
				String cityCode = "101010100";
				WLive liveWInfo = null;
				WForecast wForecastData = null;
				WIndex wIndexData = null;
				SQLiteDatabase cdb = null;
				Cursor cursor = null;
				float loadedPercentage = 0;
				try {
					// The city database is initialised before it is opened; a CityDBinitException
					// goes to the first catch, which reports the progress reached so far.
					CityDBHelper.initCityDB(mContext);
					cdb = CityDatabase.getDB(mContext);
					
					logger.debug("in handleMessage() begin to request predictInfo");
					String formatedDatetime = DateUtil.getStandDateTime(mContext);
					listPredictDef = new WeatherJson().getPredictInfo(mContext);
					if(listPredictDef == null){
						if(mSender!=null){
							mSender.sendMessage(IMessageSender.DATA_LOAD_FAIL);
						}
						break;
					}
					// Progress is 0.33 after the prediction list, 0.67 after live and forecast
					// data, and 1 after the index data, and the failure replies carry the current
					// value.
					loadedPercentage = 0.33f;
					String city_name = listPredictDef.get(0).getmCityName();
					CityDatabase.TableCities table4Cities = CityDatabase.getTableCities();
					String where_city_code = table4Cities.CITY_NAME+"=?";
					// The city name from the first prediction entry is looked up to find its city
					// code; if there is no matching row, the reply is CITYDBINITFAILED instead of
					// a weather request.
					cursor = cdb.query(table4Cities.TABLE_NAME, new String[]{table4Cities.CITY_CODE}, where_city_code, new String[]{listPredictDef.get(0).getmCityName()}, null, null, null);
					if(cursor == null || cursor.getCount()==0){
						if(mSender!=null){
							mSender.sendMessage(IMessageSender.CITYDBINITFAILED);
						}
						break;
					}
					cursor.moveToFirst();
					cityCode = cursor.getString(cursor.getColumnIndex(table4Cities.CITY_CODE));
					LogUtil.showLog("in handleMsg begin to query present weather info with cityCode "+cityCode);
					logger.debug("in handleMsg begin to query present weather info with cityCode "+cityCode);
					liveWInfo = new WLive().getLiveWInfo(mContext,cityCode,formatedDatetime);
					wForecastData = new WForecast().getWForecastData(mContext,cityCode,formatedDatetime);
					if(liveWInfo == null || wForecastData == null){
						if(mSender!=null){
							mSender.sendMessage(IMessageSender.DATA_LOAD_FAIL);
						}
						break;
					}
					loadedPercentage = 0.67f;
					
					SharedPreferences preferences = mContext.getSharedPreferences("ifeng_weather_perfrences", Context.MODE_PRIVATE);
					// Marks the default city as in use; the QUERY_DIY case sets the same flag to
					// false.
					preferences.edit().putBoolean("isuseingdefault", true).commit();
					
					SharedPreferences sharedPre = mContext.getSharedPreferences("ifeng_weather_perfrences", Context.MODE_PRIVATE);
					boolean is_app_first_start = sharedPre.getBoolean("is_app_first_start", true);
					// Only on the first run is city_original stored; QUERY_DIY later compares the
					// edited city name against it.
					if(is_app_first_start){
						sharedPre.edit().putBoolean("is_app_first_start", false).commit();
						sharedPre.edit().putString("city_original",city_name).commit();
					}
					

					LogUtil.showLog("in handleMsg begin to query life info with cityCode "+cityCode);
					logger.debug("in handleMsg begin to query life info with cityCode "+cityCode);
					wIndexData = new WIndex().getWIndexData(mContext,cityCode,formatedDatetime);
					loadedPercentage = 1f;
					if(mSender!=null){
						mSender.sendMessage(IMessageSender.QUERY_DEFAULT, liveWInfo,wForecastData,wIndexData);
					}
				}catch (CityDBinitException e) {
					LogUtil.showError(e);
					if(mSender!=null){
						mSender.sendMessage(IMessageSender.CITYDBINITFAILED, loadedPercentage);
					}
				}catch (Exception e) {
					LogUtil.showError(e);
					// Example: if getWIndexData throws, live and forecast are already non-null and
					// progress is 0.67, so a partial reply with a null index is sent. A failure
					// before both loaded sends NETINVISITABLE with the progress and the exception
					// message instead.
					if(liveWInfo !=null && wForecastData!=null && mSender!=null){
						mSender.sendMessage(IMessageSender.QUERY_DEFAULT_WITHOUT_LIFEINFO,liveWInfo,wForecastData,null,cityCode,loadedPercentage);
					}else{
						logger.debug(e.getMessage());
						if(mSender!=null){
							mSender.sendMessage(IMessageSender.NETINVISITABLE, loadedPercentage,e.getMessage());						
						}
					}
				}finally{
					// This also runs on the early breaks inside the try, so the cursor and the
					// database are closed on every exit path.
					if(cursor!=null){
						cursor.close();
					}
					if(cdb!=null){
						cdb.close();
					}
				}
				break;
				
			case IMessageSender.QUERY_DIY:
				// msg.obj carries the chosen city code as a String, and that code is also stored
				// in preferences and echoed in every reply.
				String parCityCode = (String) msg.obj;
				WLive liveWInfo_diy = null;
				WForecast wForecastData_diy = null;
				WIndex wIndexData_diy = null;
				float loadedPercentage_diy = 0;
				try {
					liveWInfo_diy = new WLive().getLiveWInfo(mContext,parCityCode,DateUtil.getStandDateTime(mContext));
					// Progress is 0.25 after the live data, 0.75 after the forecast and 1 after
					// the index data; the catch below chooses its reply from this value.
					loadedPercentage_diy = 0.25f;
					wForecastData_diy = new WForecast().getWForecastData(mContext,parCityCode,DateUtil.getStandDateTime(mContext));
					loadedPercentage_diy = 0.75f;
					
					SharedPreferences sharedPre = mContext.getSharedPreferences("ifeng_weather_perfrences", Context.MODE_PRIVATE);
					sharedPre.edit().putBoolean("isuseingdefault", false).commit();
					sharedPre.edit().putString("city_code", parCityCode).commit();
					// city_edited defaults to true, so the first DIY load whose city name differs
					// from city_original sends one statistics record of both names, then clears
					// the flag so later loads skip it.
					boolean city_edited = sharedPre.getBoolean("city_edited", true);
					if(city_edited){
						String city_original = sharedPre.getString("city_original", "");
						String city_modified = wForecastData_diy.getCityName();
						if(!city_original.equals(city_modified)){
							String[] params = new String[]{city_original,city_modified};
							FRecord record = new FRecord(params);
							StatisticSession.appendRecord(mContext, record);
							new StatisticSession().sendStatisticSession(mContext);
							sharedPre.edit().putBoolean("city_edited", false).commit();
						}
						
					}
					
					wIndexData_diy = new WIndex().getWIndexData(mContext,parCityCode,DateUtil.getStandDateTime(mContext));
					loadedPercentage_diy = 1f;
					if(mSender!=null){
						mSender.sendMessage(IMessageSender.QUERY_DIY, liveWInfo_diy,wForecastData_diy,wIndexData_diy,parCityCode);
					}
				}catch (Exception e) {
					LogUtil.showError(e);
					// This range picks failures after the forecast but before the index completed.
					// For example, an index or statistics call that throws at 0.75 gives a partial
					// reply, while a failure at 0 or 0.25 gives NETINVISITABLE.
					if(loadedPercentage_diy>=0.75f && loadedPercentage_diy<1f){
						if(mSender!=null){
							mSender.sendMessage(IMessageSender.QUERY_DIY_WITHOUT_LIFEINFO,liveWInfo_diy,wForecastData_diy,null,parCityCode);
						}
					}else{
						if(mSender!=null){
							mSender.sendMessage(IMessageSender.NETINVISITABLE);
						}
					}
				}
				break;
				
			case IMessageSender.QUERY_HINT:
				String blur = (String) msg.obj;
				CityDBHelper hintDB = CityDBHelper.getInstance();
				List<City> hintCities = hintDB.queryCityBlur(blur,mContext);
				if(mSender!=null){
					mSender.sendMessage(EditActivity.TYPE_HINT, hintCities);
				}
				break;
			case IMessageSender.QUERY_LIFE_INFO_ONLY:
				// A reply is sent on both paths, so the receiver always gets the city code; a null
				// index marks the failure.
				String cityCodeTemp = msg.obj.toString();
				WIndex wIndexData_life;
				try {
					wIndexData_life = new WIndex().getWIndexData(mContext,cityCodeTemp,DateUtil.getStandDateTime(mContext));
					if(mSender!=null){
						mSender.sendMessage(IMessageSender.QUERY_LIFE_INFO_ONLY, wIndexData_life,cityCodeTemp);
					}
				} catch (Exception e) {
					if(mSender!=null){
						mSender.sendMessage(IMessageSender.QUERY_LIFE_INFO_ONLY,null,cityCodeTemp);
					}
				}
				break;
			case IMessageSender.QUERY_WARN:
				List<Weather> cityWarnList;
				try {
					cityWarnList = new WeatherWarn().getPredictInfo(mContext);
					if(mSender!=null){
						mSender.sendMessage(IMessageSender.QUERY_WARN, cityWarnList);
					}
				} catch (Exception e1) {
					LogUtil.showError(e1);
				}
				break;
			case IMessageSender.QUERY_CITIES_WEATHERINFO:
				WForecast wForecastData_map;
				String cityCode_map = (String) msg.obj;
				// A null or empty code ends the case with no request and no reply.
				if(cityCode_map==null || cityCode_map.length()==0){
					break;
				}
				try {
					LogUtil.showLog("receive mapcityview request for citycode "+cityCode_map);
					wForecastData_map = new WForecast().getWForecastData(mContext,cityCode_map,DateUtil.getStandDateTime(mContext));
					if(mSender!=null){
						mSender.sendMessage(0, wForecastData_map);
					}
				} catch (RequestDataFailException e) {
					LogUtil.showError(e);
				} catch (NetWorkInvilableException e) {
					LogUtil.showError(e);
				}
				break;
			case IMessageSender.MSG_TIME_SYNC:
				// The reply is sent either way, and it carries -1 when getTimeDeta threw.
				long detaTime = -1;
				try {
					detaTime = new TimerAdjust().getTimeDeta(mContext);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(mSender!=null){
					mSender.sendMessage(IMessageSender.MSG_TIME_SYNC, detaTime);
				}
				break;
			case IMessageSender.LOADING_BIGIMG:
				
				int imgResId = -1;
				// arg1 carries a drawable id, which is mapped to the raw resource for the same
				// image; for example, R.drawable.start_bg maps to R.raw.start, and an unmatched id
				// leaves -1.
				switch(msg.arg1){
				case  R.drawable.cloudy:
					imgResId = R.raw.cloudy;
					break;
				case  R.drawable.edit_bg:
					imgResId = R.raw.edit_bg;
					break;
				case  R.drawable.fine:
					imgResId = R.raw.fine;
					break;
				case  R.drawable.fog:
					imgResId = R.raw.fog;
					break;
				case  R.drawable.rain:
					imgResId = R.raw.rain;
					break;
				case  R.drawable.sand:
					imgResId = R.raw.sand;
					break;
				case  R.drawable.snow:
					imgResId = R.raw.snow;
					break;
				case  R.drawable.start_bg:
					imgResId = R.raw.start;
					break;
				default:
					break;
				}
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// RGB_565 uses 2 bytes per pixel with no alpha channel, half the memory of
				// ARGB_8888 for these large background images.
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				InputStream inputStream = mContext.getResources().openRawResource(imgResId);
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, opt);
				// A failure to close the stream is only logged, and the decoded bitmap is still
				// sent.
				try {
					inputStream.close();
				} catch (IOException e) {
					LogUtil.showError(e);
				}
				LogUtil.showLog("decode bitmap == "+bitmap);
				if(mSender!=null){
					mSender.sendMessage(IMessageSender.LOADING_BIGIMG, bitmap);
				}
				break;
			default:break;
			}
			
		}
		
	}
	
}
