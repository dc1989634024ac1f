/*
 * Keeps the reading window awake for a chosen time and manages the system screen-off timeout. The
 * constructor reads the system timeout and checks whether it can be written back. keepScreenOn
 * uses the window's keep-screen-on flag only when that value is missing or unwritable, posting
 * main-looper messages that set the flag at once and clear it after a delay. release restores the
 * saved timeout and then stops message handling, while restoreScreenTimeoutAsync writes the
 * reader's duration into the system setting on a background executor.
 */
package com.tencent.mtt.external.novel.base.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Window;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;

public class NovelScreenLockController
  implements Handler.Callback
{
  public Handler handler;
  boolean destroying = false;
  NovelContext config;
  public Window window = null;
  /**
   * -2 marks that no system value has been read.
   */
  int savedScreenTimeout = -2;
  boolean canWriteSettings = false;

  public NovelScreenLockController(Window paramWindow, NovelContext paramNovelContext)
  {
    this.window = paramWindow;
    this.handler = new Handler(Looper.getMainLooper(), this);
    this.config = paramNovelContext;
    backupScreenTimeout();
  }

  public void backupScreenTimeout()
  {
    try
    {
      // getInt without a default throws when the setting is absent, which leaves -2 and
      // canWriteSettings false.
      this.savedScreenTimeout = Settings.System.getInt(this.window.getContext().getContentResolver(), "screen_off_timeout");
      if (this.savedScreenTimeout != -2)
      {
        // writing the unchanged value back checks whether system settings are writable
        Settings.System.putInt(this.window.getContext().getContentResolver(), "screen_off_timeout", this.savedScreenTimeout);
        // Reached only when putInt did not throw, for example when write-settings permission is
        // granted.
        this.canWriteSettings = true;
      }
    }
    catch (Exception localException)
    {
    }
    LogUtils.t("NovelScreenLockController", "mScreenSystemLock = " + this.savedScreenTimeout + ", mCanWriteSetting = " + this.canWriteSettings);
  }

  public int getScreenOnDuration()
  {
    // Durations are in milliseconds: type 3 gives 5 minutes, 4 gives 10 minutes, 5 gives
    // 60,000,000 ms (about 16.7 hours), and any other type 2 minutes.
    int duration = 120000;
    switch (this.config.settings.getScreenLockType())
    {
    case 3:
      duration = 300000;
      break;
    case 4:
      duration = 600000;
      break;
    case 5:
      duration = 60000000;
      break;
    default:
      break;
    }
    return duration;
  }

  @Override
  public boolean handleMessage(Message paramMessage)
  {
    boolean handled = true;
    int what = paramMessage.what;
    LogUtils.t("NovelScreenLockController", "handleMessage type:" + what + ",mDestoryIng:" + this.destroying);
    if (this.destroying)
    {
      // Once release has run, messages still queued are reported as unhandled and the window is
      // left untouched.
      handled = false;
    }
    else
    {
      switch (what)
      {
      case 1:
        // 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.
        this.window.addFlags(128);
        break;
      case 2:
        this.window.clearFlags(128);
        break;
      default:
        break;
      }
    }
    return handled;
  }

  public void keepScreenOn(boolean paramBoolean)
  {
    LogUtils.t("NovelScreenLockController", "keepScreenOn mDestoryIng:" + this.destroying);
    if ((!this.destroying) && ((this.savedScreenTimeout == -2) || (!this.canWriteSettings)))
    {
      // Removing the pending clear first makes each call restart the countdown, so an earlier
      // timer cannot cut the new period short.
      this.handler.removeMessages(2);
      this.handler.sendEmptyMessage(1);
      if (paramBoolean)
      {
        // true forces the longest period, whatever the user's lock setting.
        this.handler.sendEmptyMessageDelayed(2, 60000000L);
      }
      else
      {
        this.handler.sendEmptyMessageDelayed(2, getScreenOnDuration());
      }
    }
  }

  public void release()
  {
    restoreScreenTimeout();
    // The restore runs before destroying is set; after that, keepScreenOn and handleMessage ignore
    // further requests.
    this.destroying = true;
    this.handler.removeMessages(1);
    this.handler.removeMessages(2);
  }

  public void restoreScreenTimeout()
  {
    try
    {
      if ((this.savedScreenTimeout != -2) && (this.canWriteSettings))
        Settings.System.putInt(this.window.getContext().getContentResolver(), "screen_off_timeout", this.savedScreenTimeout);
    }
    catch (Exception localException)
    {
      this.canWriteSettings = false;
    }
  }

  public void restoreScreenTimeoutAsync()
  {
    BrowserExecutorSupplier.getInstance().postForDbTasks(new BrowserExecutorSupplier.BackgroundRunable()
    {
      public void doRun()
      {
        try
        {
          // Writes getScreenOnDuration rather than the saved value, so the system timeout follows
          // the reader's choice; any failure marks settings unwritable for later calls.
          if ((NovelScreenLockController.this.savedScreenTimeout != -2) && (NovelScreenLockController.this.canWriteSettings))
            Settings.System.putInt(NovelScreenLockController.this.window.getContext().getContentResolver(), "screen_off_timeout", NovelScreenLockController.this.getScreenOnDuration());
        }
        catch (Exception localException)
        {
          NovelScreenLockController.this.canWriteSettings = false;
        }
      }
    });
  }
}
