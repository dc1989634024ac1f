/*
 * Robolectric tests drive ShelfBannerManager through pushed ShelfBanner objects. The static
 * builders item, popup and banner assemble the protocol objects. setUp writes a real PNG into the
 * app cache, so every picture URL points at a readable file, and stored locates what the manager
 * keeps under the shelfbanner directory of the NovelContext storage. The first test follows one
 * push through listener calls, stored files, an inline view and a dialog. The second pushes by
 * version, then builds a new manager from the saved data to check what a fresh start keeps.
 */
package com.tencent.mtt.external.novel.base.shelfbanner;

import static com.tencent.mtt.external.novel.NovelTestSupport.await;
import static com.tencent.mtt.external.novel.NovelTestSupport.container;
import static com.tencent.mtt.external.novel.NovelTestSupport.context;
import static com.tencent.mtt.external.novel.NovelTestSupport.openBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.tencent.mtt.external.novel.NovelTestSupport;
import com.tencent.mtt.external.novel.base.MTT.ShelfBanner;
import com.tencent.mtt.external.novel.base.MTT.stShelfBanner;
import com.tencent.mtt.external.novel.base.MTT.stShelfBannerEx;
import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.base.page.NovelPageBase;
import com.tencent.mtt.external.novel.base.util.NovelContext;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The shelf banner and pop-up (S6): received, stored, shown, their links opened; version and expiry. */
@RunWith(RobolectricTestRunner.class)
public class ShelfBannerManagerTest {
    /**
     * A file URL of the PNG made in setUp, used as sPicUrl for every item so each item's picture
     * is a local file that exists for the whole test.
     */
    String picture;

    @Before
    public void setUp() throws Exception {
        NovelTestSupport.initModules();
        // An 8 by 4 ARGB bitmap compressed to PNG at quality 100 gives a small but valid image;
        // the stream is closed before the URL is built so the bytes are on disk when the manager
        // reads them.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "banner.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        picture = "file://" + file.getAbsolutePath();
    }

    /**
     * Fills one stShelfBannerEx: sDesc is derived from the brief, so "Reading week" gives "Reading
     * week for you", and iCanClose is always 1. The tests expect types 0 and 1 to land in slot 0
     * and the pop-up type 4 in slot 1.
     */
    static stShelfBannerEx item(int type, String brief, String refer, int redirectType, String picUrl) {
        stShelfBannerEx item = new stShelfBannerEx();
        item.stBanner = new stShelfBanner();
        item.stBanner.iType = type;
        item.stBanner.sBrief = brief;
        item.stBanner.sDesc = brief + " for you";
        item.stBanner.sRefer = refer;
        item.stBanner.iRedirectType = redirectType;
        item.stBanner.sPicUrl = picUrl;
        item.iCanClose = 1;
        return item;
    }

    /**
     * Builds a type 4 item with redirect type 1 whose show count and expiry are passed through
     * unchanged; the tests use 3600 for a live pop-up and 0 for one the manager rejects as
     * expired.
     */
    static stShelfBannerEx popup(String brief, int showTimes, long expireSeconds, String picUrl) {
        stShelfBannerEx item = item(4, brief, "https://events.example.invalid/week", 1, picUrl);
        item.stBanner.iShowTime = showTimes;
        item.stBanner.lExpireTime = expireSeconds;
        return item;
    }

    /**
     * Wraps the items under a version string; with no items the list is empty, which together with
     * an empty version is the clear-all push of the second test.
     */
    static ShelfBanner banner(String version, stShelfBannerEx... items) {
        ShelfBanner banner = new ShelfBanner();
        banner.sVer = version;
        // A fresh ArrayList rather than the fixed-size Arrays.asList view, so vBannerEx can be
        // resized later.
        banner.vBannerEx = new ArrayList<stShelfBannerEx>(Arrays.asList(items));
        return banner;
    }

    /**
     * The tests expect "config" for the saved banner and "p" plus the slot index for each picture,
     * e.g. p0 and p1.
     */
    static File stored(NovelContext ctx, String name) {
        return new File(ctx.storage.getDir("shelfbanner"), name);
    }

    @After
    public void tearDown() {
        NovelTestSupport.settle();
    }

    // S6: a pushed banner is stored with its pictures; its inline view opens its novel url in the
    // container, and its pop-up, once shown, is used up and opens its link as a content ad page.
    @Test
    public void aPushedBannerIsStoredShownAndOpensItsLinks() {
        NovelContext ctx = context(0);
        ShelfBannerManager banners = ctx.getShelfBannerManager();
        // Collects the index each listener call passes; with one inline item and one pop-up, both
        // 0 and 1 must arrive before the views are built.
        ArrayList<Integer> ready = new ArrayList<Integer>();
        banners.addListener(ready::add);
        // Version v1: the inline item goes to slot 0 and the pop-up, shown once with expiry 3600,
        // to slot 1.
        banners.onBannerReceived(banner("v1", item(1, "Reading week", "qb://ext/novel/shelf?from=banner", 0, picture),
                popup("A chapter a day", 1, 3600, picture)));
        await(() -> ready.contains(0) && ready.contains(1));
        assertTrue(banners.hasBanner(0) && banners.hasBanner(1));
        // The saved config must be non-empty and one picture file per slot must exist before
        // anything is shown.
        assertTrue(stored(ctx, "config").length() > 0 && stored(ctx, "p0").exists() && stored(ctx, "p1").exists());

        // A book must be open so that container() has a current page to host both the banner view
        // and the dialog.
        openBook(0, "1001");
        NovelBaseContainer container = container();
        NovelPageBase page = (NovelPageBase) container.getCurrentPage();
        // Slot 0 is built as an inline BannerView whose child with id 102 holds the brief.
        BannerView view = (BannerView) banners.createBannerView(page, 0);
        assertEquals("Reading week", ((TextView) view.findViewById(102)).getText().toString());
        // The first child's click opens sRefer inside the container because the item's redirect
        // type is 0; the restore URL then shows it.
        view.getChildAt(0).performClick();
        assertEquals("qb://ext/novel/shelf?from=banner", container.getRestoreUrl());

        // Slot 1 is built as a Dialog; showing it uses up its single show, so the slot and its
        // picture p1 both go.
        Dialog dialog = (Dialog) banners.createBannerView(page, 1);
        dialog.show();
        await(() -> !banners.hasBanner(1) && !stored(ctx, "p1").exists());
        // The click on view 506 follows the pop-up's link with redirect type 1; idling the main
        // looper lets the dialog close and the new page arrive, whose pageIndex the test expects
        // to be 32.
        dialog.findViewById(506).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(32, ((NovelPageBase) container.getCurrentPage()).pageIndex);
    }

    // A push of the version held is dropped, and so is one with no valid item (an expired pop-up);
    // at the next start a stored pop-up that has expired is not shown; an empty version clears all.
    @Test
    public void versionAndExpiryDecideWhatIsKept() {
        NovelContext ctx = context(0);
        ShelfBannerManager banners = ctx.getShelfBannerManager();
        // Starts from v1 with an inline item in slot 0 and a pop-up that may be shown three times.
        banners.onBannerReceived(banner("v1", item(0, "", "qb://ext/novel/store", 0, picture), popup("Soon over", 3, 3600, picture)));
        await(() -> banners.hasBanner(0) && banners.hasBanner(1));
        // The same version v1 again is dropped, so slot 0 keeps its first refer.
        banners.onBannerReceived(banner("v1", item(0, "", "qb://ext/novel/rank", 0, picture)));
        // v2 holds only a pop-up with expiry 0, so it has no valid item and is dropped too; the
        // version stays v1.
        banners.onBannerReceived(banner("v2", popup("Over", 3, 0, picture)));
        assertEquals("v1", banners.getVersion());

        // A separate BannerStorage over the same context reads the banner exactly as it was saved.
        ShelfBannerManager.BannerStorage storage = new ShelfBannerManager.BannerStorage(ctx);
        ShelfBanner kept = storage.loadBanner();
        assertEquals("qb://ext/novel/store", kept.vBannerEx.get(0).stBanner.sRefer);
        // Setting the pop-up's expiry just before now and saving it makes the saved pop-up out of
        // date before a new ShelfBannerManager loads it.
        kept.vBannerEx.get(1).stBanner.lExpireTime = System.currentTimeMillis() - 1;
        storage.saveBanner(kept);
        ShelfBannerManager nextStart = new ShelfBannerManager(ctx);
        await(() -> nextStart.hasBanner(0));
        // Checked only after slot 0 has loaded, so a missing slot 1 means the expired pop-up was
        // skipped and not merely still loading.
        assertFalse(nextStart.hasBanner(1));

        // An empty version with no items removes slot 0 and deletes its picture p0.
        banners.onBannerReceived(banner(""));
        await(() -> !banners.hasBanner(0) && !stored(ctx, "p0").exists());
    }
}
