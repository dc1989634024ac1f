/*
 * Builds one quality-report event per key in the static sReports registry, fills its parameters
 * through the setters, and on finish trims and URL-encodes them before sending them with
 * StatManager.statWithBeacon. In enabled mode rptKey is the exact key eventType-key: createRecord
 * or start must run before the setters, finish or cancel ends the record, and detachRecord parks
 * it in pending. With the pattern ".+", rptKey becomes a regular expression, and setParamIf,
 * finish and cancel act on every registered key it matches, without pinging. GuardedReport sinks
 * forward messages only while their record is still registered.
 */
package com.tencent.mtt.external.novel.base.report;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.external.novel.base.MTT.Anchor;
import com.tencent.mtt.external.novel.base.MTT.BookSerialContent;
import com.tencent.mtt.external.novel.base.model.ChapterContentInfo;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.engine.ChapterLoader;
import com.tencent.mtt.external.novel.base.report.sink.ReportSink;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * 小说阅读质量上报的统一逻辑.
 * <li> 通过构造函数指明事件名: baseKey
 * <li> 通过构造函数指明事件类型: eventType
 * <li> 通过构造函数指明本次上报的关键标识参数值: key
 * <li> 通过 start() 开始上报，通过 finish() 结束上报
 */
@SuppressLint("UseSparseArrays")
public class QualityReport implements PingStateManager.PingListener {

	/**
	 * 开始上报, 创建上报记录.
	 * @param bookId 阅读的书ID
	 * @param serialId 阅读的章节ID
	 * @return report 请妥善保管后续 report.finish() 以终止上报
	 */
	public QualityReport start(String bookId, int serialId) {
		return createRecord(bookId, serialId, 0);
	}

	/**
	 * Creates a record only in enabled mode and only if none is registered under rptKey, so a
	 * repeated call keeps the earlier parameters. The defaults "0" for error_code and "null" for
	 * error_detail are the placeholders the IfUnset setters overwrite. elapsed holds the start
	 * time, which finishRecord converts into a duration.
	 */
	public QualityReport createRecord(String bookId, int serialId, int cpid) {
		if (enabled) {
			synchronized (sReports) {
				ReportEntry record = sReports.get(rptKey);
				if (record == null) {
					record = new ReportEntry(rptKey);
					String[][] initials = new String[][] {
						{"network_test_flag", "2"},
						{"event_type", "" + eventType},
						{"request_result", "2"},
						{"error_code", "0"},
						{"error_detail", "null"},
						{"book_id", bookId},
						{"serial_id", "" + serialId},
						{"elapsed", "" + SystemClock.elapsedRealtime()}, // 自开机以来的运行时间，输出为负表示异常时间
						{"cpid", "" + cpid},
						{"ext_msg", ""},
						{"req_src", ""},
					};
					for (String[] pair: initials) {
						record.params.put(pair[0], pair[1]);
					}
					sReports.put(rptKey, record);
					LogUtils.t(LOG_TAG, "创建小说质量上报记录体：mRptKey=" + rptKey + " bookId=" + bookId + " serialId=" + serialId);
				} else {
					LogUtils.t(LOG_TAG, "已存在小说质量上报记录体：mRptKey=" + rptKey + " bookId=" + bookId + " serialId=" + serialId);				
				}
			}
		}
		return this;
	}

	/**
	 * 将当前的上报记录从登记表中取出，留待后续上报.
	 */
	public QualityReport detachRecord() {
		// Runs at most once per instance, while pending is null. Setters, getParam and finish
		// reach the detached record through pending only while no new record is registered under
		// the same key, because they check the registry first.
		if (enabled && pending == null) {
			synchronized (sReports) {
				ReportEntry record = sReports.get(rptKey);
				if (record != null) {
					pending = record;
					sReports.remove(record.key);
				}
			}
		}
		return this;
	}
	
	/**
	 * 设置某个上报参数值.
	 * @param name 某个上报参数名
	 * @param value 某个上报参数值(未进行URLEncoding)
	 * @return 返回本实例参数供进一步链式设置
	 */
	public QualityReport setParam(String name, String value) {
		return setParamIf(name, value, true, null);
	}

	/**
	 * Stores a fallback under "error-param" on the registered record only. finishRecord uses it
	 * when error_code equals error and the parameter is still empty or "null". For example,
	 * putErrorVariant("error_detail", "3", "timeout") with error_code 3 and no detail set sends
	 * error_detail "timeout".
	 */
	public QualityReport putErrorVariant(String param, String error, String value) {
		ReportEntry record = null;
		synchronized (sReports) {
			if (sReports.containsKey(rptKey)) {
				record = sReports.get(rptKey);
			}
		}
		if (record != null) {
			if (record.extras == null) {
				synchronized (record) {
					if (record.extras == null) {
						record.extras = new HashMap<String, String>();
					}
				}
			}
			synchronized (record.extras) {
				record.extras.put(error + "-" + param, value);				
			}
		}
		return this;
	}

	
	/**
	 * Does nothing for an empty name or value, or, when replace is false, for a value equal to
	 * replace_value. In enabled mode the registered record is written, or else the pending one. In
	 * pattern mode every record whose key matches rptKey is written, after the target maps are
	 * gathered under the registry lock.
	 */
	public QualityReport setParamIf(String name, String value, boolean replace, String replace_value) {
		if (!TextUtils.isEmpty(name) && 
			!TextUtils.isEmpty(value) &&
			(replace || !value.equals(replace_value))
		) {
			ArrayList<HashMap<String, String>> prms = new ArrayList<HashMap<String,String>>();
			synchronized (sReports) {
				if (enabled) {
					ReportEntry record = sReports.get(rptKey);
					if (record != null) {
						prms.add(record.params);
					} else if (pending != null) {
						prms.add(pending.params);
					}
				} else {
					Iterator<Map.Entry<String, ReportEntry>> iter = sReports.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, ReportEntry> e = iter.next();
						if (e.getKey().matches(rptKey)) {
							ReportEntry pending = e.getValue();
							if (pending != null) {
								prms.add(pending.params);
							}
						}
					}
				}
			}	
			for (HashMap<String, String> p: prms) {
				// Without replace, an existing value is kept unless it is empty or equals
				// replace_value: setErrorCodeIfUnset("3") turns the default "0" into "3" but
				// leaves a "2" that is already set.
				if (replace) {
					p.put(name, value);
				} else {
					String ov = p.get(name);
					if (TextUtils.isEmpty(ov) || ov.equals(replace_value)) {
						p.put(name, value);
					}
				}
			}
		}
		return this;
	}

	/**
	 * 设置上报结果并完成上报.
	 * @param resultCode 请求上报结果
	 */
	public void finish(String resultCode) {
		ReportEntry record = null;
		if (enabled) {
			synchronized (sReports) {
				record = sReports.get(rptKey);
			}
			// A detached record, or one kept from an earlier ping, is finished through pending
			// when nothing is registered under the key.
			if (record == null) {
				record = pending;
			}
			// When a ping is needed, the record is kept in pending and sent later from onPingState
			// with network_test_flag filled in.
			if (finishRecord(record, resultCode, true)) {
				pending = record;
				PingStateManager.getInstance().ping(this);				
			}
		} else {
			ArrayList<ReportEntry> records = new ArrayList<ReportEntry>();
			synchronized (sReports) {
				Iterator<Map.Entry<String, ReportEntry>>  iter = sReports.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, ReportEntry> e = iter.next();
					if (e.getKey().matches(rptKey)) {
						ReportEntry pending = e.getValue();
						if (pending != null) {
							records.add(pending);
						}
					}
				}
			}
			for (ReportEntry record2: records) {
				finishRecord(record2, resultCode, false);				
			}
		}
	}

	/**
	 * Returns true only when the record was not sent yet and must wait for a ping; any other
	 * processed record is sent here. A null record, or one without params, is skipped.
	 */
	boolean finishRecord(ReportEntry record, String resultCode, boolean need_ping) {
		boolean needPing = false;
		if (record == null) {
			// nothing to do
		} else if (record.params == null) {
			LogUtils.t(LOG_TAG, "无需执行小说质量上报 mRptKey=" + record.key + " resultValue=" + resultCode);
		} else {
			// Removing the record first stops this key's GuardedReport sinks from recording
			// further messages or result codes.
			synchronized (sReports) {
				sReports.remove(record.key);
			}
			record.params.put("request_result", resultCode);
			String vElapsed = record.params.get("elapsed");
			// elapsed turns from the start time into a duration: started at 1000 ms and finished
			// at 4500 ms gives "3500". A missing, unparsable or negative value gives "-1".
			String tElapsed = "-1";
			if (!TextUtils.isEmpty(vElapsed)) {
				long now = SystemClock.elapsedRealtime();
				try {
					long tms = Long.parseLong(vElapsed);
					long span = (now - tms < 0 || tms < 0 || now < 0) ? -1 : (now - tms);
					tElapsed = "" + span;
				} catch (Throwable e) {
				}
			}
			record.params.put("elapsed", tElapsed);
			String errorCode = record.params.get("error_code");
			// For any result other than "1", an empty ext_msg is filled from the sink's first
			// message. An empty or "null" error_detail or ext_msg is then filled from the extras
			// variant for the current error code.
			if (!"1".equals(resultCode)) {
				if (TextUtils.isEmpty(record.params.get("ext_msg"))) {
					// GuardedReport does not guard getMessage, so it still answers after the
					// record has left the registry.
					String ss = createSink(record.key).getMessage(0);
					if (!TextUtils.isEmpty(ss)) {
						record.params.put("ext_msg", ss);
					}
				}
				if (record.extras != null) {
					for (String param: new String[]{"error_detail", "ext_msg"}) {
						String variant_key = errorCode + "-" + param;
						String v = record.params.get(param);
						if ((TextUtils.isEmpty(v) || "null".equalsIgnoreCase(v)) && 
							!TextUtils.isEmpty(errorCode) &&
							record.extras.containsKey(variant_key)) {
							record.params.put(param, record.extras.get(variant_key));
						}
					}
				}
			} else {
				// The record has already left the registry, so the guarded sink would drop this.
				ReportRegistry.getInstance().getSink(baseKey + "-" + record.key).setResultCode(null);
			}
			String value = record.params.get("error_detail");
			try {
				if (!TextUtils.isEmpty(value)) {
					// error_detail is cut at its first line break unless that break is at index 0,
					// capped at 350 characters, then URL-encoded. If encoding throws, the partly
					// trimmed text is stored.
					int cut = value.indexOf('\n');
					if (cut > 0 && cut < value.length()) {
						value = value.substring(0, cut);
					}
					if (value.length() > 175 * 2) {
						value = value.substring(0, 175 * 2);
					}
					value = URLEncoder.encode(value, "UTF-8");
				}
			} catch (Throwable e) {
			}			
			record.params.put("error_detail", value);		
			String[] plain_params = new String[] {
				"serial_name",
				"req_src",
			};
			// serial_name and req_src get runs of line breaks replaced by a space and are
			// URL-encoded. An encoded value longer than CHUNK_SIZE keeps only its first chunk.
			for (String param: plain_params) {
				value = record.params.get(param);
				if (!TextUtils.isEmpty(value)) {
					try {
						value = value.replaceAll("[\\r\\n]+", " ");
						value = URLEncoder.encode(value, "UTF-8");
						if (value.length() > DebugFormat.CHUNK_SIZE) {
							ArrayList<String> chunks = DebugFormat.splitIntoChunks(value);
							if (chunks != null && !chunks.isEmpty()) {
								value = chunks.get(0);
							}
						}
						record.params.put(param, value);
					} catch (Throwable e) {
					}
				}
			}
			try {
				value = record.params.get("ext_msg");
				if (!TextUtils.isEmpty(value)) {
					// ext_msg keeps line breaks as a literal \n and may span up to fifteen
					// parameters: ext_msg, then ext_msg_1 to ext_msg_14. Later chunks are dropped.
					value = value.replaceAll("[\\r\\n]+", "\\\\n");
					value = URLEncoder.encode(value, "UTF-8");
					if (value.length() <= DebugFormat.CHUNK_SIZE) {
						record.params.put("ext_msg", value);
					} else {
						ArrayList<String> chunks = DebugFormat.splitIntoChunks(value);
						if (!chunks.isEmpty()) {
							record.params.put("ext_msg", chunks.get(0));
							for (int i = 1; i < chunks.size() && i < 15; i++) {
								record.params.put("ext_msg_" + i, chunks.get(i));
							}
						}
					}
				}
			} catch (Throwable e) {
			}
			
			
			if ("3".equals(errorCode) && "0".equals(resultCode) && need_ping) {
				// 只有 3/0 这种情况才用ping
				needPing = true;
				LogUtils.t(LOG_TAG, "小说质量上报需要ping一次 mRptKey=" + record.key + " resultValue=" + resultCode);
			} else {
				LogUtils.t(LOG_TAG, "执行小说质量上报 mRptKey=" + record.key + " resultValue=" + resultCode);
				sendStat(record.params);
				if ("0".equals(resultCode) && !TextUtils.isEmpty(errorCode) &&
					("0".equals(errorCode))
				) {
				}
			}
		}
		return needPing;
	}
	
	/**
	 * With baseKey "X" and event_type "6", the map is sent under "X" and again under "X_6". Other
	 * event types are sent once.
	 */
	private void sendStat(HashMap<String, String> params) {
		if (params != null) {
			StatManager.getInstance().statWithBeacon(baseKey, params);
			LogUtils.t(LOG_TAG, "statWithBeacon(" + baseKey + ") " + params.toString());
			
			String value = params.get("event_type");
			if (!TextUtils.isEmpty(value)) {
				// 这些事件类型另外按类型单独上报一次
				for (int event_type: new int[]{7, 6, 1, 5, 9}) {
					if (value.equals("" + event_type)) {
						StatManager.getInstance().statWithBeacon(baseKey + "_" + value, params);
						break;					
					}
				}
			}
		}	
	}

	/**
	 * Reads only in enabled mode, from the registered record first and then from pending. Pattern
	 * mode always returns null.
	 */
	public String getParam(String name) {
		if (enabled) {
			synchronized (sReports) {
				ReportEntry record = sReports.get(rptKey);
				if (record != null) {
					return record.params.get(name);
				}
				if (pending != null) {
					return pending.params.get(name);
				}			
			}			
		}
		return null;
	}
	
	/**
	 * Enabled mode removes the exact key and drops pending, so a record waiting for a ping is not
	 * sent. Pattern mode removes every matching key, collecting them first so the key set is not
	 * changed while it is iterated.
	 */
	public void cancel() {
		if (enabled) {
			synchronized (sReports) {
				if (sReports.containsKey(rptKey)) {
					LogUtils.t(LOG_TAG, "取消小说质量上报 mRptKey=" + rptKey);
					sReports.remove(rptKey);
				}
			}			
			pending = null;
		} else {
			synchronized (sReports) {
				HashSet<String> keys = new HashSet<String>();
				Iterator<String> iter = sReports.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					if (key.matches(rptKey)) {
						keys.add(key);
					}
				}
				iter = keys.iterator();
				while (iter.hasNext()) {
					sReports.remove(iter.next());
				}
			}
		}
	}
	
	/**
	 * The sink is created once per instance and bound to rptKey, and it records only while a
	 * record under that exact key is registered.
	 */
	public ReportSink getSink() {
		if (cachedSink == null) {
			cachedSink = createSink(rptKey);
		}
		return cachedSink;
	}
	
	public QualityReport setErrorCode(String errorCode) {
		return setParam("error_code", errorCode);
	}

	public QualityReport setErrorCodeIfUnset(String errorCode) {
		return setParamIf("error_code", errorCode, false, "0");
	}

	/**
	 * 设置错误详情
	 */
	public QualityReport setErrorDetail(String errorDetail) {
		return setParam("error_detail", errorDetail);
	}
	
	public QualityReport setErrorDetailIfUnset(String errorDetail) {
		return setParamIf("error_detail", errorDetail, false, "null");
	}

	/**
	 * serial_order 1 or 2 yields code "2" without a network connection and "3" with one; any other
	 * order yields "4". The detail becomes "serial_id:order" or "message:order", for example
	 * "10:1". Both go through the IfUnset setters, so values set earlier win.
	 */
	public QualityReport setErrorState(int serial_id, int serial_order, String message) {
		if (serial_order <= 2 && serial_order > 0) {
			if (!Apn.isNetworkConnected()) { 
				setErrorCodeIfUnset("2");
			} else {
				setErrorCodeIfUnset("3");
			}			
		} else {
			setErrorCodeIfUnset("4");
		}
		if (serial_id > 0) {
			if (TextUtils.isEmpty(message)) {
				setErrorDetailIfUnset((serial_id + ":" + serial_order));
			} else {
				setErrorDetailIfUnset((message + ":" + serial_order));
			}
		} else if (!TextUtils.isEmpty(message)) {
			setErrorDetailIfUnset(message);
		}
		return this;
	}
	
	public QualityReport setSerialInfo(BookSerialContent serial) {
		if (serial.bookInfo != null && serial.bookInfo.stAnchor != null) {
			Anchor anchor = serial.bookInfo.stAnchor;
			if (anchor.serialId > 0) {
				setParam("serial_id", "" + anchor.serialId);
			}
			if (anchor.chapterId > 0) {
				setParam("chapter_uid", "" + anchor.chapterId);
			}
		}
		return setParam("serial_name", serial.serialName);
	}
	
	public QualityReport setSerialChapter(ChapterContentInfo chapter) {
		return setParam("serial_id", "" + chapter.serialId)
				.setParam("chapter_uid", "" + chapter.chapterId)
				.setParam("serial_name", chapter.serialName);
	}
	
	/**
	 * 从传进来的serial_id, 优先查找请求该serial的chapter_uid.
	 * @param serial_id 提供的serial_id, 如果为null则从params中查找, 并解析是否为有效值
	 * @param chapterSource 明确的数据源
	 */
	public QualityReport setChapterFromBook(Integer serial_id, ChapterLoader chapterSource) {
		// The serial id comes from the argument, or else from the parsed serial_id parameter, with
		// 0 when it is missing or not a number. chapterSource is used only when that id is
		// positive and book_id is set.
		int order = 0;
		if (serial_id != null) {
			order = serial_id.intValue();
			setParam("serial_id", "" + order);
		} else {
			try {
				String value = getParam("serial_id");
				order = (!TextUtils.isEmpty(value)) ? 
					Integer.parseInt(value) : 0;
			} catch (NumberFormatException e) {
			}
		}
		String book_id = getParam("book_id");
		if (order > 0 && !TextUtils.isEmpty(book_id)) {
			ChapterInfo cinfo = ChapterInfo.findBySerialId(order,
					chapterSource.getChapterList(book_id, true, false, false, false));
			if (cinfo != null) {
				setParam("chapter_uid", "" + cinfo.chapterId)
					.setParam("serial_name", cinfo.serialName);
			} else {
				// 本Book中并不存在该chapter的信息
				LogUtils.t(LOG_TAG, "serial(" + order + ") 没有查询到章节信息");
			}
		}
		return this;
	}
	
	/**
	 * Wraps the registry sink named baseKey-suffix in a GuardedReport keyed by suffix.
	 */
	ReportSink createSink(String suffix) {
		return new GuardedReport(suffix, ReportRegistry.getInstance().getSink(baseKey + "-" + suffix));
	}
	
	/**
	 * Holds the record detached by detachRecord or waiting for a ping result; onPingState sends it
	 * and clears it.
	 */
	ReportEntry pending = null;
	ReportSink cachedSink = null;
	
	final boolean enabled; // 不允许 matches 的模式
	final String baseKey; // 事件名
	final int eventType; // 事件类型
	final String rptKey; // 匹配模式的关键值
	
	final static String LOG_TAG = "NovelQualityReport";
	
	static {
		FunctionWindowManager.getInstance().register(new QualityReportHook());
		sReports = new HashMap<String, ReportEntry>();
	}
	
	/**
	 * Shared registry of open records keyed by eventType-key. Every read and write after class
	 * initialization locks on this map.
	 */
	static HashMap<String, ReportEntry> sReports;

	public QualityReport(String baseKey, int eventType, String keyPattern) {
		// The pattern ".+" switches to pattern mode. eventType 3 with key "abc" gives rptKey
		// "3-abc", while ".+" gives the regular expression "3\-(.+)", which matches every key of
		// event type 3.
		this(baseKey, eventType, keyPattern, !".+".equals(keyPattern));
	}
	
	public QualityReport(String baseKey, int eventType, String keyPattern, boolean key_ignored) {
		this.baseKey = baseKey;
		this.eventType = eventType;
		this.enabled = key_ignored;
		this.rptKey = "" + eventType + (enabled ? "-" + keyPattern : "\\-(" + keyPattern + ")");
	}

	static class ReportEntry {

		ReportEntry(final String key) {
			this.key = key;
		}
		
		final HashMap<String, String> params = new HashMap<String, String>();
		final String key;
		
		HashMap<String, String> extras = null;
	}

	/**
	 * Forwards reports and result codes to the wrapped sink only while recordKey is still
	 * registered in sReports, so messages arriving after finish or cancel are dropped. report
	 * passes error code -1.
	 */
	static class GuardedReport implements ReportSink {

		final ReportSink sink;
		final String recordKey;
		
		public GuardedReport(String recordKey, ReportSink sink) {
			this.sink = sink;
			this.recordKey = recordKey;
		}

		private boolean isRecording() {
			boolean recording;
			synchronized (sReports) {
				recording = sReports.containsKey(recordKey);
			}
			return recording;
		}
		
		@Override
		public String getMessage(int base_offset) {
			return sink.getMessage(base_offset);
		}
		
		@Override
		public void reportWithCode(int base_offset, int error_code, Object... msgs) {
			if (isRecording()) {
				sink.reportWithCode(base_offset, error_code, msgs);
			}
		}
		
		@Override
		public void report(int base_offset, Object... msgs) {
			reportWithCode(base_offset, -1, msgs);
		}

		@Override
		public void setResultCode(Integer errorCode) {
			if (isRecording()) {
				sink.setResultCode(errorCode);
			}
		}
		
	}

	/**
	 * Ping state 2 sets network_test_flag to "1", state 3 sets "0", and any other state sets "2".
	 * The pending record is then sent and cleared, so a second callback does nothing.
	 */
	@Override
	public void onPingState(int state) {
		if (pending != null) {
			switch (state) {
			case 2:
				pending.params.put("network_test_flag", "1");
				break;
			case 3:
				pending.params.put("network_test_flag", "0");
				break;
			default:
				pending.params.put("network_test_flag", "2");
				break;
			}
			LogUtils.t(LOG_TAG, "执行小说质量上报 mRptKey=" + rptKey + " pingState=" + state);
			
			sendStat(pending.params);
			pending = null;
		}
	}

	
}
