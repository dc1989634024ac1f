/*
 * Shows one novel setting as a list of choices and, for the prefetch setting, a tip that tracks
 * how far chapter prefetching has got. The bundle's pageType picks the setting: getSelectedIndex
 * turns the stored mode into a list index, and applySelection turns a chosen index back into a
 * mode and saves it, both through the shared prefetchMode field. For pageType 2 on an online book,
 * a selection runs doPrefetch, which counts cached chapters on a background thread and posts the
 * result to uiHandler. handleMessage then calls updatePrefetchProgress on the main thread, which
 * updates the tip and may request more chapters with flag 102. Engine events answering those
 * requests reach onNovelEvent while the page is active and set the tip to the furthest chapter
 * reached.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.base.page.TitleBar;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.common.http.Apn;
import com.tencent.mtt.external.novel.base.MTT.BookSerialContent;
import com.tencent.mtt.external.novel.base.MTT.OptContentRsp;
import com.tencent.mtt.external.novel.base.engine.AdCallback;
import com.tencent.mtt.external.novel.base.engine.NovelEvent;
import com.tencent.mtt.external.novel.base.model.BookCacheInfo;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.util.NovelUtils;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.DimenRes;
import com.tencent.mtt.external.res.DrawableRes;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.uifw2.base.ui.widget.ChapterGroupView;
import com.tencent.mtt.uifw2.base.ui.widget.DividerView;
import com.tencent.mtt.uifw2.base.ui.widget.ItemContainer;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.WidgetConstants;
import com.tencent.mtt.uifw2.base.ui.widget.TextBlockView;

public class NovelSelectorPage extends NovelSettingPageBase implements
		Handler.Callback, AdCallback, ChapterGroupView.ChapterGroupListener {
	/**
	 * Labels of the list items, in the order the index mappings of applySelection and
	 * getSelectedIndex expect.
	 */
	private String[] listData = null;
	private String pageTitle;
	/**
	 * Mode value last read or written for the current pageType; its meaning depends on pageType,
	 * and getSelectedIndex overwrites it each time it runs.
	 */
	private int prefetchMode = 0;
	/**
	 * Chooses the setting: 1 uses the prefetch head mode, 2 the prefetch mode, 3 setPicMode, 4 the
	 * page reading mode; any other value saves nothing and always reports index 0.
	 */
	private int pageType = 0;
	/**
	 * The construction bundle; the prefetch code reads book_id, book_serial_id, book_serial_num,
	 * book_import_src_cp_id and book_pay_auto from it.
	 */
	Bundle bookArgs = null;
	/**
	 * Stays false unless the bundle carries key_local_novel; when true, no prefetch runs and
	 * prefetch events leave the tip alone.
	 */
	boolean isLocalNovel = false;
	ChapterGroupView chapterGroup = null;

	/**
	 * Created only when pageType is 2, so every use outside onNovelEvent depends on that page
	 * type.
	 */
	TextBlockView prefetchTipView = null;
	NovelThemeRes style = null;

	QBLinearLayout contentLayout = null;
	TitleBar titleBar = null;

	/**
	 * Largest chapterNum already requested by updatePrefetchProgress; -1 means none since the last
	 * prefetch event, so the next positive chapterNum triggers a request.
	 */
	int lastPrefetchCount = -1;
	/**
	 * Highest anchor serialId seen in prefetch responses; reset to 1 when a prefetch finishes or
	 * fails.
	 */
	int maxSerialId;
	/**
	 * Name of the chapter whose serialId set maxSerialId; cleared after it is shown or on failure.
	 */
	String chapterName;
	/**
	 * Prefetch mode chosen in applySelection for pageType 2; only logged.
	 */
	int preparedChapterNum;

	/**
	 * Builds a tip text block with the novel tip size, line spacing and setting text color;
	 * buildLayout uses it for both the progress tip and the note.
	 */
	private TextBlockView createTipView(String text) {
		TextBlockView tipView = new TextBlockView(
				getContext());
		tipView.setTextSize(ResourceUtils.getDimensionPixelSize(DimenRes.novelTipTextSize));
		tipView.setTextColorId(ColorRes.novelSettingTextColor);
		tipView.setLineSpace(ResourceUtils.getDimension(DimenRes.novelTipLineSpace));
		tipView.setText(text);
		return tipView;
	}

	/**
	 * A null bundle leaves every field at its default; missing keys give Bundle defaults, so
	 * listData and pageTitle become null and pageType 0, which selects nothing.
	 */
	private void readArguments(Bundle bundle) {
		if (bundle != null) {
			listData = bundle.getStringArray("selecorpage_listdata");
			pageTitle = bundle.getString("selecorpage_title");
			pageType = bundle.getInt("selecorpage_type");
			if (bundle.containsKey("key_local_novel")) {
				isLocalNovel = bundle.getBoolean("key_local_novel", false);
			}
		}
	}

	/**
	 * Counts cached chapters off the main thread, then hands the result to the main thread as
	 * uiHandler message 0, with arg1 the target chapter count and arg2 the chapter index reached.
	 */
	private void checkPrefetchDone(final String bookId, final int curSerialId,
			final int serialNum, final int chapterPreNum) {
		BrowserExecutorSupplier
				.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
					@Override
					public void doRun() {
						LogUtils.t("NovelSelectorPage",
								"checkPrefetchDone bookId:" + bookId
										+ ", curSerialId:" + curSerialId
										+ ", serialNum:" + serialNum
										+ ", chapterPreNum:" + chapterPreNum);
						// Passes the range that starts after curSerialId and ends at serialNum,
						// plus its length. With curSerialId 10, serialNum 50 and 5 cached chapters
						// found, arg2 becomes 15.
						int doneChapterNum = getNovelContext().getDataManager()
								.getCachedChapterCount(bookId, curSerialId + 1, serialNum,
										serialNum - curSerialId);
						LogUtils.t("NovelSelectorPage",
								"checkPrefetchDone doneChapterNum:"
										+ doneChapterNum);
						Message msg = Message.obtain();
						msg.what = 0;
						msg.arg2 = curSerialId + doneChapterNum;
						msg.arg1 = chapterPreNum;
						uiHandler.sendMessage(msg);
					}
				});
	}

	/**
	 * Needs prefetchTipView, which exists only for pageType 2, and bookArgs with the book keys.
	 */
	private void updatePrefetchProgress(int chapterNum, int chapterIndex) {
		// Requests start at the chapter after chapterIndex; the same value serves as a one-chapter
		// count.
		int base = 1;
		NovelBookInfo bookInfo = null;
		ChapterInfo chapterInfo = null;
		String bookId = bookArgs.getString("book_id");
		int serialId = bookArgs.getInt("book_serial_id");
		int serialNum = bookArgs.getInt("book_serial_num");
		int cpId = bookArgs.getInt("book_import_src_cp_id");
		int payType = bookArgs.getInt("book_pay_auto");

		// Prefers the cached chapter's name, falling back to the text manager's title for that
		// index.
		chapterInfo = getNovelContext().getDataManager().loadCachedChapter(bookId, chapterIndex);
		String chapterText = (chapterInfo != null ? chapterInfo.serialName
				: getNovelContext().getTextManager().getChapterTitle(bookId, chapterIndex, 0L, 0));
		ResourceUtils.getString(StringRes.novelPrefetchTipDefault);
		String prefetchProgressStr = ResourceUtils.formatString(StringRes.novelPrefetchProgress,
				new Object[] { chapterText });

		prefetchTipView.setText(prefetchProgressStr);

		// chapterIndex equal to serialNum means the count reached the last known chapter: no
		// request is made, and the all-cached text replaces the progress only when the cache
		// status is 3.
		if (chapterIndex == serialNum) {
			BookCacheInfo bookCacheInfo = getNovelContext().getCacheManager()
					.findCacheInfo(bookId);
			if (bookCacheInfo != null
					&& bookCacheInfo.status == 3) {
				prefetchTipView.setText(ResourceUtils.getString(StringRes.novelPrefetchAllCached));

			}
			return;
		}

		// The shelf entry supplies latestSerialId and the finished state; without it only the
		// progress text stays and no request is made.
		bookInfo = getNovelContext().getDataManager().findShelfBookById(bookId,
				2, cpId);

		if (bookInfo == null) {
			prefetchTipView.setText(prefetchProgressStr);
		}

		if (bookInfo != null) {
			// Either request the chapters up to the book's last chapter or
			// show how far the prefetch has already got
			do {
				// Taken only for an unfinished book whose latestSerialId is already reached by
				// chapterIndex or by the window ending at chapterIndex + 1 + chapterNum.
				if (!bookInfo.isFinished()
						&& (bookInfo.isFinished()
								|| chapterIndex >= bookInfo.latestSerialId
								|| chapterIndex + 1 + chapterNum >= bookInfo.latestSerialId)) {
					if (!bookInfo.isFinished()) {
						if (chapterIndex < bookInfo.latestSerialId
								&& (chapterIndex + 1 + chapterNum > bookInfo.latestSerialId)) {
							// Fetches only up to the book's last chapter. With latestSerialId 100
							// and chapterIndex 95, it requests 5 chapters starting at 96.
							getNovelContext().getDataManager().requestOptContents(bookId,
									cpId,
									payType,
									chapterIndex + base,
									bookInfo.latestSerialId - chapterIndex,
									serialNum,
									0,
									"",
									102,
									0, "", "", false, false, null);

						} else if (chapterIndex > serialId) {
							prefetchTipView.setText(prefetchProgressStr);
						} else {
							getNovelContext()
									.getDataManager()
									.requestOptContents(bookId,
											cpId,
											payType,
											chapterIndex + base,
											base,
											serialNum,
											0,
											"",
											102,
											0, "", "", false, false, null);
						}
					}

					break;
				}
				// Once the prefetch is at least a level (50, 20 or 10 chapters) ahead of
				// book_serial_id and that level covers chapterNum, the target is met and only
				// progress is shown. Example: serialId 100, chapterIndex 125, chapterNum 20 fails
				// the 50 check but passes the 20 check.
				if ((chapterIndex - serialId) >= 50 && 50 >= chapterNum) {
					prefetchTipView.setText(prefetchProgressStr);
					break;
				}

				if ((chapterIndex - serialId) >= 20 && 20 >= chapterNum) {
					prefetchTipView.setText(prefetchProgressStr);
					break;
				}
				if ((chapterIndex - serialId) >= 10 && 10 >= chapterNum) {
					prefetchTipView.setText(prefetchProgressStr);
					break;
				}

				// A positive target shows the in-progress text; a request is sent only when
				// chapterNum exceeds lastPrefetchCount, so repeated calls with the same target
				// wait for onNovelEvent to reset it.
				if (chapterNum > 0) {
					prefetchTipView.setText(ResourceUtils
							.getString(StringRes.novelPrefetchInProgress));

					if (chapterNum > lastPrefetchCount) {
						lastPrefetchCount = chapterNum;
						// curCount counts chapters from serialId through chapterIndex, leafCount
						// what remains of the target. Example: serialId 100, chapterIndex 104,
						// chapterNum 10 give curCount 5 and leafCount 6, so up to 6 chapters from
						// 105 are requested, capped at serialNum - chapterIndex; a non-positive
						// leafCount falls back to chapterNum.
						int curCount = (chapterIndex - serialId + 1);
						int leafCount = chapterNum - curCount + 1;
						int prefetchCount = leafCount > 0 ? leafCount
								: chapterNum;
						getNovelContext()
								.getDataManager()
								.requestOptContents(bookId,
										cpId,
										payType,
										chapterIndex + base,
										Math.min(serialNum - chapterIndex,
												prefetchCount), serialNum,
										0, "",
										102,
										0, "", "", false, false, null);
					}
				} else if (chapterNum == 0) {
					// A zero target restores the default tip; a negative one changes nothing.
					prefetchTipView.setText(ResourceUtils
							.getString(StringRes.novelPrefetchTipDefault));
				}
			} while (false);
		}

		LogUtils.t("NovelSelectorPage",
				"mPrefetchPrg text:" + String.valueOf(prefetchTipView.textView.getText()));
	}

	/**
	 * Passes the chosen index straight to applySelection, which saves the matching mode.
	 */
	public void onItemSelected(int nIndex) {
		applySelection(nIndex);
	}

	@Override
	public void updateBundle(Bundle args, Object keys) {
		super.updateBundle(args, keys);
	}

	/**
	 * Adds a divider along the bottom of an item, indented by the divider left margin, and clears
	 * the item's padding so the bottom-aligned divider sits at the item's edge.
	 */
	public void addBottomDivider(ViewGroup parent) {
		int dividerSize = 1;

		DividerView divider = new DividerView(getContext());
		divider.setBackgroundIds(WidgetConstants.NONE, ColorRes.novelDividerColor);
		RelativeLayout.LayoutParams divLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, dividerSize);
		divLayoutParams.leftMargin = ResourceUtils
				.getDimensionPixelSize(DimenRes.novelDividerMarginLeft);
		// The divider is 1 px high.
		divLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		divider.setLayoutParams(divLayoutParams);
		parent.addView(divider);
		parent.setPadding(0, 0, 0, 0);
	}

	/**
	 * Engine callback, delivered while the page is registered between active and deactive.
	 */
	@Override
	public void onNovelEvent(NovelEvent e) {
		LogUtils.t("NovelSelectorPage", "curSerialId :" + e.curSerialId + "|getConType:"
				+ e.flags);

		// Event type 2 with flags 102 matches the prefetchChapters calls above, which all pass
		// 102.
		if (e.type == 2 && e.flags == 102) {
			// Clearing the count lets the next updatePrefetchProgress call send a request again.
			lastPrefetchCount = -1;
			if (prefetchTipView != null && !isLocalNovel) {
				if (e.success && e.data instanceof OptContentRsp) {
					// Keeps the highest anchor serialId across responses and the name of the
					// chapter holding it. Example: serialIds 12, 15 and 14 leave maxSerialId 15
					// and chapter 15's name, since 14 no longer equals the maximum.
					for (BookSerialContent content : ((OptContentRsp) e.data).contents) {
						if (content.bookInfo != null && content.bookInfo.stAnchor != null) {
							maxSerialId = Math.max(maxSerialId,
									content.bookInfo.stAnchor.serialId);
							if (maxSerialId == content.bookInfo.stAnchor.serialId) {
								chapterName = content.serialName;
							}
						}
					}

					LogUtils.t("NovelSelectorPage", "chapterName:"
							+ chapterName + "|getCurPrefectSize():"
							+ NovelUtils.getLevelLimit(preparedChapterNum));

					// On the final response the tip names the furthest chapter, then the tracking
					// state resets for the next prefetch.
					if (e.finished) {
						maxSerialId = 1;
						prefetchTipView.setText(ResourceUtils.formatString(StringRes.novelPrefetchProgress,
								new Object[] { chapterName }));
						chapterName = "";
					}
				} else if (!e.success) {
					maxSerialId = 1;
					chapterName = "";
					prefetchTipView.setText(ResourceUtils.getString(StringRes.novelPrefetchFailed));

				}
				prefetchTipView.invalidate();
			}
		}
	}

	/**
	 * Builds the choice list from listData under parentView and selects the item matching the
	 * stored setting; needs listData and style set first.
	 */
	public void addChapterGroup(QBLinearLayout parentView) {
		chapterGroup = new ChapterGroupView(getContext(), this);
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		p.topMargin = 0;
		// appType 0 uses one background drawable, 1 adds a night color, and other values keep the
		// default background.
		if (getNovelContext().appType == 0) {
			chapterGroup.setBackgroundDrawableId(DrawableRes.novelGroupBg);
		} else if (getNovelContext().appType == 1) {
			chapterGroup.setBackgroundIds(DrawableRes.novelGroupBg, ColorRes.novelGroupBgColorNight);
		}

		chapterGroup.setLayoutParams(p);
		parentView.addView(chapterGroup);

		if (listData != null) {
			int size = listData.length;
			for (int i = 0; i < size; i++) {
				chapterGroup.addItem(listData[i]);
				chapterGroup.getItem(i).textView.setTextColorIds(ColorRes.novelSettingTextColor, 0);
				chapterGroup.getItem(i).setItemBackgroundIds(0, ColorRes.novelItemBgColor, 0,
						style.iconPressedId);
				if (i < size - 1) {

					addBottomDivider(chapterGroup.getItem(i));
				}
			}

			// The last item gets no divider, so its padding is cleared here instead.
			chapterGroup.getItem(size - 1).setPadding(0, 0, 0, 0);

			chapterGroup.setSelectedIndex(getSelectedIndex());

		}
		parentView.requestLayout();
	}

	/**
	 * Handles no commands.
	 */
	@Override
	public boolean handleCommand(int cmd, String arg1, String arg2,
			boolean isCancellable) {
		return false;
	}

	/**
	 * Registers with the engine so onNovelEvent receives prefetch responses; deactive removes the
	 * page again.
	 */
	@Override
	public void active() {
		getNovelContext().getEngine().addListener(this);
		super.active();
	}

	/**
	 * Maps a list index to the mode value for the current pageType and saves it in settings; an
	 * index outside the mapped range keeps and saves the previous prefetchMode.
	 */
	public void applySelection(int nIndex) {
		switch (pageType) {

		case 1:

			if (nIndex == 0) {
				prefetchMode = 5;
			} else if (nIndex == 1) {
				prefetchMode = 6;
			} else if (nIndex == 2) {
				prefetchMode = 7;
			} else if (nIndex == 3) {
				prefetchMode = 8;
			} else if (nIndex == 4) {
				prefetchMode = 9;
			}

			StatManager.getInstance().userAction("H51");

			getNovelContext().settings.setPrefetchHeadMode(prefetchMode);
			getNovelContext().settings.setChanged(true);

			break;

		case 2:

			// Choosing any option but the first on an online book needs a network; without one a
			// toast appears and nothing is saved.
			if (!isLocalNovel && nIndex != 0) {
				if (!Apn.isNetworkConnected()) {
					ToastUtils.show(StringRes.novelNetworkUnavailable,
							0);
					break;
				}
			}

			if (nIndex == 0) {
				prefetchMode = 1;
			} else if (nIndex == 1) {
				prefetchMode = 2;
			} else if (nIndex == 2) {
				prefetchMode = 3;
			} else if (nIndex == 3) {
				prefetchMode = 4;
			}

			preparedChapterNum = prefetchMode;
			StatManager.getInstance().userAction("H52");

			getNovelContext().settings.setPrefetchMode(prefetchMode);
			getNovelContext().settings.setChanged(true);

			// Online books start prefetching at once, with the chapter count
			// NovelUtils.getLevelLimit gives for the mode.
			if (!isLocalNovel) {
				doPrefetch(NovelUtils.getLevelLimit(prefetchMode));
			}

			break;
		// Indexes 0 to 3 map to modes 2 to 5.
		case 3:
			if (nIndex == 0) {
				prefetchMode = 2;
			} else if (nIndex == 1) {
				prefetchMode = 3;
			} else if (nIndex == 2) {
				prefetchMode = 4;
			} else if (nIndex == 3) {
				prefetchMode = 5;
			}

			StatManager.getInstance().userAction("H51");
			getNovelContext().settings.setPicMode(prefetchMode);
			break;

		// Page reading modes run in reverse: index 0 is 12 and index 4 is 8.
		case 4:
			if (nIndex == 0) {
				prefetchMode = 12;
			} else if (nIndex == 1) {
				prefetchMode = 11;
			} else if (nIndex == 2) {
				prefetchMode = 10;
			} else if (nIndex == 3) {
				prefetchMode = 9;
			} else if (nIndex == 4) {
				prefetchMode = 8;
			}
			getNovelContext().settings.setPageReadingMode(prefetchMode);
			break;

		default:
			break;
		}

	}

	/**
	 * Starts a prefetch of chapterPreNum chapters for the book in bookArgs. Offline, it reverts
	 * the choice to the first item and mode 1 with the default tip; with cache status 3 it only
	 * shows the all-cached text; otherwise it hands off to checkPrefetchDone. Needs chapterGroup
	 * and prefetchTipView to exist.
	 */
	void doPrefetch(int chapterPreNum) {
		boolean bundleLocalNovel = bookArgs.getBoolean("key_local_novel",
				false);

		LogUtils.t("NovelSelectorPage", "doPrefetch chapterPreNum:"
				+ chapterPreNum);

		LogUtils.t("NovelSelectorPage", "doPrefetch mPreparedChapterNum:"
				+ preparedChapterNum);

		if (!Apn.isNetworkConnected()) {

			chapterGroup.setSelectedIndex(0);
			StatManager.getInstance().userAction("H52");
			getNovelContext().settings.setPrefetchMode(
					1);
			getNovelContext().settings.setChanged(true);

			prefetchTipView.setText(ResourceUtils.getString(StringRes.novelPrefetchTipDefault));
			prefetchTipView.invalidate();

		} else {

			final String bookId = bookArgs.getString("book_id");

			BookCacheInfo bookCacheInfo = getNovelContext().getCacheManager()
					.findCacheInfo(bookId);

			if (bookCacheInfo != null
					&& bookCacheInfo.status == 3) {
				prefetchTipView.setText(ResourceUtils.getString(StringRes.novelPrefetchAllCached));
				return;
			}

			final int curSerialId = bookArgs.getInt("book_serial_id");
			final int serialNum = bookArgs.getInt("book_serial_num");
			checkPrefetchDone(bookId, curSerialId, serialNum, chapterPreNum);

		}

	}

	/**
	 * Paging is not supported here.
	 */
	public boolean pageUp(boolean bNotify) {
		return false;
	}

	public boolean pageDown(boolean bNotify) {
		return false;
	}

	/**
	 * Stops engine events from reaching onNovelEvent once the page is inactive.
	 */
	@Override
	public void deactive() {
		getNovelContext().getEngine().removeObserver(this);
		super.deactive();
	}

	public void destroy() {
	}

	/**
	 * Bound to the main looper with this page as callback, so background results reach the views
	 * on the UI thread.
	 */
	final Handler uiHandler = new Handler(Looper.getMainLooper(), this);

	/**
	 * Only what 0 is handled: arg1 carries the target count and arg2 the chapter index reached.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean bRet = false;

		switch (msg.what) {
			case 0 :
				updatePrefetchProgress(msg.arg1, msg.arg2);
				bRet = true;
				break;

			default :
				bRet = false;
		}
		return bRet;
	}

	/**
	 * Fullscreen only when hosted by a NovelBaseContainer in native mode.
	 */
	@Override
	protected boolean supportsFullscreen() {
		if (pageHost instanceof NovelBaseContainer) {
			return ((NovelBaseContainer) pageHost).isNativeMode();
		}
		return false;
	}

	/**
	 * Id 1 is the title bar's left button set in buildLayout; tapping it goes back.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == 1) {
			getPageHost().back(false);
		}
	}

	/**
	 * bookArgs, style and readArguments must come before buildLayout. It reads pageTitle,
	 * pageType, listData and style.
	 */
	public NovelSelectorPage(Context context, PageHost pageHost,
			Bundle arguments) {
		super(context, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT), pageHost, arguments);
		bookArgs = arguments;
		style = new NovelThemeRes();
		readArguments(bookArgs);
		buildLayout();
	}

	@Override
	public void switchSkin() {
		super.switchSkin();
	}

	/**
	 * Stacks the title bar over an item container holding the list; for pageType 2 it also adds
	 * the prefetch tip and, for online books, a note. The top margin for the top bar applies only
	 * in native mode.
	 */
	void buildLayout() {
		QBLinearLayout layout = new QBLinearLayout(getContext());
		layout.setOrientation(QBLinearLayout.VERTICAL);
		layout.setBackgroundIds(WidgetConstants.NONE, ColorRes.novelPageBgColor);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		layoutParams.bottomMargin = getNovelContext().layoutConfig.getBottomBarHeight();
		layoutParams.gravity = 0;
		if (getPageHost() instanceof NovelBaseContainer
				&& ((NovelBaseContainer) getPageHost()).isNativeMode()) {
			layoutParams.bottomMargin = getNovelContext().layoutConfig.getBottomBarHeight();
			layoutParams.topMargin = getNovelContext().layoutConfig.getTopBarHeight();
		}
		addView(layout, layoutParams);

		TitleBar.Params params = new TitleBar.Params();
		params.leftButtonId = 1;
		params.leftIconId = DrawableRes.novelTitleBackIcon;
		params.leftText = ResourceUtils.getString(StringRes.novelBack);
		params.titleText = pageTitle;
		titleBar = new NovelToolBar(this, params, 3,
				getNovelContext());
		layout.addView(titleBar);

		ItemContainer itemContainer = new ItemContainer(
				getContext());

		layout.addView(itemContainer, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));

		QBLinearLayout contentLayout = new QBLinearLayout(getContext());
		contentLayout.setOrientation(QBLinearLayout.VERTICAL);
		FrameLayout.LayoutParams contentLayoutParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
		contentLayoutParam.topMargin = ResourceUtils
				.getDimensionPixelSize(DimenRes.novelSettingTopGap);
		contentLayoutParam.bottomMargin = ResourceUtils
				.getDimensionPixelSize(DimenRes.novelSettingBottomGap);
		itemContainer.addView(contentLayout, contentLayoutParam);

		// The list must exist before the pageType 2 block, since applySelection there can reach
		// doPrefetch, which resets the list selection when offline.
		addChapterGroup(contentLayout);

		if (pageType == 2) {
			QBLinearLayout promptContainerLayout = new QBLinearLayout(
					getContext());

			promptContainerLayout.setOrientation(QBLinearLayout.VERTICAL);
			FrameLayout.LayoutParams promptLayoutParam = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			promptLayoutParam.topMargin = ResourceUtils.getDimensionPixelSize(DimenRes.novelPromptMarginTop);
			itemContainer.addView(promptContainerLayout, promptLayoutParam);

			prefetchTipView = createTipView(ResourceUtils
					.getString(StringRes.novelPrefetchTipDefault));

			LinearLayout.LayoutParams tipViewParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tipViewParam.leftMargin = ResourceUtils.getDimensionPixelSize(DimenRes.novelPromptMarginSide);
			tipViewParam.rightMargin = ResourceUtils.getDimensionPixelSize(DimenRes.novelPromptMarginSide);
			tipViewParam.topMargin = ResourceUtils.getDimensionPixelSize(DimenRes.novelPromptMarginTop);

			// A local book shows no note below, so the tip takes the bottom margin itself.
			if (isLocalNovel) {
				tipViewParam.bottomMargin = ResourceUtils.getDimensionPixelSize(DimenRes.novelPromptMarginBottom);
			}

			tipViewParam.gravity = Gravity.CENTER;
			promptContainerLayout.addView(prefetchTipView, tipViewParam);

			TextBlockView prefetchErrorTipView = createTipView(ResourceUtils
					.getString(StringRes.novelPrefetchNote));

			tipViewParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tipViewParam.leftMargin = ResourceUtils.getDimensionPixelSize(DimenRes.novelPromptMarginSide);
			tipViewParam.rightMargin = ResourceUtils.getDimensionPixelSize(DimenRes.novelPromptMarginSide);
			tipViewParam.topMargin = ResourceUtils.getDimensionPixelSize(DimenRes.novelPromptMarginTop);
			tipViewParam.bottomMargin = ResourceUtils.getDimensionPixelSize(DimenRes.novelPromptMarginBottom);
			tipViewParam.gravity = Gravity.CENTER;

			if (!isLocalNovel) {
				promptContainerLayout.addView(prefetchErrorTipView,
						tipViewParam);
				// Re-applies the stored choice, which saves it again and starts a prefetch as soon
				// as the page is built; prefetchTipView is already set by then.
				applySelection(getSelectedIndex());
			}

		}
	}

	/**
	 * Inverse of applySelection: reads the stored mode for pageType into prefetchMode and returns
	 * its list index; an unknown mode or page type gives 0.
	 */
	public int getSelectedIndex() {
		int index = 0;
		switch (pageType) {
		case 1:
			prefetchMode = getNovelContext().settings.getPrefetchHeadMode();
			if (prefetchMode == 5) {
				index = 0;
			} else if (prefetchMode == 6) {
				index = 1;
			} else if (prefetchMode == 7) {
				index = 2;
			} else if (prefetchMode == 8) {
				index = 3;
			} else if (prefetchMode == 9) {
				index = 4;
			}
			break;

		case 2:
			prefetchMode = getNovelContext().settings.getPrefetchMode();
			if (prefetchMode == 1) {
				index = 0;
			} else if (prefetchMode == 2) {
				index = 1;
			} else if (prefetchMode == 3) {
				index = 2;
			} else if (prefetchMode == 4) {
				index = 3;
			}

			break;
		case 3:
			prefetchMode = getNovelContext().settings.getPicMode();
			if (prefetchMode == 2) {
				index = 0;
			} else if (prefetchMode == 3) {
				index = 1;
			} else if (prefetchMode == 4) {
				index = 2;
			} else if (prefetchMode == 5) {
				index = 3;
			}
			break;
		case 4:
			prefetchMode = getNovelContext().settings.getPageReadingMode();
			index = 0;
			if (prefetchMode == 12) {
				index = 0;
			} else if (prefetchMode == 11) {
				index = 1;
			} else if (prefetchMode == 10) {
				index = 2;
			} else if (prefetchMode == 9) {
				index = 3;
			} else if (prefetchMode == 8) {
				index = 4;
			}
			break;

		default:
			break;
		}
		return index;

	}

}
