/*
 * Maps weather description strings, life-index strings and warning type/level pairs to drawable or
 * string resource ids by comparing the input with localized strings fetched from the Context on
 * every call. Most matchers test their conditions in a fixed priority order, so a text holding
 * several keywords lands in the first branch that fits. When getBackgroundPic, getScenePic or
 * clothingValue gets empty or unmatched input, it reports that input through
 * sendWeatherInfoUnkonwnStatistic before returning a default id. getScenePic picks day or night
 * pictures through isDay, which reads a clock offset from the application object. The temperature
 * helpers only format text.
 */
package com.tortemex.weather.util;

import android.content.Context;
import android.util.Log;

import com.tortemex.weather.R;
import com.tortemex.weather.base.IfengApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Holds only static methods and no fields, so no state is kept between calls.
 */
public class MatchingUtil {
	/**
	 * @param info
	 * @param context
	 *            为程序的上下文
	 * @return 返回天气对应的背景图片资源
	 */
	public static int getBackgroundPic(String info, Context context) {
		int backgroundPic;
		// start_bg is the result whenever no rule below matches, including null or empty input.
		backgroundPic = R.drawable.start_bg;
		if (info != null && info.length() != 0) {
			// A text that is exactly qing, or contains qing without yu or xue, gets fine; a text
			// holding both qing and yu skips this and falls through to rain.
			if (info.equals(context.getString(R.string.qing))
					|| (info.contains(context.getString(R.string.qing))
							&& (!info.contains(context.getString(R.string.yu)) && !info
									.contains(context.getString(R.string.xue)))))
				backgroundPic = R.drawable.fine;
			else {
				// Any yu wins over the cloud, fog and snow tests that follow, so a text with both
				// yu and xue gets rain.
				if (info.contains(context.getString(R.string.yu)))
					backgroundPic = R.drawable.rain;
				else {
					// lei_scene is a substring test here, so any text containing it and no yu gets
					// cloudy.
					if (info.contains(context.getString(R.string.yin))
							|| info.contains(context.getString(R.string.duoyun))
							|| info.contains(context
									.getString(R.string.lei_scene)))
						backgroundPic = R.drawable.cloudy;
					else {
						if (info.contains(context.getString(R.string.wumai))
								|| info.contains(context.getString(R.string.wu))
								|| info.contains(context
										.getString(R.string.mai)))
							backgroundPic = R.drawable.fog;
						else {
							// xue reaches snow only when none of qing, yu, the cloud words or the
							// fog words matched first.
							if (info.contains(context.getString(R.string.xue)))
								backgroundPic = R.drawable.snow;
							else {
								if ((info.contains(context
										.getString(R.string.chen)) || info
										.contains(context
												.getString(R.string.sha)))) {
									backgroundPic = R.drawable.sand;
								} else {
									// No keyword matched: the text is reported as unknown and
									// start_bg is kept.
									sendWeatherInfoUnkonwnStatistic(info,
											context);
								}
							}
						}
					}

				}
			}
		} else{
			// Null or empty input is reported as well, so the event then carries a null or empty
			// value.
			sendWeatherInfoUnkonwnStatistic(info, context);
		}
		return backgroundPic;
	}

	/**
	 * Returns a drawable id for a weather description, with day or night variants wherever a
	 * branch calls isDay; every path assigns scene, so the initial -1 is never returned.
	 */
	public static int getScenePic(String info, Context context) {

		Log.i("BRIBERIO", "in getScenePic() info == " + info);

		int scene = -1;
		// Empty input returns early with weather_info_unknown after being reported.
		if (info == null || info.length() == 0) {
			sendWeatherInfoUnkonwnStatistic(info, context);
			scene = R.drawable.weather_info_unknown;
			return scene;
		}

		// Texts containing qing_scene but no xue are handled here; the xue exclusion sends any
		// text with xue on to the later tests.
		if (info.contains(context.getString(R.string.qing_scene))
				&& (!info.contains(context.getString(R.string.xue)))) {
			// Only the exact qing_scene text takes this shortcut to bqing by day or yqing by
			// night.
			if (context.getString(R.string.qing_scene).equals(info)) {
				if (isDay(context)) {
					scene = R.drawable.bqing;
				} else {
					scene = R.drawable.yqing;
				}
			} else {
				if (info.contains(context.getString(R.string.yin_scene))) {
					// When both qing_scene and yin_scene occur, the one found later decides: for
					// yin_scene followed by qing_scene the qing index is larger and the qing
					// picture is used, otherwise yin.
					if (info.indexOf(context.getString(R.string.qing_scene)) > info
							.indexOf(context.getString(R.string.yin_scene)))
						if (isDay(context))
							scene = R.drawable.bqing;
						else
							scene = R.drawable.yqing;
					else
						scene = R.drawable.yin;
				} else {
					// Same later-wins rule against duoyun_scene, with duoyun or ydyun as the cloud
					// picture for day or night.
					if (info.contains(context.getString(R.string.duoyun_scene))) {
						if (info.indexOf(context.getString(R.string.qing_scene)) > info
								.indexOf(context
										.getString(R.string.duoyun_scene))) {
							if (isDay(context)) {
								scene = R.drawable.bqing;
							} else {
								scene = R.drawable.yqing;
							}

						} else {
							if (isDay(context)) {
								scene = R.drawable.duoyun;
							} else {
								scene = R.drawable.ydyun;
							}
						}

					} else {
						// qing_scene mixed with words that are neither yin_scene nor duoyun_scene
						// still shows the qing picture.
						if (isDay(context)) {
							scene = R.drawable.bqing;
						} else {
							scene = R.drawable.yqing;
						}
					}
				}
			}
		} else {
			// yin_scene counts only without yu, so a text with yin_scene and yu falls through to
			// the rain group.
			if (info.contains(context.getString(R.string.yin_scene))
					&& (!info.contains(context.getString(R.string.yu)))) {
				scene = R.drawable.yin;
			} else {
				// duoyun_scene has no yu exclusion, so a text containing both duoyun_scene and yu
				// gets a cloud picture rather than a rain one.
				if (info.contains(context.getString(R.string.duoyun_scene))) {
					if (isDay(context)) {
						scene = R.drawable.duoyun;
					} else {
						scene = R.drawable.ydyun;
					}
				} else {
					// Rain texts are matched first by exact equality against known phrases, and
					// only then by the size keywords in the final else.
					if (info.contains(context.getString(R.string.yu))) {
						if (context.getString(R.string.xiaoyu_scene).equals(
								info)) {
							scene = R.drawable.xy;

						} else if (context.getString(R.string.zhongyu_scene)
								.equals(info)
								|| context.getString(
										R.string.lianyinyu_scene)
										.equals(info)
								|| context.getString(R.string.heiyu_scene)
										.equals(info)
								|| context.getString(R.string.huangyu_scene)
										.equals(info)
								|| context.getString(R.string.meiyu_scene)
										.equals(info)
								|| context.getString(
										R.string.dixingyu_scene)
										.equals(info)) {
							scene = R.drawable.zy;

						} else if (context.getString(R.string.leizhenyu_scene)
								.equals(info)
								|| context.getString(R.string.releiyu_scene)
										.equals(info)) {
							scene = R.drawable.lzy;

						} else if (context.getString(R.string.zhenyu_scene)
								.equals(info)) {
							if (isDay(context)) {
								scene = R.drawable.zhenyu;
							} else {
								scene = R.drawable.yzhenyu;
							}

						} else if (context.getString(R.string.dayu_scene)
								.equals(info)
								|| context.getString(R.string.baoyu_scene)
										.equals(info)) {
							scene = R.drawable.dyu;

						} else if (context.getString(R.string.dongyu_scene)
								.equals(info)) {
							scene = R.drawable.dy;

						} else if (context.getString(R.string.lengyu_scene)
								.equals(info)) {
							// lengyu_scene shares the dy picture with dongyu_scene.
							scene = R.drawable.dy;

						} else if (context.getString(R.string.maomaoyu_scene)
								.equals(info)) {
							scene = R.drawable.mmyu;

						} else if (context.getString(R.string.baofengyu_scene)
								.equals(info)) {
							scene = R.drawable.dfyu;

						} else if (context.getString(
								R.string.leizhenyujiabingbao_scene).equals(info)) {
							scene = R.drawable.lzyjbb;

						} else if (context.getString(
								R.string.zhenxingyujiaxue_scene).equals(info)) {
							scene = R.drawable.zhenxyjx;

						} else if (context.getString(R.string.yujiaxue_scene)
								.equals(info)
								|| context.getString(R.string.zhenxingyujiaxue_scene)
										.equals(info)) {
							scene = R.drawable.yjx;

						} else {
							// Fallback for unlisted rain texts: xiao with zhong gives zy, zhong
							// with da gives dyu, bao gives dyu, anything else zy; the pair tests
							// come first, so a text holding xiao, zhong and bao gets zy.
							if (info.contains(context.getString(R.string.xiao))
									&& info.contains(context
											.getString(R.string.zhong)))
								scene = R.drawable.zy;
							else if (info.contains(context
									.getString(R.string.zhong))
									&& info.contains(context
											.getString(R.string.da)))
								scene = R.drawable.dyu;
							else if (info.contains(context
									.getString(R.string.bao)))
								scene = R.drawable.dyu;
							else
								scene = R.drawable.zy;
						}
					} else {
						// Hail is tested before snow, so a text containing bingbao_scene and xue
						// gets a hail picture, never a snow one.
						if (info.contains(context
								.getString(R.string.bingbao_scene))) {
							if (context.getString(R.string.bingbao_scene)
									.equals(info)) {
								scene = R.drawable.bb;
							} else if (context.getString(
									R.string.leizhenyujiabingbao_scene)
									.equals(info)) {
								scene = R.drawable.lzyjbb;
							} else {
								// Any other text containing bingbao_scene also gets bb.
								scene = R.drawable.bb;
							}
						} else {
							// Snow follows the same pattern as rain: exact phrases first, then the
							// size-keyword fallback.
							if (info.contains(context.getString(R.string.xue))) {
								if (context.getString(R.string.xiaoxue_scene)
										.equals(info)) {
									scene = R.drawable.xx;

								} else if (context.getString(
										R.string.zhongxue_scene).equals(info)) {
									scene = R.drawable.zx;

								} else if (context.getString(
										R.string.daxue_scene).equals(info)
										|| context.getString(
												R.string.leizhenxue_scene)
												.equals(info)
										|| context.getString(
												R.string.lengliujiangxue_scene)
												.equals(info)) {
									scene = R.drawable.dx;

								} else if (context.getString(
										R.string.dafengxue_scene).equals(info)) {
									scene = R.drawable.dfxue;

								} else if (context.getString(
										R.string.zhenxue_scene).equals(info)
										|| context
												.getString(
														R.string.qingkongjiangxue_scene)
												.equals(info)) {
									scene = R.drawable.zhenx;

								} else if (context.getString(
										R.string.yujiaxue_scene).equals(info)
										|| context.getString(
												R.string.zhenxingyujiaxue_scene)
												.equals(info)) {
									scene = R.drawable.yjx;

								} else {
									// Same fallback order as for rain, yielding zx, dx, dx or zx.
									if (info.contains(context
											.getString(R.string.xiao))
											&& info.contains(context
													.getString(R.string.zhong)))
										scene = R.drawable.zx;
									else if (info.contains(context
											.getString(R.string.zhong))
											&& info.contains(context
													.getString(R.string.da)))
										scene = R.drawable.dx;
									else if (info.contains(context
											.getString(R.string.bao)))
										scene = R.drawable.dx;
									else
										scene = R.drawable.zx;
								}
							} else {
								// A single wu or mai is enough to enter the fog group; only the
								// exact wumai_scene or mai text gets wm, everything else wu.
								if (info.contains(context
										.getString(R.string.wu))
										|| info.contains(context
												.getString(R.string.mai))) {
									if (context.getString(R.string.wu_scene)
											.equals(info)) {
										scene = R.drawable.wu;

									} else if (context.getString(
											R.string.wumai_scene).equals(info)
											|| context.getString(
													R.string.mai).equals(info)) {
										scene = R.drawable.wm;

									} else {
										scene = R.drawable.wu;
									}
								} else {
									if (info.contains(context
											.getString(R.string.chen))
											|| info.contains(context
													.getString(R.string.sha))) {
										// A text containing shachen always gets scb; among the
										// rest, only the exact yangchen_scene or yangsha_scene
										// texts get yc.
										if (info.contains(context
												.getString(R.string.shachen))) {
											scene = R.drawable.scb;
										} else {
											if (context.getString(
													R.string.yangchen_scene)
													.equals(info)
													|| context
															.getString(R.string.yangsha_scene)
															.equals(info)) {
												scene = R.drawable.yc;

											} else {
												scene = R.drawable.scb;
											}
										}
									} else {
										// Unlisted texts containing longjuan default to ljf.
										if (info.contains(context
												.getString(R.string.longjuan))) {
											if (context
													.getString(
															R.string.longjuanfeng_scene)
													.equals(info)) {
												scene = R.drawable.ljf;

											} else if (context
													.getString(
															R.string.shuilongjuan_scene)
													.equals(info)) {
												scene = R.drawable.sljf;
											} else {
												scene = R.drawable.ljf;
											}
										} else {
											// bingli_scene is compared by equality before the
											// lei_scene substring test, so only that exact text
											// gets bingli.
											if(context.getString(R.string.bingli_scene).equals(info)){
												scene = R.drawable.bingli;
											}else if (info.contains(context
													.getString(R.string.lei_scene))) {
												// lei_scene anywhere in the remaining texts gives
												// lb.
												scene = R.drawable.lb;

											} else if (context
													.getString(
															R.string.fengbaohaixiao_scene)
													.equals(info)
													|| context.getString(
															R.string.hanlufeng_scene)
															.equals(info)
													|| context.getString(
															R.string.jvfeng_scene)
															.equals(info)
													|| context.getString(
															R.string.lianyintian_scene)
															.equals(info)
													|| context.getString(
															R.string.yueshi_scene)
															.equals(info)
													|| context.getString(
															R.string.shire_scene)
															.equals(info)
													|| context.getString(
															R.string.fengbao_scene)
															.equals(info)
													|| context.getString(
															R.string.biao_scene)
															.equals(info)
													|| context.getString(
															R.string.bingzhen_scene)
															.equals(info)
													|| context.getString(
															R.string.xian_scene)
															.equals(info)
													|| context.getString(
															R.string.dizhen_scene)
															.equals(info)
													|| context.getString(
															R.string.ai_scene)
															.equals(info)
													|| context.getString(
															R.string.haixiao_scene)
															.equals(info)
													|| context.getString(
															R.string.taiyangfengbao_scene)
															.equals(info)
													|| context.getString(
															R.string.bao_scene)
															.equals(info)
													|| context.getString(
															R.string.lu_scene)
															.equals(info)
													|| context.getString(
															R.string.yanwu_scene)
															.equals(info)
													|| context.getString(
															R.string.ni_scene)
															.equals(info)
													|| context.getString(
															R.string.hong_scene)
															.equals(info)
													|| context.getString(
															R.string.nuanwu_scene)
															.equals(info)
													|| context.getString(
															R.string.heishuang_scene)
															.equals(info)
													|| context.getString(
															R.string.shuang_scene)
															.equals(info)
													|| context.getString(
															R.string.laoze_scene)
															.equals(info)) {
												// Each listed phrase must equal the whole text to
												// share the strange picture; a text that merely
												// contains one of them is not matched here.
												scene = R.drawable.strange;

											} else {
												// Only texts that no group matched are reported,
												// then mapped to weather_info_unknown.
												sendWeatherInfoUnkonwnStatistic(
														info, context);
												scene = R.drawable.weather_info_unknown;
											}

										}
									}
								}
							}
						}
					}
				}
			}
		}
		return scene;
	}

	/**
	 * @param type
	 *            气象预警类型
	 * @param level
	 *            气象预警等级
	 * @return 返回图片资源
	 */
	public static int getWarnPic(String type, String level, Context context) {
		// Stays -1 when the type is recognised but the level is not among that type's listed
		// levels, e.g. gaowen_warn with lan_level returns -1.
		int warn_style = -1;

		// The resource string is always the receiver of equals, so a null type or level never
		// throws; a null type ends at weather_info_unknown.
		if (context.getString(R.string.taifeng_warn).equals(type)) {
			if (context.getString(R.string.lan_level).equals(level)) {
				warn_style = R.drawable.taifeng_b;

			} else if (context.getString(R.string.yellow_level).equals(level)) {
				warn_style = R.drawable.taifeng_y;

			} else if (context.getString(R.string.orange_level).equals(level)) {
				warn_style = R.drawable.taifeng_o;

			} else if (context.getString(R.string.red_level).equals(level)) {
				warn_style = R.drawable.taifeng_r;

			}

		} else if (context.getString(R.string.baoyu_warn).equals(type)) {
			if (context.getString(R.string.yellow_level).equals(level)) {
				warn_style = R.drawable.baoyu_y;

			} else if (context.getString(R.string.orange_level).equals(level)) {
				warn_style = R.drawable.baoyu_o;

			} else if (context.getString(R.string.red_level).equals(level)) {
				warn_style = R.drawable.baoyu_r;

			} else if (context.getString(R.string.lan_level).equals(level)) {
				warn_style = R.drawable.baoyu_b;
			}

		} else if (context.getString(R.string.gaowen_warn).equals(type)) {
			if (context.getString(R.string.yellow_level).equals(level)) {
				warn_style = R.drawable.gaowen_y;

			} else if (context.getString(R.string.orange_level).equals(level)) {
				warn_style = R.drawable.gaowen_o;

			} else if (context.getString(R.string.red_level).equals(level)) {
				warn_style = R.drawable.gaowen_r;

			}

		} else if (context.getString(R.string.ganhan_warn).equals(type)) {
			if (context.getString(R.string.yellow_level).equals(level)) {
				warn_style = R.drawable.ganhan_y;

			} else if (context.getString(R.string.orange_level).equals(level)) {
				warn_style = R.drawable.ganhan_o;

			} else if (context.getString(R.string.red_level).equals(level)) {
				warn_style = R.drawable.ganhan_r;

			}

		} else if (context.getString(R.string.dawu_warn).equals(type)) {
			if (context.getString(R.string.yellow_level).equals(level)) {
				warn_style = R.drawable.dawu_y;

			} else if (context.getString(R.string.orange_level).equals(level)) {
				warn_style = R.drawable.dawu_o;

			} else if (context.getString(R.string.red_level).equals(level)) {
				warn_style = R.drawable.dawu_r;

			}

		} else if (context.getString(R.string.hanchao_warn).equals(type)) {
			if (context.getString(R.string.yellow_level).equals(level)) {
				warn_style = R.drawable.hanchao_y;

			} else if (context.getString(R.string.orange_level).equals(level)) {
				warn_style = R.drawable.hanchao_o;

			} else if (context.getString(R.string.red_level).equals(level)) {
				warn_style = R.drawable.hanchao_r;

			}

		} else if (context.getString(R.string.leibao_warn).equals(type)
				|| context.getString(R.string.leidian_warn).equals(type)) {
			// leibao_warn and leidian_warn share the leibao pictures.
			if (context.getString(R.string.lan_level).equals(level)) {
				warn_style = R.drawable.leibao_b;

			} else if (context.getString(R.string.yellow_level).equals(level)) {
				warn_style = R.drawable.leibao_y;

			} else if (context.getString(R.string.orange_level).equals(level)) {
				warn_style = R.drawable.leibao_o;

			} else if (context.getString(R.string.red_level).equals(level)) {
				warn_style = R.drawable.leibao_r;

			}

		} else if (context.getString(R.string.dafeng_warn).equals(type)) {
			if (context.getString(R.string.lan_level).equals(level)) {
				warn_style = R.drawable.dafeng_b;

			} else if (context.getString(R.string.yellow_level).equals(level)) {
				warn_style = R.drawable.dafeng_y;

			} else if (context.getString(R.string.orange_level).equals(level)) {
				warn_style = R.drawable.dafeng_o;

			} else if (context.getString(R.string.red_level).equals(level)) {
				warn_style = R.drawable.dafeng_r;

			}

		} else if (context.getString(R.string.shachenbao_warn).equals(type)) {
			if (context.getString(R.string.yellow_level).equals(level)) {
				warn_style = R.drawable.shachenbao_y;

			} else if (context.getString(R.string.orange_level).equals(level)) {
				warn_style = R.drawable.shachenbao_o;

			} else if (context.getString(R.string.red_level).equals(level)) {
				warn_style = R.drawable.shachenbao_r;

			}

		} else if (context.getString(R.string.baoxue_warn).equals(type)) {
			if (context.getString(R.string.yellow_level).equals(level)) {
				warn_style = R.drawable.baoxue_y;

			} else if (context.getString(R.string.orange_level).equals(level)) {
				warn_style = R.drawable.baoxue_o;

			} else if (context.getString(R.string.red_level).equals(level)) {
				warn_style = R.drawable.baoxue_r;

			}

		} else if (context.getString(R.string.bingbao_warn).equals(type)
				|| context.getString(R.string.baobao_warn).equals(type)) {
			// bingbao_warn and baobao_warn share one set that covers only orange_level and
			// red_level.
			if (context.getString(R.string.orange_level).equals(level)) {
				warn_style = R.drawable.bingbao_o;

			} else if (context.getString(R.string.red_level).equals(level)) {
				warn_style = R.drawable.bingbao_r;

			}

		} else if (context.getString(R.string.bingdong_warn).equals(type)) {
			if (context.getString(R.string.yellow_level).equals(level)) {
				warn_style = R.drawable.bingdong_y;

			} else if (context.getString(R.string.orange_level).equals(level)) {
				warn_style = R.drawable.bingdong_o;

			} else if (context.getString(R.string.red_level).equals(level)) {
				warn_style = R.drawable.bingdong_r;

			}

		} else if (context.getString(R.string.mai).equals(type)) {
			// The mai string, also used in scene matching, serves here as a warning type with all
			// four levels.
			if (context.getString(R.string.yellow_level).equals(level)) {
				warn_style = R.drawable.m_y;

			} else if (context.getString(R.string.orange_level).equals(level)) {
				warn_style = R.drawable.m_o;

			} else if (context.getString(R.string.red_level).equals(level)) {
				warn_style = R.drawable.m_r;

			} else if (context.getString(R.string.lan_level).equals(level)) {
				warn_style = R.drawable.m_b;

			}

		} else {
			// Only an unrecognised type gets weather_info_unknown; this matcher sends no statistic
			// event.
			warn_style = R.drawable.weather_info_unknown;

		}

		return warn_style;
	}

	/**
	 * @param life
	 *            为生活指数的字符
	 * @param context
	 *            为程序上下文
	 * @return 返回与生活指数相应的提示
	 */

	public static int clothingValue(String life, Context context) {
		// life_unkonwn is returned for empty or unmatched text.
		int lifeInfo = R.string.life_unkonwn;
		if (life!=null&&life.length()!=0) {
			// re_life is a substring test checked before the exact matches, so any text containing
			// it gets re, whatever else it holds.
			if (life.contains(context.getString(R.string.re_life))) {
				lifeInfo = R.string.re;
			} else {
				if (context.getString(R.string.nuan_life).equals(life)) {
					lifeInfo = R.string.nuan;
				} else {
					if (context.getString(R.string.shushi_life).equals(life)) {
						lifeInfo = R.string.shushi;
					} else {
						// Three phrases share wenliang, and the next test lets two phrases share
						// liang.
						if (context.getString(R.string.wenliang_life).equals(
								life)
								|| context
										.getString(R.string.wenleng_life)
										.equals(life)
								|| context.getString(R.string.coder_life)
										.equals(life)) {
							lifeInfo = R.string.wenliang;
						} else {
							if (context.getString(R.string.liang_life).equals(
									life)
									|| context.getString(R.string.leng_life)
											.equals(life)) {
								lifeInfo = R.string.liang;
							} else {
								if (context
										.getString(R.string.hanleng_life)
										.equals(life)) {
									lifeInfo = R.string.hanleng;
								} else {
									if (context.getString(
											R.string.wendujidi_life).equals(life)) {
										lifeInfo = R.string.wendujidi;
									} else {
										// Unmatched text is reported and life_unkonwn is kept.
										sendWeatherInfoUnkonwnStatistic(life, context);
									}
								}
							}
						}
					}
				}
			}
		}else{
			sendWeatherInfoUnkonwnStatistic(life, context);
		}
		return lifeInfo;
	}
	/**
	 * 友盟统计方法
	 * 统计天气解析不全面的参数
	 * @param string
	 * @param context
	 */
	private static void sendWeatherInfoUnkonwnStatistic(String string,Context context){
		// Every caller shares this one event id, with the unmatched text as the event value.
		MobclickAgent.onEvent(context,
				"weather_info_unkonwn", string);
	}
	/**
	 * @param low
	 *            为天气温度的低温
	 * @param high
	 *            为天气温度的最高温
	 * @return 返回格式化的温度
	 */
	public static String getTemperatureInfo(String low, String high,
			Context context) {
		// Builds low, centigrage2, "/", high, centigrade1 in that order, e.g. "3" and "12" give 3
		// plus the centigrage2 text, then /12 plus the centigrade1 text; a null low or high is
		// appended as the text null.
		StringBuilder sb = new StringBuilder();
		sb.append(low);
		sb.append(context.getString(R.string.centigrage2));
		sb.append("/");
		sb.append(high);
		sb.append(context.getString(R.string.centigrade1));
		return sb.toString();
	}

	/**
	 * @param low
	 *            为天气温度的低温
	 * @param high
	 *            为天气温度的最高温
	 * @return 返回格式化的温度
	 */
	public static String getTemperatureInfo2(String low, String high,
			Context context) {
		// Same layout without unit strings, e.g. "3" and "12" give "3/12"; context is not used.
		StringBuilder sb = new StringBuilder();
		sb.append(low);
		sb.append("/");
		sb.append(high);
		return sb.toString();
	}

	/**
	 * @param ctx
	 * @return 如果是早上6点到下午6点，就是白天，否则都为晚上
	 */
	public static boolean isDay(Context ctx) {
		// Offset in milliseconds added to the device clock; it stays 0 when the time_deta
		// attribute is missing, is not a Long, or the lookup throws, since every exception is
		// swallowed.
		long timeDeta = 0l;
		try {
			timeDeta = (Long) IfengApplication.getIfengApplication(ctx)
					.getAttribute("time_deta");
		} catch (Exception e) {
		}

		// date is the corrected time used for the decision; testDate is the uncorrected time and
		// is only logged.
		Date date = new Date(System.currentTimeMillis() + timeDeta);
		Date testDate = new Date(System.currentTimeMillis());

		LogUtil.showLog("briberio", "testDate local string is "
				+ testDate.toLocaleString() + "\n" + testDate.toGMTString());

		// Locale.CHINA sets only locale conventions; the hour is still read in the device's
		// default time zone.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTime(date);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		LogUtil.showLog("current hour is " + hour);
		// Day means hours 6 through 17: 5:59 is night, 6:00 is day, 17:59 is day and 18:00 is
		// night.
		if (hour < 18 && hour >= 6) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Takes a bare hour or a text with a colon; only the part before the first colon is parsed, so
	 * "07:30" becomes 7 and returns true.
	 */
	public static boolean isDaytime(String daytimeStr) {
		boolean isDaytime = false;

		if (daytimeStr.contains(":")) {
			daytimeStr = daytimeStr.substring(0, daytimeStr.indexOf(":"));
		}
		// Integer.valueOf throws NumberFormatException on empty or non-numeric text, and a null
		// argument already fails at contains.
		int hour = Integer.valueOf(daytimeStr);

		// Unlike isDay, hour 18 counts as daytime here: "18:45" gives true, "19:00" false.
		if (hour <= 18 && hour >= 6) {
			isDaytime = true;
		} else {
			isDaytime = false;
		}
		return isDaytime;
	}
}
