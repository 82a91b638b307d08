package com.tortemex.weather.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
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

import org.apache.log4j.Logger;

/**
 * Every instance runs on one shared background looper, so requests are handled one at a time off
 * the main thread. Results go back only through the IMessageSender.
 */
public class MessageHandler extends Handler {
	private final String TAG = getClass().getSimpleName();
	private static final Logger logger = Logger
			.getLogger(MessageHandler.class);
	private IMessageSender mSender;
	private Context mContext;
	private static HandlerThread handlerThread = new HandlerThread(
			"MessageHandler");
	static {
		// SELF must be built after this start(), because getLooper() returns null for a thread
		// that has not been started, and the Handler constructor would then fail.
		handlerThread.start();
	}
	private static final  MessageHandler SELF = new MessageHandler();
	private static  Object lock = new Object();
	
	public static final MessageHandler getInstance(){
		synchronized (lock) {
			return SELF;	
		}
		
	}

	private MessageHandler() {
		super(handlerThread.getLooper());
	}
	
	/**
	 * Instances built here still share the one looper thread, so their messages queue behind those
	 * of SELF.
	 */
	public MessageHandler(IMessageSender sender,Context context) {
		
		super(handlerThread.getLooper());
		this.mSender = sender;
		this.mContext =context;
		
		
	}
	public  void setSender(IMessageSender sender){
		this.mSender = sender;
	}
	public  void setContext(Context context){
		this.mContext = context;
	}
	@Override
	public void handleMessage(Message msg) {
		// A message that arrives before both the sender and the context are set is dropped
		// silently and not kept for later.
		if(mContext ==null ||mSender==null)
			return;
		LogUtil.showLog(TAG, "in handleMessage msg what == "+msg.what);
		logger.debug("in handlemessage msg what == " + msg.what);
		WLive wLive = null;
		WForecast wForecast = null;
		WIndex wIndex = null;
		switch (msg.what) {
		case IMessageSender.QUERY_WARN:
			try {
				
				List<Weather> cityWarnList = new WeatherWarn().getPredictInfo(mContext);
				
				if(mSender!=null){
					mSender.sendMessage(IMessageSender.QUERY_WARN, cityWarnList);
				}
				
			} catch (Exception e) {
				LogUtil.showError(e);
			}
			break;
		case IMessageSender.QUERY_HINT:
			String blurInfo = (String)msg.obj;
			CityDBHelper pickDBHelper = CityDBHelper.getInstance();
			List<City> listOfPicked = pickDBHelper.queryCityBlur(blurInfo, mContext);
			if(mSender!=null){
				mSender.sendMessage(EditActivity.TYPE_HINT, listOfPicked);
			}
			break;
		case IMessageSender.QUERY_ALLCITIES:
			LogUtil.showLog("receive query all cities msg");
			CityDBHelper dbHelper = CityDBHelper.getInstance();
			Map<String,List<City>> listOfAllCities = new HashMap<String, List<City>>();
			for(char c = 'a';c<= 'z';c++){
				List<City> listOfCities = dbHelper.queryCityByPYHead(String.valueOf(c), mContext);
				listOfAllCities.put(String.valueOf(c), listOfCities);
			}
			LogUtil.showLog("query all city over!");
			if(mSender!=null){
				mSender.sendMessage(EditActivity.TYPE_ALLCITY, listOfAllCities);
			}
			
			break;
		case IMessageSender.QUERY_DEFAULT:
			SQLiteDatabase cityDB = null;
			Cursor cursor = null;
			// This value stays in the QUERY_DEFAULT_WITHOUT_LIFEINFO reply if the failure comes
			// before the cursor lookup assigns a code.
			String cityCode = "101010100";
			// percent records how far the chain got: 0 before the forecast list, 0.33 after it,
			// 0.67 after live and forecast data, and 1.0 after index data. The failure messages
			// carry this value.
			float percent = 0;
			try {
				//实现数据库初始化 
			
				CityDBHelper.initCityDB(mContext);
				cityDB = CityDatabase.getDB(mContext);
				logger.debug("in handleMessage() begin to request predictInfo");
			   String str_dateTime = DateUtil.getStandDateTime(mContext);
				List<Weather> listOfForecastDef = new WeatherJson()
						.getPredictInfo(mContext);
				if(listOfForecastDef==null){//居住地请求不成功
					if(mSender!=null){
						mSender.sendMessage(IMessageSender.DATA_LOAD_FAIL);
					}
					return ;
				}
				percent = 0.33f;
				// Only the first list entry is used. An empty list throws here and ends up in the
				// generic catch with a NETINVISITABLE reply.
				String cityName = listOfForecastDef.get(0).getmCityName();

				cursor = cityDB.query("cities",
						new String[] { "city_code" },
						"city_name" + "=?",
						new String[] { listOfForecastDef.get(0).getmCityName() },
						null, null, null);
				// A name missing from the cities table ends the request with CITYDBINITFAILED, the
				// same code used for a city database init failure.
				if (cursor == null || cursor.getCount() == 0) {
					if(mSender!=null){
						mSender.sendMessage(IMessageSender.CITYDBINITFAILED);
					}
					return;
				}
				cursor.moveToFirst();
				cityCode = cursor
						.getString(cursor.getColumnIndex("city_code"));
				
				LogUtil.showLog("in handleMsg begin to query present weather info with cityCode "+cityCode);
				logger.debug("in handleMsg begin to query present weather info with cityCode "+cityCode);
				wLive = new WLive().getLiveWInfo(mContext, cityCode, str_dateTime);
				wForecast = new WForecast().getWForecastData(mContext, cityCode,str_dateTime);
				if (wLive == null || wForecast == null) {
					if(mSender!=null){
						mSender.sendMessage(IMessageSender.DATA_LOAD_FAIL);
					}
					return;
				}
				percent = 0.67f;
				// This flag is set true here and false in the QUERY_DIY branch, so it tracks which
				// of the two requests supplied the current city.
				SharedPreferences mPreferences = mContext.getSharedPreferences(
						"ifeng_weather_perfrences", Context.MODE_PRIVATE);
				//重新将默认城市的状态置为可用状态
				mPreferences.edit().putBoolean("isuseingdefault", true)
						.commit();
				
				//在第一次启动界面时,将获取到的位置信息 作为第一次启动时的居住地。
				//可用于统计居住地的使用状态
				mPreferences = mContext.getSharedPreferences("ifeng_weather_perfrences", Context.MODE_PRIVATE);
				// Only the first successful run records city_original. Later runs leave it alone,
				// so QUERY_DIY always compares against that first name.
				boolean isFirstStart = mPreferences.getBoolean("is_app_first_start", true);
				if(isFirstStart){
					mPreferences.edit().putBoolean("is_app_first_start", false).commit();
					mPreferences.edit().putString("city_original", cityName).commit();
				}
				LogUtil.showLog("in handleMsg begin to query life info with cityCode "+cityCode);
				logger.debug("in handleMsg begin to query life info with cityCode "+cityCode);
				wIndex = new WIndex().getWIndexData(mContext, cityCode, str_dateTime);
				percent = 1.0f;
				if(mSender!=null){
					mSender.sendMessage(IMessageSender.QUERY_DEFAULT, wLive,wForecast,wIndex);
				}
			} catch (CityDBinitException e) {
				LogUtil.showError(e);
				if(mSender!=null){
					mSender.sendMessage(IMessageSender.CITYDBINITFAILED,percent);
				}
			} catch (Exception e) {
				LogUtil.showError(e);
				// If live and forecast data are both present, the failure came later. A partial
				// QUERY_DEFAULT_WITHOUT_LIFEINFO reply goes out with a null index instead of an
				// error.
				if (wLive != null && wForecast != null && mSender != null) {
					mSender.sendMessage(IMessageSender.QUERY_DEFAULT_WITHOUT_LIFEINFO, wLive,wForecast,null,cityCode,percent);
				} else {
					logger.debug(e.getMessage());
					if(mSender!=null){
						mSender.sendMessage(IMessageSender.NETINVISITABLE,percent,e.getMessage());
					}
				}
			} finally {
				// These closes run on every path, including the early returns above.
				if (cursor != null) {
					cursor.close();
				}
				if (cityDB != null) {
					cityDB.close();
				}
			}

			
			break;
		case IMessageSender.MSG_TIME_SYNC:
			// When the request throws, -1 is sent, so the receiver still gets a MSG_TIME_SYNC
			// reply.
			long deta =-1;
			try {
				deta = new TimerAdjust().getTimeDeta(mContext);
			} catch (Exception e1) {
			
				e1.printStackTrace();
			}
			if(mSender!=null){
				mSender.sendMessage(IMessageSender.MSG_TIME_SYNC,deta);
			}
			break;
		case IMessageSender.QUERY_DIY:
		
			 // These variables are shared with the QUERY_DEFAULT case through the switch scope, so
			 // both are reset here.
			 cityCode= (String) msg.obj;
			 percent = 0;
		
			 try {
				wLive = new WLive().getLiveWInfo(mContext, cityCode, DateUtil.getStandDateTime(mContext));
			 	percent = 0.25f;
			 wForecast = new WForecast().getWForecastData(mContext, cityCode, DateUtil.getStandDateTime(mContext));
			 	percent = 0.75f;
			
			 SharedPreferences mPreferences = mContext.getSharedPreferences("ifeng_weather_perfrences", Context.MODE_PRIVATE);
				mPreferences.edit().putBoolean("isuseingdefault", false).commit();
				mPreferences.edit().putString("city_code", cityCode).commit();
				// city_edited defaults to true. The first switch to a name that differs from
				// city_original sends one statistics record and clears the flag, and later
				// switches send none.
				if(mPreferences.getBoolean("city_edited", true)){
					String city_original = mPreferences.getString("city_original", "");
					String city_modified = wForecast.getCityName();
					if(!city_original.equals(city_modified)){
						String[] datas = {city_original,city_modified};
						FRecord fRecord = new FRecord(datas);
						StatisticSession.appendRecord(mContext, fRecord);
						StatisticSession statCollector = new StatisticSession();
						statCollector.sendStatisticSession(mContext);
						
						mPreferences.edit().putBoolean("city_edited", false).commit();
					}
				} 
				wIndex = new WIndex().getWIndexData(mContext, cityCode, DateUtil.getStandDateTime(mContext));
				percent = 1.0f;
				if(mSender!=null){
					mSender.sendMessage(IMessageSender.QUERY_DIY, wLive,wForecast,wIndex,cityCode);
				}
			} catch (Exception e) {
				LogUtil.showError(e);
				// A percent of at least 0.75 but below 1 means live and forecast data succeeded.
				// QUERY_DIY_WITHOUT_LIFEINFO then carries them with a null index, and any earlier
				// failure sends only NETINVISITABLE.
				if (percent>=0.75f&&percent<1f) {
					if(mSender!=null){
						mSender.sendMessage(IMessageSender.QUERY_DIY_WITHOUT_LIFEINFO, wLive,wForecast,null,cityCode);
					}
				} else {
					if(mSender!=null){
						mSender.sendMessage(IMessageSender.NETINVISITABLE);
					}
				}
			}
			 
			 break;
		case IMessageSender.QUERY_LIFE_INFO_ONLY:
			String lifeCityCode = msg.obj.toString();
			
		    try {
				wIndex = new WIndex().getWIndexData(mContext, lifeCityCode, DateUtil.getStandDateTime(mContext));
				if(mSender!=null){
					mSender.sendMessage(IMessageSender.QUERY_LIFE_INFO_ONLY, wIndex,lifeCityCode);
				}
			} catch (Exception e2) {
				
				// A failure still replies with the same code and a null index, so the caller
				// always hears back for lifeCityCode.
				if(mSender!=null){
					mSender.sendMessage(IMessageSender.QUERY_LIFE_INFO_ONLY, null,lifeCityCode);
				}
			}
			 
			 break;
		case IMessageSender.QUERY_CITIES_WEATHERINFO:
			String mapCityCode = (String) msg.obj;
			// A null or empty code is dropped with no reply.
			if (mapCityCode == null || mapCityCode.length() == 0) {
				return;
			}
			try {
				LogUtil.showLog("receive mapcityview request for citycode "
						+ mapCityCode);
				wForecast =  new WForecast().getWForecastData(mContext, mapCityCode, DateUtil.getStandDateTime(mContext));// 获取数据
				if(mSender!=null){
					mSender.sendMessage(0, wForecast);
				}
			} catch (RequestDataFailException e) {
				LogUtil.showError(e);
			} catch (NetWorkInvilableException e) {
				LogUtil.showError(e);
			}

			break;
			
		case IMessageSender.LOADING_BIGIMG:
			Bitmap image;

			// arg1 selects a raw resource by drawable id. An unlisted id leaves -1, and
			// openRawResource then throws.
			int rawResId = -1;
			switch (msg.arg1) {
			case R.drawable.start_bg:
				rawResId = R.raw.start;
				break;
		
			case R.drawable.fine:
				rawResId = R.raw.fine;
				break;
			
			case R.drawable.cloudy:
				rawResId = R.raw.cloudy;
				break;
			case R.drawable.snow:
				rawResId = R.raw.snow;
				break;
			case R.drawable.rain:
				rawResId = R.raw.rain;
				break;
			case R.drawable.sand:
				rawResId = R.raw.sand;
				break;
			case R.drawable.fog:
				rawResId = R.raw.fog;
				break;
			case R.drawable.edit_bg:
				rawResId = R.raw.edit_bg;
				break;
			}
			BitmapFactory.Options opt = new BitmapFactory.Options();
			
			// RGB_565 uses two bytes per pixel and no alpha channel
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			
			// 获取资源图片
			InputStream is = mContext.getResources().openRawResource(rawResId);
			image = BitmapFactory.decodeStream(is, null, opt);
			try {
				is.close();
			} catch (IOException e) {
				LogUtil.showError(e);
			}
			LogUtil.showLog("decode bitmap == "+image);
			if(mSender!=null){
				mSender.sendMessage(IMessageSender.LOADING_BIGIMG, image);
			}
			break;
		}
	}
}
