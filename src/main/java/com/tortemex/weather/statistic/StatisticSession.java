/*
 * Keeps pending statistic records as one string under the key session in the private preferences
 * file mSharedPreferences, and uploads it in the background. The string starts with the user key
 * as session id, and each appended record adds "@" plus the record's toString. A send reads the
 * whole string and passes it as the encoded session query parameter. On success it removes only
 * the part that was sent, so records appended while the request ran are kept for the next send.
 */
package com.tortemex.weather.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.tortemex.weather.exception.NetWorkInvilableException;
import com.tortemex.weather.exception.RequestDataFailException;
import com.tortemex.weather.http.MyHttpClient;
import com.tortemex.weather.http.PostParameter;
import com.tortemex.weather.net.NetAttribute;
import com.tortemex.weather.util.LogUtil;
import com.tortemex.weather.util.PhoneConfig;

import java.util.ArrayList;
import java.util.List;

public class StatisticSession{
	
	private final static String SESSION = "session";
	private final static String SEPARATOR= "@";
	
	public static void appendRecord(Context ctx, Record record){

		SharedPreferences sp =  ctx.getSharedPreferences("mSharedPreferences", Context.MODE_PRIVATE);
		// When nothing is stored yet, the user key is the starting value, so the first append
		// yields userkey@record.
		String oldSession = sp.getString(SESSION, getSessionId());
		String session = oldSession + SEPARATOR + record.toString();
		LogUtil.showLog(session);
		// commit writes synchronously, so the new string is stored before the method returns.
		sp.edit().putString(SESSION, session).commit();
	}

	/**
	 * 获取本地保存的统计session
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getStatisticSession(Context ctx) {
		SharedPreferences sp =  ctx.getSharedPreferences("mSharedPreferences", Context.MODE_PRIVATE);

		return sp.getString(SESSION, getSessionId());
	}
	
	/**
	 * 清除本地统计数据
	 * 
	 * @param ctx
	 */
	public static void clearStatisticSession(Context ctx){
		SharedPreferences sp =  ctx.getSharedPreferences("mSharedPreferences", Context.MODE_PRIVATE);
		sp.edit().remove(SESSION).commit();
	}
	
	private static String getOtherParamsString(Context context) {
		NetAttribute netAttribute = new NetAttribute(context);
		return PhoneConfig.getPhoneConfigCombineString(netAttribute.getNetType());
	}
	
	/**
	 * 	以用户key作为sessionid
	 * @return
	 */
	private static String getSessionId(){
		return PhoneConfig.getUserkey();
	}
	
	/**
	 * 发送统计数据
	 * 
	 * @param context
	 */
	public void sendStatisticSession(Context context) {
		String sessionUrl = "http://stats.example/stat.js?" + getOtherParamsString(context);
		new SendStatisticSessionTask(context).execute(sessionUrl);
	}
	
	/**
	 * 退出应用时候发送的统计数据
	 * 
	 * @param context
	 */
	public void sendQuitAppSession(Context context) {
		String sessionUrl = "http://stats.example/stat.js?" + getOtherParamsString(context);
		new SendStatisticSessionTask(context).execute(sessionUrl);
	}
	/**提交统计
	 *
	 */
	private class SendStatisticSessionTask extends AsyncTask<String, Integer, Boolean> {
		private Context context;
		private String sentSession;
		MyHttpClient httpClient;
		public SendStatisticSessionTask(Context context) {
			this.context = context;
			this.httpClient=new MyHttpClient(new NetAttribute(context));
		}

		@Override
		protected Boolean doInBackground(String... params) {
			List<PostParameter> sessionParams = new ArrayList<PostParameter>();
			
			sentSession = StatisticSession.getStatisticSession(context);
			sessionParams.add(new PostParameter("session",sentSession));
			
			// The whole stored session is encoded and added to the query string after the phone
			// and network parameters.
			String sessionUrl = params[0] + "&"+PostParameter.encodeParameters(sessionParams.toArray(new PostParameter[]{}));
			LogUtil.showLog("SessionUrl=" + sessionUrl);
			LogUtil.showLog("sessionUrlLength=" + sessionUrl.length());
			Boolean isSuccess = false;
			try {
				// Success only means a non-null response; either declared failure yields false and
				// leaves the stored data in place for a later send.
				isSuccess = httpClient.getResponse(sessionUrl) != null;
			} catch (RequestDataFailException e) {
				isSuccess=false;
			} catch (NetWorkInvilableException e) {
				isSuccess=false;
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// 发送成功后清除已发送的本地统计数据，发送期间追加的记录留到下次
			if (result) {
				SharedPreferences sp = context.getSharedPreferences("mSharedPreferences", Context.MODE_PRIVATE);
				// Example: if "K@r1" was sent and "K@r1@r2" is now stored, the result is "K@r2",
				// the user key plus the records added during the send. A stored string that no
				// longer starts with the sent one is left untouched.
				String session = sp.getString(SESSION, sentSession);
				if (session.equals(sentSession)) {
					clearStatisticSession(context);
				} else if (session.startsWith(sentSession)) {
					sp.edit().putString(SESSION, getSessionId() + session.substring(sentSession.length())).commit();
				}
			}
			LogUtil.showLog("sendStatistic sucess "+result);
		}
	}
}
