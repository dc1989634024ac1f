/*
 * Keeps the bookshelf banner for two categories in step with server pushes, local files and
 * downloaded pictures, and builds the views that show it. A push enters through onBannerReceived
 * and is filtered by version in BannerCache on the caller's thread. A worker-thread Handler then
 * swaps in the new ShelfBanner, saves it through BannerStorage and starts picture requests;
 * finished requests come back as worker messages that store the bitmap and save its bytes. Each
 * change is announced by message 101 on the main-thread Handler, which calls every BannerListener
 * with the category, and listeners then call hasBanner or createBannerView. The banner, its
 * version and the two bitmaps are shared between threads and guarded by the cache's monitor, while
 * closing a banner or showing the dialog feeds back through sendInvalidate to use up or drop the
 * current item.
 */
package com.tencent.mtt.external.novel.base.shelfbanner;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.request.RequestTask;
import com.tencent.mtt.base.request.RequestTaskManager;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.base.ui.dialog.base.QBDialogBase;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.browser.action.StatActionBuilder;
import com.tencent.mtt.browser.push.JceCodec;
import com.tencent.mtt.external.R;
import com.tencent.mtt.external.novel.base.MTT.ShelfBanner;
import com.tencent.mtt.external.novel.base.MTT.stShelfBanner;
import com.tencent.mtt.external.novel.base.MTT.stShelfBannerEx;
import com.tencent.mtt.external.novel.base.engine.UrlHandler;
import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.base.page.NovelPageBase;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.DividerView;
import com.tencent.mtt.uifw2.base.ui.widget.WidgetConstants;
import com.tencent.mtt.uifw2.base.ui.widget.TextItemView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

public class ShelfBannerManager implements Handler.Callback
{
  /**
   * Category values index the two-slot pictures array, the oldItems array in the worker and the
   * picture file names "p0" and "p1", so they have to stay 0 and 1.
   */
  public static int CATEGORY_FIRST = 0;
  public static int CATEGORY_SECOND = 1;
  NovelContext novelContext;
  /**
   * Built on the main looper with this object as callback, so handleMessage and every listener
   * call run on the UI thread whichever thread the cache posts from.
   */
  Handler uiHandler;
  ShelfBannerManager.BannerCache cache;
  /**
   * A set, so a listener added twice is still called once per notice; the calling order is not
   * defined.
   */
  HashSet<ShelfBannerManager.BannerListener> listeners = new HashSet();

  /**
   * The cache constructor at once queues the disk load on the worker thread, so a banner saved by
   * an earlier run becomes visible to hasBanner shortly after construction; that load posts no
   * message 101, so listeners hear only of later changes.
   */
  public ShelfBannerManager(NovelContext paramNovelContext)
  {
    this.novelContext = paramNovelContext;
    this.uiHandler = new Handler(Looper.getMainLooper(), this);
    this.cache = new ShelfBannerManager.BannerCache(paramNovelContext, this.uiHandler);
  }

  /**
   * Routes a banner's target url; an empty url does nothing. Inside a container, and unless
   * paramInt is 2, the checks run in this order: a url with the novel prefix is loaded in the
   * container, a url the UrlHandler matches as kind 4 or 5 opens page 30, kind 1 opens page 23,
   * and any other url with paramInt 1 opens page 32. Every remaining case, including a null
   * container or paramInt 2, ends in the browser open at the end.
   */
  public static void openRedirectUrl2(String paramString, int paramInt, NovelBaseContainer paramNovelBaseContainer, Bundle paramBundle)
  {
    if (!TextUtils.isEmpty(paramString))
    {
      LogUtils.t("NovelShelfBannerManager", "openRedirectUrl(" + paramString + ", " + paramInt + ", " + paramNovelBaseContainer + ") bundle=" + paramBundle);
      // A fresh Bundle lets the openPage branches add their keys without a null check; a caller's
      // bundle, when given, is passed on with these keys added.
      if (paramBundle == null)
        paramBundle = new Bundle();
      if (paramNovelBaseContainer != null)
      {
        UrlHandler localUrlHandler = paramNovelBaseContainer.getNovelContext().urlHandler;
        if (paramInt != 2)
        {
          // Urls with this prefix are loaded as they are, and the bundle is not used.
          if (paramString.startsWith("qb://ext/novel"))
          {
            if (paramNovelBaseContainer != null)
            {
              paramNovelBaseContainer.loadUrl2(paramString, 0);
              return;
            }
          }
          else if ((localUrlHandler.isUrlOfType(paramString, 4, (byte)1)) || (localUrlHandler.isUrlOfType(paramString, 5, (byte)0)))
          {
            if (paramNovelBaseContainer != null)
            {
              paramBundle.putString("book_quan_info_url", paramString);
              paramBundle.putBoolean("book_quan_from_titlebar", true);
              paramNovelBaseContainer.openPage(30, paramBundle, true);
              return;
            }
          }
          else if (localUrlHandler.isUrlOfType(paramString, 1, (byte)0))
          {
            if (paramNovelBaseContainer != null)
            {
              paramBundle.putString("book_url", paramString);
              paramNovelBaseContainer.openPage(23, paramBundle, true);
              return;
            }
          }
          else if ((paramInt == 1) && (paramNovelBaseContainer != null))
          {
            // Reached only when no earlier check matched the url; paramInt 1 keeps such a url
            // inside the novel pages instead of the browser.
            paramBundle.putString("book_content_ad_link", paramString);
            paramNovelBaseContainer.openPage(32, paramBundle, true);
            return;
          }
        }
      }
      // Not handled inside the novel pages: hand the url to the browser
      new StatActionBuilder(paramString).setOpenType(1).setFromWhere((byte)39).execute();
    }
  }

  /**
   * Builds the UI for one category from a snapshot taken under the cache lock, so item and picture
   * belong together; the category must be 0 or 1 because it indexes the pictures array. Null means
   * no valid item or no picture yet. Because findBanner only returns valid items, category 0 holds
   * type 0 or 1 and category 1 holds type 4, exactly the types createView and createDialog accept,
   * so a non-null snapshot always yields a view or dialog. The dialog is returned unshown.
   */
  public Object createBannerView(NovelPageBase paramNovelPageBase, int paramInt)
  {
    Object[] arrayOfObject = this.cache.getPictureDrawable(paramInt);
    if ((arrayOfObject == null) || (arrayOfObject.length < 2) || (arrayOfObject[0] == null) || (arrayOfObject[1] == null))
      return null;
    stShelfBannerEx localstShelfBannerEx = (stShelfBannerEx)arrayOfObject[0];
    Drawable localDrawable = (Drawable)arrayOfObject[1];
    if (paramInt == CATEGORY_FIRST)
      return new BannerViewFactory().createView(paramNovelPageBase, localstShelfBannerEx, localDrawable);
    return new BannerViewFactory().createDialog(paramNovelPageBase, localstShelfBannerEx, localDrawable);
  }

  /**
   * Empty until a push is accepted or a stored banner is restored; a pushed version is set before
   * the worker has installed that banner.
   */
  public String getVersion()
  {
    return this.cache.version;
  }

  /**
   * Runs the version filter on the calling thread; everything after it happens on the worker
   * thread, so the banner is not yet swapped in when this returns.
   */
  public void onBannerReceived(ShelfBanner paramShelfBanner)
  {
    this.cache.onPushBanner(paramShelfBanner);
  }

  public void addListener(ShelfBannerManager.BannerListener paramBannerListener)
  {
    this.listeners.add(paramBannerListener);
  }

  /**
   * True only when a current banner exists and the category's picture has loaded; the category
   * must be 0 or 1.
   */
  public boolean hasBanner(int paramInt)
  {
    return this.cache.hasPicture(paramInt);
  }

  public void removeListener(ShelfBannerManager.BannerListener paramBannerListener)
  {
    this.listeners.remove(paramBannerListener);
  }

  /**
   * Only message 101 is handled, with the category in arg1. It is sent both when a picture becomes
   * available and when a category loses its item or picture, so listeners must check hasBanner or
   * createBannerView rather than assume a picture. A listener must not add or remove listeners
   * from inside the callback, because the set is being iterated.
   */
  @Override
  public boolean handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    default:
      return false;
    case 101:
    }
    Iterator localIterator = this.listeners.iterator();
    while (true)
    {
      if (!localIterator.hasNext())
        return true;
      ((ShelfBannerManager.BannerListener)localIterator.next()).onCategoryPictureReady(paramMessage.arg1);
    }
  }

  /**
   * Called on the main thread with CATEGORY_FIRST or CATEGORY_SECOND.
   */
  public static abstract interface BannerListener
  {
    public abstract void onCategoryPictureReady(int paramInt);
  }

  /**
   * Not static, because createView reads the outer manager's novelContext for the app type.
   */
  class BannerViewFactory
  {
    BannerViewFactory()
    {
    }

    /**
     * Builds the pop-up for a type-4 item and returns null for any other type. The layout stacks
     * the picture, a brief of at most two lines, a one-pixel divider, and a row of cancel and
     * confirm buttons split by a one-pixel divider; ids 501 to 506 let each view be placed
     * relative to the one before it. The dialog is not shown here.
     */
    QBDialogBase createDialog(NovelPageBase paramNovelPageBase, stShelfBannerEx paramstShelfBannerEx, Drawable paramDrawable)
    {
      Context localContext = paramNovelPageBase.getContext();
      QBDialogBase localDialog;
      if (paramstShelfBannerEx.stBanner.iType != 4)
      {
        localDialog = null;
      }
      else
      {
        localDialog = new QBDialogBase(localContext, R.style.novel_banner_dialog);
        localDialog.requestWindowFeature(1);
        localDialog.enableShowingFilter(true);
        Window localWindow = localDialog.getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        // Dims what lies behind the dialog by half once the attributes are written back through
        // setAttributes.
        localLayoutParams.dimAmount = 0.5F;
        localWindow.setAttributes(localLayoutParams);
        localWindow.addFlags(2);
        int dialogWidth = ResourceUtils.getDimensionPixelSize(R.dimen.novel_dialog_width);
        int buttonHeight = ResourceUtils.getDimension(R.dimen.novel_dialog_button_height);
        QBRelativeLayout localQBRelativeLayout = new QBRelativeLayout(localDialog.getContext());
        localQBRelativeLayout.setBackgroundIds(R.drawable.novel_dialog_bg, 0);
        localDialog.setContentView(localQBRelativeLayout, new ViewGroup.LayoutParams(dialogWidth, -2));
        QBImageView localImageView = new QBImageView(localDialog.getContext());
        localImageView.setUseMaskForNightMode(true);
        localImageView.setId(501);
        localImageView.setImageDrawable(paramDrawable);
        localImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(dialogWidth, ResourceUtils.getDimensionPixelSize(R.dimen.novel_dialog_image_height));
        localLayoutParams1.addRule(10);
        localQBRelativeLayout.addView(localImageView, localLayoutParams1);
        TextItemView briefView = new TextItemView(localDialog.getContext());
        briefView.setId(502);
        briefView.setTextColorId(R.color.novel_text_normal);
        briefView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.novel_dialog_text_size));
        briefView.setSingleLine(false);
        briefView.setMaxLines(2);
        briefView.setGravity(17);
        briefView.setEllipsize(TextUtils.TruncateAt.END);
        briefView.setText(paramstShelfBannerEx.stBanner.sBrief);
        RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(-1, -2);
        int horizontalMargin = ResourceUtils.getDimension(R.dimen.novel_dialog_text_margin_horizontal);
        localLayoutParams2.rightMargin = horizontalMargin;
        localLayoutParams2.leftMargin = horizontalMargin;
        int verticalMargin = ResourceUtils.getDimension(R.dimen.novel_dialog_text_margin_vertical);
        localLayoutParams2.bottomMargin = verticalMargin;
        localLayoutParams2.topMargin = verticalMargin;
        localLayoutParams2.addRule(3, localImageView.getId());
        localQBRelativeLayout.addView(briefView, localLayoutParams2);
        DividerView localSeparator1 = new DividerView(localDialog.getContext());
        localSeparator1.setId(503);
        localSeparator1.setFocusable(false);
        localSeparator1.setBackgroundIds(WidgetConstants.NONE, R.color.novel_divider);
        RelativeLayout.LayoutParams localLayoutParams3 = new RelativeLayout.LayoutParams(-1, 1);
        localLayoutParams3.addRule(3, briefView.getId());
        localQBRelativeLayout.addView(localSeparator1, localLayoutParams3);
        TextItemView cancelButton = new TextItemView(localDialog.getContext());
        cancelButton.setId(504);
        cancelButton.setTextColorId(R.color.novel_text_normal);
        cancelButton.setTextSize(ResourceUtils.getDimension(R.dimen.novel_dialog_button_text_size));
        cancelButton.setGravity(17);
        cancelButton.setText(ResourceUtils.getString(R.string.novel_dialog_cancel));
        cancelButton.setFocusable(true);
        // Cancel takes half the width less one pixel, leaving room for the vertical divider; a
        // 600-pixel dialog gives it 299.
        RelativeLayout.LayoutParams localLayoutParams4 = new RelativeLayout.LayoutParams(dialogWidth / 2 - 1, buttonHeight);
        localLayoutParams4.addRule(9);
        localLayoutParams4.addRule(3, localSeparator1.getId());
        localQBRelativeLayout.addView(cancelButton, localLayoutParams4);
        DividerView localSeparator2 = new DividerView(localDialog.getContext());
        localSeparator2.setId(505);
        localSeparator2.setFocusable(false);
        localSeparator2.setBackgroundIds(WidgetConstants.NONE, R.color.novel_divider);
        RelativeLayout.LayoutParams localLayoutParams5 = new RelativeLayout.LayoutParams(1, buttonHeight);
        localLayoutParams5.addRule(3, localSeparator1.getId());
        localLayoutParams5.addRule(1, cancelButton.getId());
        localQBRelativeLayout.addView(localSeparator2, localLayoutParams5);
        TextItemView confirmButton = new TextItemView(localDialog.getContext());
        confirmButton.setId(506);
        confirmButton.setTextColorId(R.color.novel_text_highlight);
        confirmButton.setTextSize(ResourceUtils.getDimension(R.dimen.novel_dialog_button_text_size));
        confirmButton.setGravity(17);
        confirmButton.setText(ResourceUtils.getString(R.string.novel_dialog_confirm));
        confirmButton.setFocusable(true);
        // Confirm takes what is left after cancel and the divider, so the row fills the dialog
        // exactly even for odd widths: 600 gives 600 - 299 - 1 = 300, and 601 gives 601 - 299 - 1
        // = 301.
        RelativeLayout.LayoutParams localLayoutParams6 = new RelativeLayout.LayoutParams(dialogWidth - localLayoutParams4.width - 1, buttonHeight);
        localLayoutParams6.addRule(11);
        localLayoutParams6.addRule(3, localSeparator1.getId());
        localQBRelativeLayout.addView(confirmButton, localLayoutParams6);
        // The item's redirect type goes in as the listener's category, and one listener tells the
        // two buttons apart by reference; registering it as show listener as well means the first
        // show uses up one display of the item.
        ShelfBannerManager.BannerDialogListener localBannerDialogListener = new ShelfBannerManager.BannerDialogListener(paramstShelfBannerEx.stBanner.sRefer, paramstShelfBannerEx.stBanner.iRedirectType, localDialog, confirmButton, cancelButton, paramNovelPageBase);
        confirmButton.setOnClickListener(localBannerDialogListener);
        cancelButton.setOnClickListener(localBannerDialogListener);
        localDialog.setOnShowListener(localBannerDialogListener);
      }
      return localDialog;
    }

    /**
     * Builds the inline banner for a type-0 item, picture only, or a type-1 item, picture beside a
     * brief and a description line, and returns null for any other type. Child views use the
     * application context while the BannerView wrapper uses the page. The wrapper gets the target
     * url and redirect type, can be closed when iCanClose is non-zero, and gets a close listener
     * that holds no dialog.
     */
    BannerView createView(NovelPageBase paramNovelPageBase, stShelfBannerEx paramstShelfBannerEx, Drawable paramDrawable)
    {
      Context localContext = AppContext.getInstance();
      View content = null;
      if (paramstShelfBannerEx.stBanner.iType == 0)
      {
        QBImageView localImageView = new QBImageView(localContext);
        content = localImageView;
        localImageView.setImageDrawable(paramDrawable);
        localImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        localImageView.setUseMaskForNightMode(true);
      }
      if (paramstShelfBannerEx.stBanner.iType == 1)
      {
        int imageMargin = ResourceUtils.getDimension(R.dimen.novel_banner_image_margin);
        QBRelativeLayout localQBRelativeLayout = new QBRelativeLayout(localContext);
        content = localQBRelativeLayout;
        QBImageView pictureView = new QBImageView(localContext);
        pictureView.setImageDrawable(paramDrawable);
        pictureView.setScaleType(ImageView.ScaleType.FIT_XY);
        pictureView.setUseMaskForNightMode(true);
        pictureView.setId(100);
        RelativeLayout.LayoutParams pictureParams = new RelativeLayout.LayoutParams(ResourceUtils.getDimension(R.dimen.novel_banner_image_width), ResourceUtils.getDimension(R.dimen.novel_banner_image_height));
        pictureParams.rightMargin = imageMargin;
        pictureParams.leftMargin = imageMargin;
        pictureParams.addRule(9);
        pictureParams.addRule(15);
        localQBRelativeLayout.addView(pictureView, pictureParams);
        QBLinearLayout localQBLinearLayout = new QBLinearLayout(localContext);
        localQBLinearLayout.setOrientation(1);
        localQBLinearLayout.setId(101);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(-1, -2);
        // The text column stops short of the close area on the right, so the text never runs under
        // it.
        textParams.rightMargin = (imageMargin + BannerView.getCloseAreaWidth());
        textParams.addRule(15);
        textParams.addRule(1, pictureView.getId());
        localQBRelativeLayout.addView(localQBLinearLayout, textParams);
        TextItemView briefView = new TextItemView(localContext);
        briefView.setId(102);
        briefView.setText(paramstShelfBannerEx.stBanner.sBrief);
        briefView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.novel_banner_brief_text_size));
        briefView.setTextColorId(R.color.novel_text_normal);
        briefView.setGravity(3 | 0x50);
        briefView.setSingleLine();
        briefView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams briefParams = new LinearLayout.LayoutParams(-1, -2);
        briefParams.bottomMargin = ResourceUtils.getDimension(R.dimen.novel_banner_brief_margin_bottom);
        localQBLinearLayout.addView(briefView, briefParams);
        TextItemView descView = new TextItemView(localContext);
        descView.setId(103);
        descView.setText(paramstShelfBannerEx.stBanner.sDesc);
        descView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.novel_banner_desc_text_size));
        descView.setTextColorId(R.color.novel_text_secondary);
        descView.setGravity(3 | 0x30);
        descView.setSingleLine();
        descView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(-1, -2);
        localQBLinearLayout.addView(descView, descParams);
      }
      if (content != null)
      {
        BannerView localBannerView = new BannerView(paramNovelPageBase, ShelfBannerManager.this.novelContext.appType);
        localBannerView.setContent(content, paramstShelfBannerEx.stBanner.sRefer, paramstShelfBannerEx.stBanner.iRedirectType);
        localBannerView.setCanClose(paramstShelfBannerEx.iCanClose != 0);
        // With no dialog or buttons, this listener's onClick takes the close branch for any click
        // it receives.
        localBannerView.setOnCloseListener(new ShelfBannerManager.BannerDialogListener(paramNovelPageBase));
        return localBannerView;
      }
      return null;
    }
  }

  /**
   * Serves two roles: given a dialog and both buttons it handles the pop-up's buttons and show
   * event, and built with the page alone it handles the inline banner's close. The field named
   * category holds the item's redirect type, which onClick passes as the second argument of
   * openRedirectUrl2.
   */
  class BannerDialogListener
    implements DialogInterface.OnShowListener, View.OnClickListener
  {
    String url;
    int category;
    QBDialogBase dialog;
    View positiveButton;
    View negativeButton;
    NovelPageBase window;
    /**
     * Lets only the first onShow count a display, so showing the same dialog again does not use up
     * a second one.
     */
    boolean shown = false;

    public BannerDialogListener(NovelPageBase paramNovelPageBase)
    {
      this(null, 0, null, null, null, paramNovelPageBase);
    }

    public BannerDialogListener(String paramString, int paramInt, QBDialogBase paramDialog, View paramView1, View paramView2, NovelPageBase paramNovelPageBase)
    {
      this.url = paramString;
      this.category = paramInt;
      this.dialog = paramDialog;
      this.positiveButton = paramView1;
      this.negativeButton = paramView2;
      this.window = paramNovelPageBase;
    }

    /**
     * In dialog mode the confirm button opens the target and records a stat, and either button
     * dismisses. Otherwise the click is the inline banner's close: the current CATEGORY_FIRST item
     * is used up on the worker thread, and when the clicked view is the BannerView this listener
     * is detached, so a repeat click cannot use up the next item as well.
     */
    public void onClick(View paramView)
    {
      if ((this.dialog != null) && (this.positiveButton != null) && (this.negativeButton != null))
      {
        if (paramView == this.positiveButton)
        {
          ShelfBannerManager.openRedirectUrl2(this.url, this.category, (NovelBaseContainer)this.window.getContainer(), null);
          // The stat key depends only on whether the app type is 0.
          StatManager.getInstance().userAction(this.window.getNovelContext().appType == 0 ? "AKH51" : "AKP61");
        }
        this.dialog.dismiss();
      }
      else
      {
        // Close button of the shelf banner
        ShelfBannerManager.this.cache.sendInvalidate(true, ShelfBannerManager.CATEGORY_FIRST);
        if ((paramView instanceof BannerView))
          ((BannerView)paramView).removeOnCloseListener(this);
        StatManager.getInstance().userAction(this.window.getNovelContext().appType == 0 ? "H161" : "AKP42");
      }
    }

    /**
     * The category used up is always CATEGORY_SECOND, the category that holds pop-up items.
     */
    public void onShow(DialogInterface paramDialogInterface)
    {
      if (!this.shown)
      {
        ShelfBannerManager.this.cache.sendInvalidate(true, ShelfBannerManager.CATEGORY_SECOND);
        StatManager.getInstance().userAction(this.window.getNovelContext().appType == 0 ? "AKH50" : "AKP60");
      }
      this.shown = true;
    }
  }

  /**
   * Holds the current ShelfBanner, its version and one bitmap per category. Work runs on a worker
   * Handler by message: 1 delivers a downloaded picture, 2 installs a pushed banner, 4 restores
   * from disk, 5 uses up or clears items. Banner, version and pictures are also read from other
   * threads, so writes to them happen under synchronized(this), while BannerStorage is touched
   * only inside handleMessage and so on the worker thread alone.
   */
  static class BannerCache
    implements Handler.Callback, TaskObserver
  {
    /**
     * Compared with each push's sVer to drop repeats; it is set before the worker installs the
     * banner, so a second push of the same version arriving in between is dropped too.
     */
    String version = "";
    ShelfBanner banner = null;
    ShelfBannerManager.BannerStorage storage;
    /**
     * Slot 0 holds the CATEGORY_FIRST picture and slot 1 the CATEGORY_SECOND one; null means not
     * loaded yet or dropped.
     */
    final Bitmap[] pictures = { null, null };
    NovelContext novelContext;
    Handler uiHandler;
    /**
     * One looper handles every worker message in turn, so banner swaps, picture saves and
     * invalidations never interleave.
     */
    Handler workerHandler;

    public BannerCache(NovelContext paramNovelContext, Handler paramHandler)
    {
      this.novelContext = paramNovelContext;
      this.storage = new ShelfBannerManager.BannerStorage(paramNovelContext);
      this.uiHandler = paramHandler;
      this.workerHandler = new Handler(BrowserExecutorSupplier.getLooperForRunLongTime(), this);
      // Queued first, so the disk load is handled before any message posted to this handler
      // afterwards.
      this.workerHandler.obtainMessage(4).sendToTarget();
    }

    /**
     * The request's extra carries the prepared url and the category; onTaskCompleted reads both
     * back and passes them on in message 1, where the url is compared with the current item's
     * sPicUrl.
     */
    static void requestPicture(String paramString, TaskObserver paramTaskObserver, int paramInt)
    {
      LogUtils.t("NovelShelfBannerManager", "requestBannerPic(" + paramString + ")");
      RequestTask localRequestTask = new RequestTask(paramString, paramTaskObserver);
      localRequestTask.extra = new Object[] { UrlUtils.prepareUrl(paramString), Integer.valueOf(paramInt) };
      localRequestTask.getMttRequest().addHeader("Q-GUID", GuidManager.getInstance().getGuid());
      RequestTaskManager.getInstance().addTask(localRequestTask);
    }

    /**
     * True when any entry passes isValidItem; a null banner or a null list gives false.
     */
    static boolean hasValidItem(ShelfBanner paramShelfBanner)
    {
      if ((paramShelfBanner == null) || (paramShelfBanner.vBannerEx == null))
        return false;
      Iterator localIterator = paramShelfBanner.vBannerEx.iterator();
      while (localIterator.hasNext())
      {
        if (isValidItem((stShelfBannerEx)localIterator.next()))
          return true;
      }
      return false;
    }

    // Category 1 takes the pop-up items (type 4), category 0 all the others
    static stShelfBannerEx findBanner(ShelfBanner paramShelfBanner, int paramInt)
    {
      // Returns the first valid matching entry in list order, or null. Example: with entries [type
      // 1, type 4, type 0], all valid, category 0 gives the type-1 entry and category 1 the type-4
      // entry; once the type-1 entry is removed, category 0 gives the type-0 one. Any category
      // other than 1 is treated as CATEGORY_FIRST.
      if ((paramShelfBanner == null) || (paramShelfBanner.vBannerEx == null))
        return null;
      Iterator localIterator = paramShelfBanner.vBannerEx.iterator();
      while (localIterator.hasNext())
      {
        stShelfBannerEx localstShelfBannerEx = (stShelfBannerEx)localIterator.next();
        if ((isValidItem(localstShelfBannerEx)) && ((localstShelfBannerEx.stBanner.iType == 4) == (paramInt == ShelfBannerManager.CATEGORY_SECOND)))
          return localstShelfBannerEx;
      }
      return null;
    }

    /**
     * Two nulls match and one null does not. Otherwise both must agree on iCanClose, type, picture
     * url and target url; type 1 also compares brief and description, type 4 only the brief. Show
     * count, expiry and redirect type are not compared, so a push that only refreshes them counts
     * as the same item. The string fields are dereferenced, so callers pass findBanner results,
     * whose picture and target urls are non-empty.
     */
    static boolean isSameItem(stShelfBannerEx paramstShelfBannerEx1, stShelfBannerEx paramstShelfBannerEx2)
    {
      boolean bool = true;
      if ((paramstShelfBannerEx1 != null) || (paramstShelfBannerEx2 != null))
      {
        if ((paramstShelfBannerEx1 != null) && (paramstShelfBannerEx2 != null))
        {
          if ((paramstShelfBannerEx1.iCanClose == paramstShelfBannerEx2.iCanClose) && (paramstShelfBannerEx1.stBanner.iType == paramstShelfBannerEx2.stBanner.iType) && (paramstShelfBannerEx1.stBanner.sPicUrl.equals(paramstShelfBannerEx2.stBanner.sPicUrl)) && (paramstShelfBannerEx1.stBanner.sRefer.equals(paramstShelfBannerEx2.stBanner.sRefer)))
          {
            if (paramstShelfBannerEx1.stBanner.iType != 0)
            {
              if ((paramstShelfBannerEx1.stBanner.iType == 1) && ((!paramstShelfBannerEx1.stBanner.sBrief.equals(paramstShelfBannerEx2.stBanner.sBrief)) || (!paramstShelfBannerEx1.stBanner.sDesc.equals(paramstShelfBannerEx2.stBanner.sDesc))))
                bool = false;
              else if ((paramstShelfBannerEx1.stBanner.iType == 4) && (!paramstShelfBannerEx1.stBanner.sBrief.equals(paramstShelfBannerEx2.stBanner.sBrief)))
                bool = false;
            }
          }
          else
          {
            bool = false;
          }
        }
        else
        {
          bool = false;
        }
      }
      return bool;
    }

    /**
     * An item needs a picture url and a target url. Type 0 needs nothing more, type 1 also needs a
     * brief and a description, and type 4 needs a brief, at least one show left and an expiry
     * later than now in milliseconds; every other type is invalid. Because type 4 depends on the
     * clock, the same data stops yielding that item once it expires.
     */
    static boolean isValidItem(stShelfBannerEx paramstShelfBannerEx)
    {
      boolean bool = false;
      if (paramstShelfBannerEx != null)
      {
        stShelfBanner localstShelfBanner = paramstShelfBannerEx.stBanner;
        if ((localstShelfBanner != null) && (!TextUtils.isEmpty(localstShelfBanner.sPicUrl)) && (!TextUtils.isEmpty(localstShelfBanner.sRefer)))
        {
          if (localstShelfBanner.iType == 0)
          {
            bool = true;
          }
          else if (localstShelfBanner.iType == 1)
          {
            if ((!TextUtils.isEmpty(localstShelfBanner.sBrief)) && (!TextUtils.isEmpty(localstShelfBanner.sDesc)))
              bool = true;
          }
          else if ((localstShelfBanner.iType == 4) && (!TextUtils.isEmpty(localstShelfBanner.sBrief)))
          {
            if (localstShelfBanner.iShowTime <= 0)
              LogUtils.t("NovelShelfBannerManager", "运营弹框次数已达标[" + localstShelfBanner.iShowTime + "]，不再显示: \"" + localstShelfBanner.sBrief + "\"");
            else if (localstShelfBanner.lExpireTime <= System.currentTimeMillis())
              LogUtils.t("NovelShelfBannerManager", "运营弹框已过期：过期时间=" + StringUtils.dataFormatTranslator(localstShelfBanner.lExpireTime, "yy/MM/dd_HH:mm:ss") + " 当前时间=" + StringUtils.dataFormatTranslator(System.currentTimeMillis(), "yy/MM/dd_HH:mm:ss"));
            else
              bool = true;
          }
        }
      }
      return bool;
    }

    /**
     * Used only for logging: "null", or the size written like "[100x50]".
     */
    static String describeBitmap(Bitmap paramBitmap)
    {
      if (paramBitmap == null)
        return "null";
      return "[" + paramBitmap.getWidth() + "x" + paramBitmap.getHeight() + "]";
    }

    static String describeBitmaps(Bitmap[] paramArrayOfBitmap)
    {
      String[] arrayOfString = new String[paramArrayOfBitmap.length];
      for (int i = 0; i < paramArrayOfBitmap.length; i++)
        arrayOfString[i] = describeBitmap(paramArrayOfBitmap[i]);
      return Arrays.deepToString(arrayOfString);
    }

    /**
     * Two nulls match and one null does not. Otherwise the versions must be equal and, for both
     * categories, the items findBanner picks must pass isSameItem; invalid entries and entries
     * behind the first match do not affect the result.
     */
    static boolean isSameBanner(ShelfBanner paramShelfBanner1, ShelfBanner paramShelfBanner2)
    {
      boolean bool = true;
      if ((paramShelfBanner1 != null) || (paramShelfBanner2 != null))
      {
        if ((paramShelfBanner1 != null) && (paramShelfBanner2 != null))
        {
          if (paramShelfBanner1.sVer.equals(paramShelfBanner2.sVer))
          {
            int[] arrayOfInt = { ShelfBannerManager.CATEGORY_FIRST, ShelfBannerManager.CATEGORY_SECOND };
            for (int j = 0; j < arrayOfInt.length; j++)
            {
              if (!isSameItem(findBanner(paramShelfBanner1, arrayOfInt[j]), findBanner(paramShelfBanner2, arrayOfInt[j])))
                return false;
            }
            return bool;
          }
          bool = false;
        }
        else
        {
          bool = false;
        }
      }
      return bool;
    }

    /**
     * Used only for logging: prints the version and at most one item, the CATEGORY_FIRST one when
     * present, else the CATEGORY_SECOND one.
     */
    static String describeBanner(ShelfBanner paramShelfBanner)
    {
      if (paramShelfBanner == null)
        return "null";
      StringBuilder localStringBuilder = new StringBuilder("{").append(" ver[").append(paramShelfBanner.sVer).append("]");
      stShelfBannerEx localstShelfBannerEx = findBanner(paramShelfBanner, ShelfBannerManager.CATEGORY_FIRST);
      if (localstShelfBannerEx == null)
        localstShelfBannerEx = findBanner(paramShelfBanner, ShelfBannerManager.CATEGORY_SECOND);
      if (localstShelfBannerEx != null)
      {
        localStringBuilder.append(" iCanClose[").append(localstShelfBannerEx.iCanClose).append("]");
        stShelfBanner localstShelfBanner = localstShelfBannerEx.stBanner;
        if (localstShelfBanner != null)
        {
          localStringBuilder.append(" id[").append(localstShelfBanner.id).append("]");
          if (localstShelfBanner.iType == 1)
            localStringBuilder.append(" sBrief[").append(localstShelfBanner.sBrief).append("] sDesc[").append(localstShelfBanner.sDesc).append("]");
          if (localstShelfBanner.iType == 4)
            localStringBuilder.append(" sBrief[").append(localstShelfBanner.sBrief).append("] sDesc[").append(localstShelfBanner.sDesc).append("] iShowTime[").append(localstShelfBanner.iShowTime).append("] lExpireTime[").append(StringUtils.dataFormatTranslator(localstShelfBanner.lExpireTime, "yy/MM/dd_HH:mm:ss")).append("]");
          localStringBuilder.append(" sPicUrl[").append(localstShelfBanner.sPicUrl).append("] sRefer[").append(localstShelfBanner.sRefer).append("]");
        }
      }
      return localStringBuilder.append(" }").toString();
    }

    /**
     * Expects a non-null banner. An empty version means the previous banner has expired, and
     * everything is cleared through sendInvalidate(false, -1).
     */
    public void onPushBanner(ShelfBanner paramShelfBanner)
    {
      if (TextUtils.isEmpty(paramShelfBanner.sVer))
      {
        LogUtils.t("NovelShelfBannerManager", "收到之前的banner过期了的通知");
        sendInvalidate(false, -1);
        return;
      }
      if (paramShelfBanner.vBannerEx != null)
      {
        long l1 = System.currentTimeMillis();
        Iterator localIterator = paramShelfBanner.vBannerEx.iterator();
        while (localIterator.hasNext())
        {
          stShelfBannerEx localstShelfBannerEx = (stShelfBannerEx)localIterator.next();
          if (localstShelfBannerEx.stBanner.iType == 4)
          {
            // The push carries the lifetime in seconds; turn it into an absolute time
            long l2 = localstShelfBannerEx.stBanner.lExpireTime * 1000L;
            // Done before hasValidItem, which compares the expiry with the current time: a raw
            // 3600 would read as a moment long past, while 3600 * 1000 + now lies an hour ahead.
            // The pushed object is changed in place.
            localstShelfBannerEx.stBanner.lExpireTime = l2 + l1;
          }
        }
      }
      LogUtils.t("NovelShelfBannerManager", "recvPushData(pushData=" + describeBanner(paramShelfBanner) + ")");
      // A push with no valid item is ignored and leaves the current banner in place.
      if (!hasValidItem(paramShelfBanner))
        return;
      synchronized (this)
      {
        // Checked and set in one locked step, so two threads pushing the same version cannot both
        // get through.
        if (StringUtils.isStringEqual(this.version, paramShelfBanner.sVer))
          return;
        this.version = paramShelfBanner.sVer;
      }
      this.workerHandler.obtainMessage(2, paramShelfBanner).sendToTarget();
      // The array picks one of two stat keys by appType, which therefore has to be 0 or 1.
      StatManager.getInstance().userAction(new String[] { "AKH71", "AKP78" }[this.novelContext.appType]);
    }

    /**
     * useUp true uses up one display of the category's current item; false clears the whole banner
     * and ignores the category. The work runs later on the worker thread.
     */
    void sendInvalidate(boolean paramBoolean, int paramInt)
    {
      this.workerHandler.obtainMessage(5, paramInt, 0, Boolean.valueOf(paramBoolean)).sendToTarget();
    }

    public boolean hasPicture(int paramInt)
    {
      synchronized (this)
      {
        if ((this.banner != null) && (this.pictures[paramInt] != null))
          return true;
        return false;
      }
    }

    /**
     * Returns [item, drawable] taken together under the lock so they cannot come from different
     * banners, or null when the banner, the picture or a valid item is missing; the category must
     * be 0 or 1.
     */
    Object[] getPictureDrawable(int paramInt)
    {
      synchronized (this)
      {
        if ((this.banner == null) || (this.pictures[paramInt] == null))
          return null;
        stShelfBannerEx localstShelfBannerEx = findBanner(this.banner, paramInt);
        if (localstShelfBannerEx == null)
          return null;
        BitmapDrawable localBitmapDrawable = new BitmapDrawable(this.pictures[paramInt]);
        return new Object[] { localstShelfBannerEx, localBitmapDrawable };
      }
    }

    public boolean handleMessage(Message paramMessage)
    {
      boolean handled;
      switch (paramMessage.what)
      {
      case 1:
      {
        // The payload is [bitmap, raw bytes, url, category], as built in onTaskCompleted.
        Object[] payload = (Object[])paramMessage.obj;
        String url = (String)payload[2];
        int category = ((Integer)payload[3]).intValue();
        LogUtils.t("NovelShelfBannerManager", "MSG_RECV_PIC_DATA: url=" + url + " catagory=" + category);
        byte[] encodedBanner;
        synchronized (this)
        {
          stShelfBannerEx localstShelfBannerEx = findBanner(this.banner, category);
          // The picture is kept only if the category's current item still wants this url; a reply
          // for an item that a newer push or an invalidation has replaced is dropped.
          if ((localstShelfBannerEx != null) && (localstShelfBannerEx.stBanner.sPicUrl.equals(url)))
          {
            this.pictures[category] = ((Bitmap)payload[0]);
            // encodedBanner is non-null only on this path, and it decides below whether the bytes
            // are saved and listeners told.
            encodedBanner = JceCodec.encode(this.banner);
          }
          else
          {
            encodedBanner = null;
          }
        }
        if (encodedBanner != null)
        {
          byte[] pictureBytes = (byte[])payload[1];
          // The raw downloaded bytes are saved, not a re-encoded bitmap, so loadPicture later
          // decodes the same data the server sent.
          this.storage.savePicture(pictureBytes, category);
          this.uiHandler.obtainMessage(101, category, 0).sendToTarget();
        }
        handled = true;
        break;
      }
      case 2:
      {
        ShelfBanner newBanner = (ShelfBanner)paramMessage.obj;
        LogUtils.t("NovelShelfBannerManager", "MSG_RECV_BANNER_DATA: " + describeBanner(newBanner));
        // A banner equal by isSameBanner changes nothing and sends no notice.
        if (isSameBanner(this.banner, newBanner))
        {
          handled = true;
          break;
        }
        // The old items are taken before the swap, so each category can be compared with what it
        // showed before.
        stShelfBannerEx[] oldItems = { findBanner(this.banner, ShelfBannerManager.CATEGORY_FIRST), findBanner(this.banner, ShelfBannerManager.CATEGORY_SECOND) };
        synchronized (this)
        {
          this.banner = newBanner;
        }
        this.storage.saveBanner(newBanner);
        // For each category whose item changed: a removed item notifies at once, and a new item
        // with the old picture url whose picture is still loaded keeps that picture and notifies
        // at once. Otherwise the picture is dropped in memory and on disk and requested again, and
        // the notice comes later from message 1. Example: a push that changes only a type-1 brief
        // keeps the picture and notifies, so the view can be rebuilt with the new text.
        for (int i : new int[] { ShelfBannerManager.CATEGORY_FIRST, ShelfBannerManager.CATEGORY_SECOND })
        {
          stShelfBannerEx localstShelfBannerEx = findBanner(newBanner, i);
          if (!isSameItem(oldItems[i], localstShelfBannerEx))
          {
            if (localstShelfBannerEx != null)
            {
              String picUrl = localstShelfBannerEx.stBanner.sPicUrl;
              boolean needRequest;
              if ((oldItems[i] != null) && (this.pictures[i] != null) && (picUrl.equals(oldItems[i].stBanner.sPicUrl)))
                needRequest = false;
              else
                needRequest = true;
              LogUtils.t("NovelShelfBannerManager", "MSG_RECV_BANNER_DATA: needRequest=" + needRequest + " catagory=" + i);
              if (needRequest)
              {
                synchronized (this)
                {
                  this.pictures[i] = null;
                }
                this.storage.savePicture(null, i);
                requestPicture(picUrl, this, i);
                // Skips the notice below; listeners hear of this category only when the new
                // picture arrives.
                continue;
              }
            }
            this.uiHandler.obtainMessage(101, i, 0).sendToTarget();
          }
        }
        handled = true;
        break;
      }
      case 4:
      {
        // Restores the banner saved by an earlier run. Pictures are loaded only for categories
        // that still have a valid item, so the picture of a pop-up that has since expired is
        // skipped.
        ShelfBanner storedBanner = this.storage.loadBanner();
        if (storedBanner != null)
        {
          Bitmap[] storedPictures = { null, null };
          for (int i : new int[] { ShelfBannerManager.CATEGORY_FIRST, ShelfBannerManager.CATEGORY_SECOND })
          {
            if (findBanner(storedBanner, i) != null)
              storedPictures[i] = this.storage.loadPicture(i);
          }
          // The stored banner is taken only if at least one picture loaded; its version is
          // restored with it, so a push of that same version is then ignored.
          if ((storedPictures[0] != null) || (storedPictures[1] != null))
          {
            synchronized (this)
            {
              this.version = storedBanner.sVer;
              this.banner = storedBanner;
              this.pictures[0] = storedPictures[0];
              this.pictures[1] = storedPictures[1];
              LogUtils.t("NovelShelfBannerManager", "init: ver=" + this.version + " mBannerData=" + describeBanner(this.banner) + " mBannerPic=" + describeBitmaps(this.pictures));
            }
            // Picture files of categories that produced no picture are deleted, so disk matches
            // memory.
            for (int i : new int[] { ShelfBannerManager.CATEGORY_FIRST, ShelfBannerManager.CATEGORY_SECOND })
            {
              if (storedPictures[i] == null)
                this.storage.savePicture(null, i);
            }
            handled = true;
            break;
          }
        }
        // Nothing usable on disk: wipe the stored banner and pictures
        if ((storedBanner != null) && (storedBanner.vBannerEx != null))
          storedBanner.vBannerEx.clear();
        // Writes the emptied banner, or an empty ShelfBanner when none was stored, so the next
        // start finds no items; the version stays empty.
        this.storage.saveBanner(storedBanner);
        this.storage.savePicture(null, ShelfBannerManager.CATEGORY_FIRST);
        this.storage.savePicture(null, ShelfBannerManager.CATEGORY_SECOND);
        handled = true;
        break;
      }
      case 5:
      {
        // A non-Boolean obj counts as false, which clears everything.
        boolean useUp = (paramMessage.obj instanceof Boolean) ? ((Boolean)paramMessage.obj).booleanValue() : false;
        int category = paramMessage.arg1;
        LogUtils.t("NovelShelfBannerManager", "invalidateBanner obj=" + paramMessage.obj);
        // Read before the lock and saved after it; it is the same object the locked block changes,
        // so the saved config carries the decremented count, the removed item or the emptied list.
        ShelfBanner currentBanner = this.banner;
        String action = "";
        stShelfBannerEx localstShelfBannerEx;
        synchronized (this)
        {
          // Action "update" keeps a type-4 item whose show count is still positive after the
          // decrement; "next" removes the item, either a pop-up whose count reached zero or a
          // closed inline item, and moves to the next valid one for the category. Example: a
          // pop-up with 3 shows goes to 2 and then 1 as updates, and the third show removes it.
          // With no current item the action stays empty and only the banner is saved again.
          if (useUp)
          {
            localstShelfBannerEx = findBanner(this.banner, category);
            if ((localstShelfBannerEx != null) && (localstShelfBannerEx.stBanner != null))
            {
              if ((localstShelfBannerEx.stBanner.iType == 4) && (--localstShelfBannerEx.stBanner.iShowTime > 0))
              {
                LogUtils.t("NovelShelfBannerManager", "运营弹框剩余显示次数: " + localstShelfBannerEx.stBanner.iShowTime);
                action = "update";
              }
              else
              {
                action = "next";
              }
            }
          }
          else
          {
            action = "clear";
            localstShelfBannerEx = null;
          }
          if (action.equals("clear"))
          {
            LogUtils.t("NovelShelfBannerManager", "清除banner");
            if ((this.banner != null) && (this.banner.vBannerEx != null))
              this.banner.vBannerEx.clear();
            this.banner = null;
            this.pictures[ShelfBannerManager.CATEGORY_FIRST] = null;
            this.pictures[ShelfBannerManager.CATEGORY_SECOND] = null;
          }
          else if (action.equals("next"))
          {
            if ((this.banner != null) && (this.banner.vBannerEx != null))
              this.banner.vBannerEx.remove(localstShelfBannerEx);
            localstShelfBannerEx = findBanner(this.banner, category);
            this.pictures[category] = null;
          }
        }
        this.storage.saveBanner(currentBanner);
        if (action.equals("clear"))
        {
          this.storage.savePicture(null, ShelfBannerManager.CATEGORY_FIRST);
          this.storage.savePicture(null, ShelfBannerManager.CATEGORY_SECOND);
          this.uiHandler.obtainMessage(101, ShelfBannerManager.CATEGORY_FIRST, 0).sendToTarget();
          this.uiHandler.obtainMessage(101, ShelfBannerManager.CATEGORY_SECOND, 0).sendToTarget();
        }
        // After a removal, if another valid item exists for the category its picture is requested
        // and the notice waits for message 1; otherwise listeners are told at once that the
        // category is empty.
        if (action.equals("next"))
        {
          this.storage.savePicture(null, category);
          if (localstShelfBannerEx != null)
            requestPicture(localstShelfBannerEx.stBanner.sPicUrl, this, category);
          else
            this.uiHandler.obtainMessage(101, category, 0).sendToTarget();
        }
        handled = true;
        break;
      }
      default:
        handled = false;
        break;
      }
      return handled;
    }

    /**
     * Decodes the downloaded bytes on the callback thread and hands bitmap, bytes, url and
     * category to the worker. Empty replies, undecodable data and OutOfMemoryError are dropped
     * silently, leaving the category's picture null. The task is removed from the manager in every
     * case.
     */
    public void onTaskCompleted(Task paramTask)
    {
      if ((paramTask instanceof RequestTask))
      {
        RequestTask localRequestTask = (RequestTask)paramTask;
        byte[] responseData = localRequestTask.getResponseData();
        if ((responseData != null) && (responseData.length > 0))
        {
          try
          {
            Bitmap localBitmap = BitmapUtils.decodeBitmap(responseData, null);
            if (localBitmap != null)
            {
              Object[] extra = (Object[])localRequestTask.extra;
              String url = (String)extra[0];
              int category = ((Integer)extra[1]).intValue();
              LogUtils.t("NovelShelfBannerManager", "onTaskComplete: bitmap=" + describeBitmap(localBitmap) + " url=" + url);
              this.workerHandler.obtainMessage(1, new Object[] { localBitmap, responseData, url, Integer.valueOf(category) }).sendToTarget();
            }
          }
          catch (OutOfMemoryError localOutOfMemoryError)
          {
          }
        }
      }
      RequestTaskManager.getInstance().removeTask(paramTask);
    }

    public void onTaskCreated(Task paramTask)
    {
    }

    public void onTaskExtEvent(Task paramTask)
    {
    }

    /**
     * A failed download is only logged; the category stays without a picture until a later banner
     * or invalidation requests one again.
     */
    public void onTaskFailed(Task paramTask)
    {
      LogUtils.t("NovelShelfBannerManager", "onTaskFailed: task=" + paramTask);
      RequestTaskManager.getInstance().removeTask(paramTask);
    }

    public void onTaskProgress(Task paramTask)
    {
    }

    public void onTaskStarted(Task paramTask)
    {
    }
  }

  /**
   * Keeps files in the "shelfbanner" directory of the novel storage: "config" holds the encoded
   * ShelfBanner, and "p0" and "p1" hold the raw picture bytes of the two categories.
   */
  static class BannerStorage
  {
    NovelContext novelContext;

    public BannerStorage(NovelContext paramNovelContext)
    {
      this.novelContext = paramNovelContext;
    }

    /**
     * Returns null when the directory or file is missing, when the buffer read has position 0, or
     * when memory runs out; the buffer is released after decoding.
     */
    public ShelfBanner loadBanner()
    {
      FileInputStream localFileInputStream = null;
      try
      {
        File localFile1 = this.novelContext.storage.getDir("shelfbanner");
        if ((localFile1 != null) && (localFile1.exists()) && (localFile1.isDirectory()))
        {
          File localFile2 = new File(localFile1, "config");
          if ((localFile2.exists()) && (localFile2.isFile()))
          {
            ByteBuffer localByteBuffer = FileUtils.read(localFile2);
            if ((localByteBuffer != null) && (localByteBuffer.position() > 0))
            {
              ShelfBanner localShelfBanner = (ShelfBanner)JceCodec.decode(ShelfBanner.class, localByteBuffer);
              FileUtils.getInstance().releaseByteBuffer(localByteBuffer);
              return localShelfBanner;
            }
          }
        }
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
        return null;
      }
      finally
      {
        if (localFileInputStream != null)
          try
          {
            localFileInputStream.close();
          }
          catch (IOException localIOException)
          {
          }
      }
      return null;
    }

    /**
     * Accepts a ShelfBanner, which is encoded, or bytes, which are written as they are; null is
     * replaced by an empty ShelfBanner so the stored config is overwritten with no items.
     */
    public void saveBanner(Object paramObject)
    {
      if (paramObject == null)
        paramObject = new ShelfBanner();
      File localFile1 = this.novelContext.storage.getDir("shelfbanner");
      if (localFile1 == null)
        return;
      File localFile2 = new File(localFile1, "config");
      FileOutputStream localFileOutputStream = null;
      try
      {
        // The directory returned by getDir may not exist yet, so it is created before the file.
        localFile1.mkdir();
        localFile2.createNewFile();
        byte[] arrayOfByte;
        if ((paramObject instanceof ShelfBanner))
          arrayOfByte = JceCodec.encode((ShelfBanner)paramObject);
        else if ((paramObject instanceof byte[]))
          arrayOfByte = (byte[])paramObject;
        else
          arrayOfByte = null;
        if ((arrayOfByte != null) && (arrayOfByte.length > 0))
        {
          localFileOutputStream = new FileOutputStream(localFile2);
          localFileOutputStream.write(arrayOfByte);
          localFileOutputStream.flush();
        }
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
        // A failed write deletes the file, so a partly written config is never decoded later.
        localFile2.delete();
      }
      catch (IOException localIOException2)
      {
        localFile2.delete();
      }
      finally
      {
        if (localFileOutputStream != null)
          try
          {
            localFileOutputStream.close();
          }
          catch (IOException localIOException1)
          {
          }
      }
    }

    /**
     * Decodes the category's "p" file; a missing file, OutOfMemoryError or any other exception
     * gives null.
     */
    public Bitmap loadPicture(int paramInt)
    {
      FileInputStream localFileInputStream = null;
      Bitmap localBitmap = null;
      try
      {
        File localFile1 = this.novelContext.storage.getDir("shelfbanner");
        if ((localFile1 != null) && (localFile1.exists()) && (localFile1.isDirectory()))
        {
          File localFile2 = new File(localFile1, "p" + paramInt);
          if ((localFile2.exists()) && (localFile2.isFile()))
            localBitmap = BitmapUtils.decodeBitmap(localFile2, null);
        }
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
      }
      catch (Exception localException)
      {
      }
      finally
      {
        if (localFileInputStream != null)
          try
          {
            localFileInputStream.close();
          }
          catch (IOException localIOException)
          {
          }
      }
      return localBitmap;
    }

    /**
     * Null bytes delete the category's file, which is how callers drop a stored picture; otherwise
     * the bytes replace the file, and a failed write deletes it.
     */
    public void savePicture(byte[] paramArrayOfByte, int paramInt)
    {
      if (paramArrayOfByte == null)
      {
        File localFile3 = this.novelContext.storage.getDir("shelfbanner");
        if (localFile3 != null)
          new File(localFile3, "p" + paramInt).delete();
        return;
      }
      File localFile1 = this.novelContext.storage.getDir("shelfbanner");
      if (localFile1 == null)
        return;
      File localFile2 = new File(localFile1, "p" + paramInt);
      FileOutputStream localFileOutputStream = null;
      try
      {
        localFile1.mkdir();
        localFile2.createNewFile();
        localFileOutputStream = new FileOutputStream(localFile2);
        localFileOutputStream.write(paramArrayOfByte);
        localFileOutputStream.flush();
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
        localFile2.delete();
      }
      catch (IOException localIOException2)
      {
        localFile2.delete();
      }
      finally
      {
        if (localFileOutputStream != null)
          try
          {
            localFileOutputStream.close();
          }
          catch (IOException localIOException1)
          {
          }
      }
    }
  }
}
