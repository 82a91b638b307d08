/*
 * Reacts to a system time change broadcast by asking DataAnalyseCenter for a time offset. The
 * result comes back through sendMessage, which stores it as the app attribute time_deta. DateUtil
 * adds that attribute to the system clock when it builds standard dates.
 */
package com.tortemex.weather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.tortemex.weather.base.DataAnalyseCenter;
import com.tortemex.weather.base.IMessageSender;
import com.tortemex.weather.base.IfengApplication;
import com.tortemex.weather.util.LogUtil;

import java.util.Date;

public class SysTimeChangeReceiver extends BroadcastReceiver implements IMessageSender{
	private final String TAG=this.getClass().getSimpleName();
	@Override
	 public void onReceive(Context context, Intent intent) {
		// The context is kept because the later callback to sendMessage needs it to reach the
		// application object.
		ctx=context;
       LogUtil.showLog(TAG, "receive time chagne msg and current time is "+new Date(System.currentTimeMillis()).toLocaleString());
       //计算当前系统时间，进行记录
       DataAnalyseCenter handler=new DataAnalyseCenter(this, context);
       Message msg=handler.obtainMessage();
       // sendMessage handles only MSG_TIME_SYNC; any other code is ignored there.
       msg.what=MSG_TIME_SYNC;
       handler.sendMessage(msg);
       
}
	
	private Context ctx;
	@Override
	public void sendMessage(int what, Object... objs) {
		if(what==MSG_TIME_SYNC)
		{
			//更新应用属性中的time_deta
			long timeDeta=(Long)objs[0];
			LogUtil.showLog(TAG, "in sendMessage() timeDeta value is "+timeDeta);
			IfengApplication app=IfengApplication.getIfengApplication(ctx);
			// objs[0] must be a Long offset in milliseconds, since DateUtil adds it to
			// System.currentTimeMillis; DateUtil treats a missing value as zero.
			app.setAttribute("time_deta", timeDeta);
		}
	}
	@Override
	public UIHandler getUIHandler() {
		
		return null;
	}
}
