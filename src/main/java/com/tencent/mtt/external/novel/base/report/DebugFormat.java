/*
 * Turns runtime values into short, single-line debug strings for report messages and logs. Chapter
 * and serial lists become a count, a range notation of their serial ids from describeRanges, and
 * their first and last items, joined by describeArray. truncateValueMarked caps free text and
 * escapes line breaks. splitIntoChunks cuts long URL-encoded text into CHUNK_SIZE pieces without
 * breaking a percent escape. Most methods catch failures and return a placeholder or error text
 * instead of throwing.
 */
package com.tencent.mtt.external.novel.base.report;

import android.os.Message;

import com.tencent.mtt.external.novel.base.MTT.Anchor;
import com.tencent.mtt.external.novel.base.MTT.BookSerial;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class DebugFormat {
	
	public static int SHORT_LIMIT = 64;
	public static int CHUNK_SIZE = 1024;

	/**
	 * Built only from what, arg1, arg2 and obj; describeArray puts this text in place of Message
	 * entries when printing the array directly throws.
	 */
	public static String describeMessage(Message msg) {
		StringBuilder smsg = new StringBuilder()
			.append("{w=").append(msg.what)
			.append(",a=[").append(msg.arg1).append(",").append(msg.arg2).append("]")
			.append(",o=").append(msg.obj)
			.append("}");
		return smsg.toString();
	}

	/**
	 * Formats as serialId_hexChapterId_name with the name capped at six characters and no length
	 * marker: serialId 12, chapterId 255 and name "abcdefgh" give "12_ff_abcdef..", because only
	 * two characters were cut.
	 */
	public static String describeAnchor(Anchor pinfo) {
		if (pinfo == null)
			return "null";
		StringBuilder spinfo = new StringBuilder()
				.append(pinfo.serialId).append("_")
				.append(Integer.toHexString(pinfo.chapterId)).append("_")
				.append(truncateValueMarked(pinfo.chapterName, 6, false));
		return spinfo.toString();
	}

	public static String describeSerial(BookSerial serial) {
		return describeAnchor(serial.anchor);
	}

	public static String describeChapter(ChapterInfo chapter) {
		if (chapter == null)
			return "null";
		StringBuilder sserial = new StringBuilder()
				.append(chapter.serialId).append("_")
				.append(Integer.toHexString(chapter.chapterId)).append("_")
				.append(truncateValueMarked(chapter.serialName, 8, false));
		return sserial.toString();
	}

	public static String truncateValue(Object value, int limit) {
		return truncateValueMarked(value, limit, true);
	}

	/**
	 * Returns null for a null value or when building the text runs out of memory. Otherwise the
	 * text holds at most limit characters before escaping, plus a marker when it was cut.
	 */
	public static String truncateValueMarked(Object value, int limit, boolean show_marks) {
		String str = null;
		int total = -1;
		try {
			if (value == null) {
				str = null;
			} else if (value instanceof String) {
				str = (String) value;
			} else if (value instanceof StringBuilder) {
				StringBuilder sb = (StringBuilder) value;
				// For a StringBuilder, the full length is recorded first and only the head is
				// copied, so the marker still reports the original length.
				total = sb.length();
				if (total > limit) {
					str = sb.substring(0, limit);
				} else {
					str = sb.toString();
				}
			} else {
				str = value.toString();
			}
		} catch (OutOfMemoryError e) {
			// 内存不足时放弃该值
			str = null;
		}
		if (str != null) {
			if (total < 0) {
				total = str.length();
			}
			int count = Math.min(limit, total);
			if (count < str.length()) {
				str = str.substring(0, count);
			}
			// Escaping runs after the cut, so each line break adds one character and the result
			// can be longer than limit.
			str = str.replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n");
			// With show_marks, "abcdefghij" at limit 6 becomes "abcdef...@10". Without it, a cut
			// of fewer than three characters appends ".." and a longer cut appends "...".
			if (count < total) {
				if (show_marks) {
					str = str + "..." + "@" + total;
				} else if (total - count < 3) {
					str = str + "..";
				} else {
					str = str + "...";
				}
			}
		}
		return str;
	}

	
	
	/**
	 * Produces [size,ranges,first,last], for example "[3,[1-3],...]" for chapters with serial ids
	 * 1 to 3, followed by the first and last chapter descriptions. Any exception becomes
	 * "[ExceptionType:message]".
	 */
	public static String describeChapterList(ArrayList<ChapterInfo> list) {
		String desc;
		if (list == null) {
			desc = "null";
		} else if (list.isEmpty()) {
			desc = "[]";
		} else {
			try {
				ArrayList<Object> extra = new ArrayList<Object>();
				extra.add(list.size());
				ArrayList<Integer> orders = new ArrayList<Integer>();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i) != null)
						orders.add(list.get(i).serialId);
				}
				extra.add(describeRanges(orders, true));
				extra.add(describeChapter(list.get(0)));
				extra.add(describeChapter(list.get(list.size() - 1)));
				desc = describeArray(extra.toArray());
			} catch (Throwable e) {
				desc = "[" + e.getClass().getSimpleName() + ":" + e.getMessage() + "]";		
			}
		}
		return desc;
	}

	public static String describeIds(Collection<Integer> ids) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.addAll(ids);
		return describeRanges(list, true);
	}
	
	/**
	 * Collapses integers into runs of consecutive values: 1,2,3,5,7,8 becomes "[1-3,5,7-8]". Only
	 * the first twelve runs are printed, followed by ",...@" and the total run count.
	 */
	public static String describeRanges(List<Integer> vals, boolean is_sorted) {
		if (vals == null) {
			return "nul";
		} else if (vals.isEmpty()) {
			return "[]";
		}
		try {
			// When is_sorted is true, a sorted copy is used, so the caller's list keeps its order.
			// A sort failure returns its text prefixed with "sort_".
			if (is_sorted) {
				List<Integer> sorted = new ArrayList<Integer>(vals);
				Collections.sort(sorted);
				vals = sorted;
			}
		} catch (Throwable e) {
			return "sort_" + e.toString();
		}
		ArrayList<int[]> rngs = new ArrayList<int[]>();
		for (int i = 0; i < vals.size(); i++) {
			int v = vals.get(i);
			if (rngs.isEmpty()) {
				rngs.add(new int[]{v, v});
			} else {
				int[] r = rngs.get(rngs.size() - 1);
				// A value at most one past the current run's end extends that run, so duplicates
				// and neighbours merge.
				if (v <= r[1] + 1) {
					r[1] = Math.max(v, r[1]);
				} else {
					rngs.add(new int[]{v, v});
				}
			}
		}
		StringBuilder desc = new StringBuilder().append("[");
		for (int i = 0; i < rngs.size(); i++) {
			if (i >= 12)
				break;
			int[] r = rngs.get(i);
			desc.append(i > 0 ? "," : "").append(r[0]);
			if (r[0] != r[1]) {
				desc.append("-").append(r[1]);				
			}
		}
		if (rngs.size() > 12) {
			desc.append(",...@").append(rngs.size());
		}
		desc.append("]");
		return desc.toString();
	}
	
	public static String describeShortSet(Set<Short> set) {
		ArrayList<Integer> keys = new ArrayList<Integer>();
		for (Short s: set) {
			keys.add((int) s);
		}
		return describeRanges(keys, true);
	}

	/**
	 * Removes whitespace after commas from Arrays.deepToString, giving "[1,[2,3]]" instead of "[1,
	 * [2, 3]]".
	 */
	public static String describeArray(Object[] fields) {
		String desc;
		try {
			desc = Arrays.deepToString(fields).replaceAll("\\,\\s+", ",");
		} catch (Throwable e) {
			// Retry path: Message items in the array, and one level inside nested arrays and
			// lists, are replaced in place with describeMessage text, which changes the caller's
			// array and lists. If the second attempt also throws, the exception text is returned.
			if (fields != null) {
				for (int i = 0; i < fields.length; i++) {
					if (fields[i] instanceof Message) {
						fields[i] = describeMessage((Message) fields[i]);
					} else if (fields[i] instanceof Object[]) {
						Object[] oo = (Object[]) fields[i];
						for (int j = 0; j < oo.length; j++) {
							if (oo[j] instanceof Message)
								oo[j] = describeMessage((Message) oo[j]);
						}
					} else if (fields[i] instanceof List<?>) {
						@SuppressWarnings("unchecked")
						List<Object> oo = (List<Object>) fields[i];
						for (int j = 0; j < oo.size(); j++) {
							if (oo.get(j) instanceof Message)
								oo.set(j, describeMessage((Message) oo.get(j)));
						}						
					}
				}
			}
			try {
				desc = Arrays.deepToString(fields).replaceAll("\\,\\s+", ",");
			} catch (Throwable e1) {
				desc = e1.toString();
			}
		}
		return desc;		
	}

	/**
	 * When trim is set, strips matching outer bracket pairs: "[[1,2]]" becomes "1,2". "[]" is left
	 * as is, because removing its pair would leave nothing.
	 */
	public static String describeArrayTrimmed(Object[] fields, boolean trim) {
		String desc = describeArray(fields);
		if (trim && desc != null) {
			int depth = 0;
			// trim from both ends
			while (depth < desc.length() / 2 && desc.charAt(depth) == '['
					&& desc.charAt(desc.length() - depth - 1) == ']') {
				depth++;
			}
			if (depth * 2 < desc.length()) {
				desc = desc.substring(depth, desc.length() - depth);
			}
		}
		return desc;
	}

	/**
	 * Cuts the text into pieces of at most CHUNK_SIZE characters. A piece ending in "%" or in "%"
	 * plus one hex digit is shortened so the escape moves whole into the next piece; a
	 * one-character piece is always kept, so the loop advances.
	 */
	public static ArrayList<String> splitIntoChunks(String param) {
		ArrayList<String> chunks = new ArrayList<String>();
		for (int i = 0; i < param.length(); ) {
			String chunk = param.substring(i, Math.min(CHUNK_SIZE + i, param.length()));
			int l = chunk.length();
			if (l > 1 && chunk.charAt(l - 1) == '%') {
				chunk = chunk.substring(0, l - 1);
			} else if (l > 2 && chunk.charAt(l - 2) == '%' && 
					chunk.substring(l - 1).matches("[0-9a-fA-F]")) {
				chunk = chunk.substring(0, l - 2);
			}
			chunks.add(chunk);
			i += chunk.length();
		}
		return chunks;
	}

	public static Object[] callerStack(int skip) {
		return captureStack(null, 4, skip);
	}
	
	/**
	 * Copies up to limit frames as strings, starting at index skip of the given thread's stack, or
	 * of the current thread's stack when th is null. Slots past the stack's end stay null, and any
	 * failure, such as a negative limit, yields an empty array.
	 */
	public static Object[] captureStack(Thread th, int skip, int limit) {
		String[] ss;
		try {
			ss = new String[limit];
			StackTraceElement[] stack = (th != null) ? th.getStackTrace()
					: Thread.currentThread().getStackTrace();
			for (int i = 0, j = skip; i < limit && j < stack.length; i++, j++) {
				ss[i] = stack[j].toString();
			}
		} catch (Throwable e) {
			ss = new String[0];
		}
		return ss;
	}

	/**
	 * Same summary as describeChapterList, using each serial's anchor serial id for the ranges and
	 * describeSerial for the first and last items.
	 */
	public static String describeSerialList(ArrayList<BookSerial> list) {
		String desc;
		if (list == null) {
			desc = "null";
		} else if (list.isEmpty()) {
			desc = "[]";
		} else {
			try {
				ArrayList<Object> extra = new ArrayList<Object>();
				extra.add(list.size());
				ArrayList<Integer> orders = new ArrayList<Integer>();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i) != null)
						orders.add(list.get(i).anchor.serialId);
				}
				extra.add(describeRanges(orders, true));
				extra.add(describeSerial(list.get(0)));
				extra.add(describeSerial(list.get(list.size() - 1)));
				desc = describeArray(extra.toArray());
			} catch (Throwable e) {
				desc = "[" + e.getClass().getSimpleName() + ":" + e.getMessage() + "]";		
			}
		}
		return desc;
	}
	
	
}
