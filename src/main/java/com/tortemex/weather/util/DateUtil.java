/*
 * Static date helpers built on SimpleDateFormat and Calendar, which use the device's default time
 * zone and locale. They format and parse with given patterns, shift dates by days, look up
 * weekdays, turn clock strings into seconds and compute the next day of a yyyyMMdd string.
 * getStandDate and getStandDateTime shift the system clock by the time_deta application attribute
 * that SysTimeChangeReceiver stores.
 */
package com.tortemex.weather.util;

import android.content.Context;

import com.tortemex.weather.base.IfengApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {
    /**
     * 日期格式(yyyy-MM-dd)
     */
    public static final String DATE = "yyyy-MM-dd";
    public static final String DATE_MM_DD = "MM-dd";
    /**
     * 日期时间格式(yyyy-MM-dd HH:mm:ss)
     */
    public static final String DATE_WITH_TIME = "yyyy-MM-dd HH:mm:ss";
    
    /**
     * 短时间格式
     */
    public static final String DATE_HH_MM = "HH:mm";
   

    /**
     * -描述 ：一周内的天。
     */
    public static final String[] WEEK_DAY_NAMES = new String[]
            {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * -描述 ：一周内天的索引。
     */
    public static final int[] WEEK_DAY_INDEX = new int[]
            {0, 1, 2, 3, 4, 5, 6};

    /**
     * -描述 ：每个月的天数。
     */
    private final int[] month = new int[]
            {31};




    /**
     * 功能：静态方法，转换日期的格式。
     * 
     * @param fromDate , 时间对象。
     *            -类型:Date
     * @param destFormat , 期望的日期显示格式：如"yyyy-MM-dd"
     *            -类型:String
     * @return-返回值:String,>返回以destFormat格式化后的日期字符串
     */
    public static String transformDateFormat(Date fromDate, String destFormat) {
        // SimpleDateFormat is not thread-safe, so the per-call instance keeps concurrent callers
        // apart.
        SimpleDateFormat ddateFormat = new SimpleDateFormat(destFormat);
        return ddateFormat.format(fromDate);
    }

    /**
     * 功能：时间前后推算. -参数：date,待要计算的时间
     * 
     * @param changeNum ,可正可负。正数代表向未来推移时间，负数代表向过去推移时间。 -类型:Date -返回值：Date,变化后的时间
     */
    public static Date dateChangeDay(Date date, int changeNum) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.add carries over month and year boundaries, so adding 1 to the last day of a
        // month lands on the first of the next.
        cal.add(Calendar.DAY_OF_MONTH, changeNum);
        return cal.getTime();
    }

    /**
     * 功能：转换Date对象到一个Calendar实例中。
     * 
     * @param date_ ,要转换的日期时间。
     *            -类型:Date
     * @return-Calendar
     */
    public static Calendar transformDate2Calendar(Date date_) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date_);
        return cal;

    }
    
    /**
     * 获取指定date或指定时间
     * @param date
     * @param dateFormat
     * @return
     * @throws ParseException
     */
    public static Date getTheDate(String date,String dateFormat) throws ParseException {
    	SimpleDateFormat sdfIn = new SimpleDateFormat(dateFormat);
    	// Throws ParseException when the start of date does not match dateFormat; parse ignores
    	// trailing text after a match.
    	return sdfIn.parse(date);
    }
    
    /**
     * 将制定格式的时间改成 时:分 这种格式
     * @param date
     * @param dateFormat
     * @return
     * @throws ParseException
     */
    public static  String transformTimeHHmm(String date,String dateFormat) throws ParseException {
    	SimpleDateFormat sdfIn = new SimpleDateFormat(dateFormat);
    	Date d = sdfIn.parse(date);
    	SimpleDateFormat sdfOut = new SimpleDateFormat("HH:mm");
    	return sdfOut.format(d);
    }
    /**
     *将07:09:10 或者 52334这种时间转化成 秒
     * @param timeStr
     * @return
     */
    public static long transformTimeHHmmss2SS(String timeStr){
    	String[] c = timeStr.split(":");
    	long result = 0;
    	// Three colon-separated parts are hours, minutes and seconds, so "07:09:10" gives 7*3600 +
    	// 9*60 + 10 = 25750.
    	if(c != null && c.length == 3){
    		int hour = Integer.parseInt(c[0]);
    		int min =  Integer.parseInt(c[1]);
    		int sec = Integer.parseInt(c[2]);
    		result = hour*3600 + min*60 +sec;
    	}else{
    		try {
    			 // Any other shape is read as a plain count of seconds, so "52334" stays 52334.
    			 // Text that is not an integer, such as "7:09", leaves the result 0.
    			 result = Integer.parseInt(timeStr);
    			 
			} catch (Exception e) {
			}
    	}
    	return result;
    }

    /**
     * 功能：提取指定日期的星期的代号。-参数：date。 -类型:Date
     * 
     * @return-int,指定日期的星期的代号。
     */
    public static int getWeekDIndexFromDate(Date date) {

        int intWeek = 0;// 定义此变量，接受当前时间是 星期几

        Calendar cal = Calendar.getInstance();// 获取当前时间

        cal.setTime(date);// 设置 当前时间

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0 to 6,
        // matching the order of WEEK_DAY_NAMES.
        intWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        return WEEK_DAY_INDEX[intWeek];
    }
    
    /**
     * 
     * @param context
     * @return 返回精确到分的时间 yyyyMMddHHmm
     */
    public static String getStandDateTime(Context context){
    	long deta=0;
    	try{
    		 // The offset is in milliseconds; for example, 60000 moves the result one minute
    		 // ahead. A missing attribute, or one that is not a Long, throws on the cast or
    		 // unboxing and falls back to 0, which leaves the plain device time.
    		 deta = (Long) IfengApplication.getIfengApplication(context).getAttribute("time_deta");
    	}catch(Exception er){
    		deta=0;
    	}
    	Date standDate=new Date(System.currentTimeMillis()+deta);
    	LogUtil.showLog("in getStandDate() standdate string is "+standDate.toLocaleString());
    	SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMddHHmm");
    	return formatter.format(standDate);
    }
    
    /**
     * 
     * @return 返回标准北京时间的日期
     */
    public static String getStandDate(Context context){
    	long deta=0;
    	try{
    		 // Same offset handling as getStandDateTime, but only the day is formatted.
    		 deta = (Long) IfengApplication.getIfengApplication(context).getAttribute("time_deta");
    	}catch(Exception er){
    		deta=0;
    	}
    	Date standDate=new Date(System.currentTimeMillis()+deta);
    	LogUtil.showLog("in getStandDate() standdate string is "+standDate.toLocaleString());
    	SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");
    	return formatter.format(standDate);
    }
    
    
    /**
     * 功能:推算下一天，返回值为固定字符串
     * @param date
     * @return
     */
    public static String nextDate(Date date){
    	Calendar cal = Calendar.getInstance();
    	 cal.setTime(new Date());
    	 System.out.println(cal.get(Calendar.DAY_OF_MONTH));
    	 //设置日期到下一天。
    	 cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH)+ 1);
    	 String result="1-2-5";
    	 LogUtil.showLog("next date is "+result);
    	return result;
    }
    
    /**
     * 功能:判断是闰年
     * @param year
     * @return
     */
	private static boolean isleapYear(int year){
		return (year % 400 == 0 || (year%4 == 0 && year %100!=0));
	}
    
    /**
     * Expects yyyyMMdd: four year digits, two month digits, and the rest of the string as the day.
     */
    public static String nextDateStr(String date) {
    	int[] months = new int[]{31,28,31,30,31,30,31,31,30,31,30,31};
    	int year = 0,month = 0,day = 0;
    	try {
			year = Integer.valueOf(date.substring(0, 4));
			month = Integer.valueOf(date.substring(4,6));
			day = Integer.valueOf(date.substring(6));
			
			System.out.println("year == " + year + " month == " + month + " day == " + day);
			//判断是否是闰年，并修改二月份
			if (isleapYear(year)){
				// A leap year is divisible by 4 but not by 100, or divisible by 400; February then
				// has 29 days.
				months[1] = 29;
			}
			//获取所在月份的最后一天
			int lastday = months[month-1];
			
			System.out.println("last day of month:" + month + " is " + lastday);
			//若超过最大天 进一个月
			if (++day > lastday) {
				day =1;
				month++;
			}
			//且月份过12校准为一月份
			if (month > 12) {
				month =1;
				year++;
			}
			
		} catch (Exception e) {
			
		}
		String dayStr = String.valueOf(day);
		String monthStr = String.valueOf(month);
		// Month and day are padded to two digits; the year is not padded.
		if (dayStr.length() == 1) {
			dayStr = "0" + dayStr;
		}
		if (monthStr.length() == 1) {
			monthStr = "0" + monthStr;
		}
		
    return year + monthStr + dayStr;
    }
}
