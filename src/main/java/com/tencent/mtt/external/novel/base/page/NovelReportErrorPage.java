/*
 * Builds a form for reporting an error in a book chapter: the book title, author and chapter taken
 * from the bundle, a single-choice list of reasons, a multi-line text box and a submit button.
 * Submitting sends the selected reason code, the three names, the typed text and the bundle's book
 * id through the novel engine. The reply comes back as an engine event, which onNovelEvent turns
 * into handler messages; the handler shows a success or failure toast and, after a success, closes
 * the page one second later. selectedType is the state shared between the reason list's listener
 * and submitReport, and it is reset to the default after every send.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.base.page.TitleBar;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.base.MttEditTextLayout;
import com.tencent.mtt.base.ui.base.MttEditTextViewNew;
import com.tencent.mtt.base.ui.edittext.EditTextViewBaseNew;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.DimenRes;
import com.tencent.mtt.external.res.DrawableRes;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.external.novel.base.MTT.UserChapterReportRsp;
import com.tencent.mtt.external.novel.base.engine.AdCallback;
import com.tencent.mtt.external.novel.base.engine.NovelEvent;
import com.tencent.mtt.uifw2.base.ui.widget.ChapterGroupView;
import com.tencent.mtt.uifw2.base.ui.widget.DividerView;
import com.tencent.mtt.uifw2.base.ui.widget.ItemContainer;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ScrollBehavior;
import com.tencent.mtt.uifw2.base.ui.widget.TextButton;
import com.tencent.mtt.uifw2.base.ui.widget.TextItemView;
import com.tencent.mtt.uifw2.base.ui.widget.WidgetConstants;

/**
 * Registers itself with the novel engine in the constructor so that onNovelEvent receives the
 * report reply.
 */
public class NovelReportErrorPage extends NovelSettingPageBase implements EditTextViewBaseNew.OnEditorActionListener, AdCallback {
	QBLinearLayout rootLayout;
	TitleBar titleBar;
	ReportEditText editText;
	TextItemView bookNameView;
	TextItemView authorView;
	TextItemView serialView;
	QBLinearLayout infoLayout;
	private String serialName;
	private String authorName;
	private String bookName;
	Bundle args;
	ItemContainer container;
	ChapterGroupView catalog;

	final byte typeOne = 1;
	final byte typeTwo = 2;
	final byte typeThree = 3;
	final byte typeZero = 0;
	final byte typeOneAlt = 1;
	final byte typeTwoAlt = 2;
	final int modeOne = 1;

	/**
	 * Matches the last list entry (index 5), which addSettingOptions selects by default.
	 */
	int selectedType = 4;// 默认为4

	final byte submitButtonId = 70;
	final byte styleOne = 1;
	final byte styleTwo = 2;
	final byte styleThree = 3;
	int leftMargin = ResourceUtils.getDimensionPixelSize(DimenRes.report_page_margin);
	int itemHeight = ResourceUtils.getDimensionPixelSize(DimenRes.report_item_height);
	int itemLeftMargin = ResourceUtils.getDimension(DimenRes.report_item_margin_left);
	int itemRightMargin = ResourceUtils.getDimension(DimenRes.report_item_margin);

	final int maxCount = 5;
	Context context;

	/**
	 * Message 1 carries a reply to check, message 2 shows the failure toast, and message 3 closes
	 * the page; handleReportResult posts 2 and 3, and onNovelEvent posts 1 and 2.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				UserChapterReportRsp rsp = (UserChapterReportRsp) msg.obj;
				handleReportResult(rsp);
			}
				break;
			case 2: {
				ToastUtils.show(ResourceUtils.getString(StringRes.report_failed), 1);
			}
				break;
			case 3:{
				// Message 3 arrives one second after a success, so the page goes back only if it
				// is still active at that point.
				if(pageActive){
					getPageHost().back(false);
				}
			}
				break;
			}
		}
	};
	NovelThemeRes themeRes = null;

	public NovelReportErrorPage(Context context, FrameLayout.LayoutParams params,
			PageHost pageHost, Bundle bundle) {
		super(context, params, pageHost);
		// The bundle must be stored before initViews, because addBookInfo reads the book names
		// from args.
		this.context = context;
		this.args = bundle;
		themeRes = new NovelThemeRes();
		initViews();
		getNovelContext().getEngine().addListener(this);
	}

	private void addSubmitButton() {
		TextButton btn = new TextButton(
				this.context);
		btn.setFocusable(true);
		// onClick matches this id against submitButtonId to start a submit.
		btn.setId(submitButtonId);
		btn.setOnClickListener(this);
		btn.setStyle(7);
		btn.setBackgroundIds(DrawableRes.report_submit_bg, 0, 0, ColorRes.report_submit_mask, DrawableRes.report_submit_bg_pressed,
				255);
		btn.setPadding(0, 0, 0, 0);
		btn.setText(ResourceUtils.getString(StringRes.report_submit));
		btn.setTextSize(ResourceUtils.getDimension(DimenRes.report_submit_text_size));
		btn.setTextColorIds(ColorRes.report_submit_text,
				ColorRes.report_submit_text, ColorRes.report_submit_text_pressed, 255);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ResourceUtils.getDimensionPixelSize(DimenRes.report_submit_width),ResourceUtils.getDimensionPixelSize(DimenRes.report_submit_height));
		params.topMargin = ResourceUtils.getDimension(DimenRes.report_submit_margin);
		params.bottomMargin = ResourceUtils.getDimension(DimenRes.report_submit_margin);
		params.gravity = Gravity.CENTER_VERTICAL;
		this.container.addView(btn, params);

	}

	private void addReportEditor() {
		ReportEditText editor = new ReportEditText(context);
		editText = editor;
		editText.setClearButtonEnabled(false);
		editText.setFocusable(true);
		// The text box is multi-line, top-aligned and has no border or clear button; its input is
		// capped by the watcher added below.
		editText.getEditTextView().setInputType(5);
		editText.setHint((String) ResourceUtils.getText(StringRes.report_editor_hint));

		editText.setTextSizePx(ResourceUtils.getDimension(DimenRes.text_size_medium));
		editText.getEditTextView().singleLine = false;

		editText.setMultiLine(true);

		editText.getEditTextView().setGravity(Gravity.TOP);

		editText.getEditTextView().setOnEditorActionListener(this);
		editText.setBorderVisible(false);
		final MttEditTextViewNew legacyTextView = editor.getEditTextView();
		if (legacyTextView != null) {
			legacyTextView.addTextChangedListener(new TextWatcher() {
				boolean updating = false;

				// Once the text grows past 7 lines, the character just typed is removed again
				public void afterTextChanged(final Editable s) {
					// The updating flag stops the setText below from running this trim again when
					// it fires the watcher a second time.
					if (!updating) {
						updating = true;
						int max = 7;
						if (legacyTextView.getLineCount() > max && s != null) {
							String realText = s.toString();
							int pos = legacyTextView.getSelectionStart();
							// A selection range, a caret at the end, or a caret at the very start
							// means the last character is dropped; otherwise the character just
							// before the caret is cut out, e.g. "abcd" with the caret at 2 becomes
							// "acd".
							if (pos != legacyTextView.getSelectionEnd() || pos >= realText.length() || pos < 1) {
								realText = realText.substring(0, s.length() - 1);
							} else {
								realText = realText.substring(0, pos - 1)
										+ realText.substring(pos);
							}
							// Setting the text moves the caret, so it is placed at the end of the
							// shortened text.
							editText.getEditTextView().setText(realText);
							if (legacyTextView.getText() != null) {
								editText.getEditTextView().setSelection(
										legacyTextView.getText().length());
							}
						}
						updating = false;
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});
		}
		editText.setTextColor(ResourceUtils
				.getColor(ColorRes.report_editor_text));
		editText.setHintTextColor(ResourceUtils.getColor(ColorRes.report_editor_hint_text));
		editText.setBorderColorIds(0, ColorRes.report_editor_border);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ResourceUtils.getDimension(DimenRes.report_editor_height));
		params.topMargin = ResourceUtils.getDimension(DimenRes.report_item_margin_left);
		editText.setPadding(ResourceUtils.getDimension(DimenRes.report_block_padding),
				ResourceUtils.getDimension(DimenRes.report_block_padding),
				ResourceUtils.getDimension(DimenRes.report_block_padding),
				ResourceUtils.getDimension(DimenRes.report_block_padding));
		container.addView(editText, params);

	}

	/**
	 * Runs before every click is handled, so the keyboard closes on both back and submit.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) FunctionWindowManager
				.getInstance().getCurrentActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus is moved to the info block first so that the text box no longer holds it.
		infoLayout.requestFocus();
		imm.hideSoftInputFromWindow(getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	

	/**
	 * Info lines are left-aligned and vertically centred, indented by itemLeftMargin, with a
	 * bottom margin separating the three lines.
	 */
	TextItemView createInfoItem(String text) {
		TextItemView tv = new TextItemView(context);
		tv.setText(text);
		tv.setTextSize(ResourceUtils.getDimension(DimenRes.text_size_medium));
		tv.setTextColorIds(ColorRes.report_info_text,
				ColorRes.report_text_secondary);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		params.bottomMargin = ResourceUtils.getDimension(DimenRes.report_item_margin);
		params.leftMargin = itemLeftMargin;
		tv.setLayoutParams(params);
		return tv;
	}

	/**
	 * The height is the measured height of one line of small text plus an extra amount; topMargin
	 * lets each section header set its own gap.
	 */
	TextItemView createTitleItem(String text, int topMargin) {
		TextItemView tv = new TextItemView(context);
		tv.setText(text);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, StringUtils.getStringHeight(ResourceUtils.getDimension(DimenRes.text_size_small))
						+ ResourceUtils.getDimension(DimenRes.title_item_extra_height));
		params.topMargin = topMargin;
		params.leftMargin = itemLeftMargin;
		params.gravity = Gravity.LEFT;
		tv.setGravity(Gravity.LEFT);
		tv.setLayoutParams(params);
		tv.setTextSize(ResourceUtils.getDimension(DimenRes.text_size_small));
		tv.setTextColorIds(ColorRes.report_title_text,
				ColorRes.report_text_secondary);
		return tv;
	}

	void submitReport(Bundle args) {
		// Without a network a toast is shown and nothing is sent, and the selected reason is kept.
		if (!Apn.isNetworkConnected()) {
			ToastUtils.show(ResourceUtils.getString(StringRes.report_no_network), 1);
			return;
		}

		String errorMessage = editText.getText().toString();
		// The book id comes from the bundle at submit time, while the three names were stored when
		// the info block was built.
		String bookUrl = args.getString("book_id");
		getNovelContext().getEngine().requestUserChapterReport(selectedType, authorName, serialName,
				bookName, errorMessage, bookUrl);

		// The reply arrives later through onNovelEvent and the handler.
		selectedType = 4;// 一次提交之后重置为默认
		// The list shows the default reason again, as the next report sends it.
		catalog.setSelectedIndex(5);
	}
	
	@Override
	public void updateBundle(Bundle bundle, Object o) {
		super.updateBundle(bundle, o);
		// Replaces args and rebuilds the views in place of the old ones, so the book info follows the
		// new bundle.
		args = bundle;
		removeView(rootLayout);
		initViews();
	}

	/**
	 * The divider is one pixel high and pinned to the bottom of the parent through RelativeLayout
	 * rules, indented by itemLeftMargin.
	 */
	public void addDivider(ViewGroup vg) {
		DividerView divider = new DividerView(
				getContext());
		divider.setBackgroundIds(WidgetConstants.NONE,
				ColorRes.report_divider);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		rllp.leftMargin = itemLeftMargin;

		rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		divider.setLayoutParams(rllp);
		vg.addView(divider);
	}

	void handleReportResult(UserChapterReportRsp rsp) {
		// A ret of 0 counts as success; any other value goes to the same failure toast as a failed
		// event.
		if (rsp.ret == 0) {
			ToastUtils.show(ResourceUtils.getString(StringRes.report_succeeded), 1);
			handler.sendEmptyMessageDelayed(3,1000);
		} else {
			handler.sendEmptyMessage(2);
		}
		LogUtils.t("NovelReportErroPage", " UserChapterReportRsp  " + rsp.ret);
	}

	@Override
	public void onNovelEvent(NovelEvent event) {
		// Only type 9 events are handled; a type 9 event that failed or carries anything other
		// than a UserChapterReportRsp is treated as a failed report.
		if (event.type == 9) {
			if (event.success && event.data != null
					&& event.data instanceof UserChapterReportRsp) {
				// The reply is handed over through the handler so that the toast and the back
				// navigation run on the handler's thread.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = event.data;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(2);
			}
		}
	}
	
	@Override
	public boolean setTitleBarText2(int type, String text, String rightText,
			boolean fromNovel) {
		// Always declines, so title text requests never change this page's title bar.
		return false;
	}
	
	@Override
	public void active() {
		super.active();
		getNovelContext().layoutConfig.updateBars();
	}
	
	public void destroy(){
		// Unregisters from the engine that the constructor registered with.
		getNovelContext().getEngine().removeObserver(this);
	}

	@Override
	protected boolean supportsFullscreen() {
		// Full screen is offered only when the host is a NovelBaseContainer that is currently in
		// full screen.
		return pageHost instanceof NovelBaseContainer
				&& ((NovelBaseContainer)pageHost).isFullScreen();
	}
	
	@Override
	public void onClick(View v) {
		hideKeyboard();
		int id = v.getId();
		switch (id) {
		// Id 10 is the back button set on the title bar in initViews.
		case 10: {
			getPageHost().back(false);
			break;
		}
		case submitButtonId: {
			submitReport(args);
			break;
		}

		}
	}

	/**
	 * Tells the scroll handling that the text box can scroll vertically in either direction but
	 * never horizontally.
	 */
	class ReportEditText extends MttEditTextLayout implements ScrollBehavior.ScrollChecker {
		public ReportEditText(Context context) {
			super(context);
		}

		@Override
		public boolean horizontalCanScroll(int direction) {
			return false;
		}

		@Override
		public boolean verticalCanScroll(int direction) {
			return true;
		}

	}

	@Override
	public boolean onEditorAction(EditTextViewBaseNew view, int actionId,
			KeyEvent event) {
		// Returns false for every action, so editor actions are never consumed here.
		return false;
	}

	public void initViews() {
		rootLayout = new QBLinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(ResourceUtils.getColor(ColorRes.report_page_bg));
		FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0);
		// The root layout sits between the top and bottom bars measured by the layout config.
		flParams.bottomMargin = getNovelContext().layoutConfig.getBottomBarHeight();
		flParams.topMargin = getNovelContext().layoutConfig.getTopBarHeight();
		addView(rootLayout, flParams);

		TitleBar.Params params = new TitleBar.Params();
		params.leftButtonId = 10;
		params.leftIconId = DrawableRes.title_back;
		params.leftText = ResourceUtils.getString(StringRes.report_back);
		params.titleText = ResourceUtils.getString(StringRes.report_page_title);
		titleBar = new NovelToolBar(this, params,
				3,getNovelContext());
		rootLayout.addView(titleBar);

		container = new ItemContainer(context);
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0);
		rootLayout.addView(container, containerParams);

		// addBookInfo must run first because it creates infoLayout, which addSettingOptions adds
		// its views into; the editor and the submit button come after it in the container.
		addBookInfo();
		addSettingOptions();
		addReportEditor();
		addSubmitButton();
	}

	@Override
	public boolean pageDown(boolean notify) {
		return false;
	}

	@Override
	public boolean pageUp(boolean notify) {
		return false;
	}

	void addBookInfo() {
		infoLayout = new QBLinearLayout(context);
		infoLayout.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		container.addView(infoLayout, params);

		QBLinearLayout infoBlock = new QBLinearLayout(context);
		infoBlock.setOrientation(LinearLayout.VERTICAL);
		infoBlock.setBackgroundIds(0, ColorRes.report_item_bg, 0,
				0);
		infoLayout.addView(createTitleItem(ResourceUtils.getString(StringRes.report_book_info_title),
				ResourceUtils.getDimension(DimenRes.report_section_margin_top)));
		// With no bundle, each name is an empty string; the values are kept in fields because
		// submitReport sends them.
		bookName = args == null ? "" : args.getString("book_title");
		bookNameView = createInfoItem(ResourceUtils
				.getString(StringRes.report_book_name_label) + bookName);
		authorName = args == null ? "" : args.getString("book_author_name");
		authorView = createInfoItem(ResourceUtils.getString(StringRes.report_author_label)
				+ authorName);
		serialName = args == null ? "" : args.getString("book_serial_name");
		serialView = createInfoItem(ResourceUtils
				.getString(StringRes.report_chapter_label) + serialName);
		infoBlock.addView(bookNameView);
		infoBlock.addView(authorView);
		infoBlock.addView(serialView);
		LinearLayout.LayoutParams infoBlockParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// itemRightMargin is used here as the gap above the info block and as the right margin of
		// the tip below.
		infoBlockParams.topMargin = itemRightMargin;
		infoBlock.setPadding(0, ResourceUtils.getDimension(DimenRes.report_block_padding),
				0, ResourceUtils.getDimension(DimenRes.report_block_padding));
		infoLayout.addView(infoBlock, infoBlockParams);

		TextItemView tip = new TextItemView(context);
		tip.setText(ResourceUtils.getString(StringRes.report_tip));
		tip.setTextColorId(ColorRes.report_tip_text);
		tip.setTextSize(ResourceUtils.getDimensionPixelSize(DimenRes.text_size_small));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = itemLeftMargin;
		lp.rightMargin = itemRightMargin;
		lp.topMargin = ResourceUtils.getDimension(DimenRes.report_section_margin_top);
		infoLayout.addView(tip, lp);

	}

	public void addSettingOptions() {
		infoLayout.addView(createTitleItem(ResourceUtils.getString(StringRes.report_reason_title),
				ResourceUtils.getDimension(DimenRes.report_section_margin_top)));

		catalog = new ChapterGroupView(getContext(),
				new ChapterGroupView.ChapterGroupListener() {
					public void onItemSelected(int index) {
						// List position and reason code differ: indexes 1 and 2 send codes 2 and
						// 1, and indexes 4 and 5 send codes 5 and 4; the other indexes send their
						// own number.
						switch (index) {
						case 0:
							selectedType = 0;
							break;
						case 1:
							selectedType = 2;
							break;
						case 2:
							selectedType = 1;
							break;
						case 3:
							selectedType = 3;
							break;
						case 4:
							selectedType = 5;
							break;
						case 5:
							selectedType = 4;
							break;
						}
					}
				});
		catalog.setCheckIcon(DrawableRes.report_option_checked);
		// Each entry's string resource number equals the code its position sends, e.g. index 1
		// shows report_reason_2 and sends 2.
		String[] texts = new String[] { ResourceUtils.getString(StringRes.report_reason_0),
				ResourceUtils.getString(StringRes.report_reason_2),
				ResourceUtils.getString(StringRes.report_reason_1),
				ResourceUtils.getString(StringRes.report_reason_3),
				ResourceUtils.getString(StringRes.report_reason_5),
				ResourceUtils.getString(StringRes.report_reason_4) };
		if (texts != null) {
			int count = texts.length;
			for (int i = 0; i < count; i++) {
				catalog.addItem(texts[i]);
				ChapterGroupView.Item itemView = catalog.getItem(i);
				itemView.textView.setTextColorIds(ColorRes.report_option_text, 0);
				itemView.setItemBackgroundIds(0, ColorRes.report_item_bg, 0, themeRes.iconPressedId);

				// Every item except the last gets a bottom divider.
				if (i < count - 1) {
					addDivider(itemView);
				}
			}
			// The last item loses its padding and starts out selected, which agrees with the
			// default selectedType of 4.
			catalog.getItem(count - 1).setPadding(0, 0, 0, 0);
			catalog.setSelectedIndex(count - 1);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = ResourceUtils.getDimension(DimenRes.report_item_margin);
		infoLayout.addView(catalog, params);
	}

}
