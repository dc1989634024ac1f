/*
 * Keeps the novel module's system configuration in sysConfig, filled either from a local binary
 * cache file or from the engine's server response. The constructor starts a background read of
 * sys_config.sysConfig, registers for engine events and asks the engine for a fresh config. The
 * file read and the event callback both report to a main-looper Handler, as messages 1 and 2. A
 * config received as event type 20 is written back to the same file on an IO thread. loadSysConfig
 * and saveSysConfig must keep one field order, with strings framed by readString and writeString
 * as a length followed by UTF-8 bytes.
 */
package com.tencent.mtt.external.novel.base.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.common.imagecache.ImageCacheManager;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.memory.MemoryManager;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.external.novel.base.MTT.NovelSysConfig;
import com.tencent.mtt.external.novel.base.util.NovelContext;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class SysConfigLoader implements Handler.Callback, AdCallback {
   /**
    * Stays null until a config comes from the file or the engine; handleMessage uses null to tell
    * whether a config is already known.
    */
   public NovelSysConfig sysConfig = null;
   NovelContext context;
   NovelEngine engine;
   Handler handler;
   public SysConfigLoader(NovelContext context, NovelEngine engine) {
      this.context = context;
      this.engine = engine;
      // Bound to the main looper, so handleMessage runs on the main thread even though the file
      // read posts its result from an IO thread.
      handler = new Handler(Looper.getMainLooper(), this);
      // The local read starts before the listener is added and the request is sent. If the server
      // config arrives first, onNovelEvent fills sysConfig, and message 1 then leaves it alone because
      // handleMessage only fills sysConfig while it is null.
      loadSysConfig();
      this.engine.addListener(this);     
      this.engine.requestNovelSysConfig();     
   }
   
   /**
    * Reads a 4-byte big-endian length and then that many UTF-8 bytes; for example, 00 00 00 03
    * followed by 'a','b','c' gives "abc". A null file, a length of zero or less, a short read or
    * any exception returns "" instead of throwing, so a missing trailing string does not abort the
    * caller.
    */
   static String readString(RandomAccessFile f) {
      if (f == null) {
         return "";
      }
      try {
         int nLength = f.readInt();
         if (nLength <= 0) {
            return "";
         } else {
            byte[] byteTemp = new byte[nLength];
            int nRead = f.read(byteTemp);
            if (nRead < nLength) {
               return "";
            } else {
               return new String(byteTemp, "UTF-8");    
            }
         }
      } catch (Exception e) {
         
      } catch (OutOfMemoryError e) {
         // When a huge length runs out of memory, frees shared memory and image caches and asks
         // for a collection, then falls through to return "".
         MemoryManager.getInstance().releaseMemory();
         ImageCacheManager.getInstance().clearMemoryCache();
         System.gc();
      }
      
      return "";
   }
   
   /**
    * Writes the framing that readString expects. Null, empty or unencodable values are written as
    * length 0, which reads back as "", so null does not survive a round trip; false comes only
    * from a null file or a write that throws.
    */
   static boolean writeString(RandomAccessFile f, String value) {
      if (f == null) {
         return false;
      }
      try {
         byte[] byteTemp = null;
         if (value != null) {
            try {
               byteTemp = value.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
               byteTemp = null;
            }           
         }
         if (byteTemp == null || byteTemp.length == 0) {
            f.writeInt(0);
         } else {
            f.writeInt(byteTemp.length);
            f.write(byteTemp);
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }    
   
   /**
    * Reads the cached config on an IO thread and reports through message 1: null when the file is
    * missing or a read step throws, otherwise the filled config.
    */
   void loadSysConfig() {
      BrowserExecutorSupplier.BackgroundRunable runReadConfig = new BrowserExecutorSupplier.BackgroundRunable() {
         public void doRun() {
            NovelSysConfig cfg = new NovelSysConfig();
            RandomAccessFile f = null;
            try {
               File cacheDir = context.storage.getDataDir();               
               File configFile = new File(cacheDir, "sys_config.sysConfig");
               if (!configFile.exists()) {
                  
                  LogUtils.t("NovelSysConfigReader", "readSysConfig config not exist");
                  handler.obtainMessage(1, null).sendToTarget();                  
                  return;
               }
               f = new RandomAccessFile(configFile, "r");
               cfg.iConfigVersion = f.readInt();
               cfg.vServerList = new ArrayList<String>();
               // The server count comes from the file; each entry is a 4-byte length plus UTF-8
               // bytes, the same layout saveSysConfig writes.
               int size = f.readInt();
               for (int i = 0; i < size; i++) {
                  try {
                     int nLength = f.readInt();
                     byte[] byteTemp = new byte[nLength];
                     f.read(byteTemp);
                     String strServer = new String(byteTemp, "UTF-8");
                     cfg.vServerList.add(strServer);
                  } catch (OutOfMemoryError e) {

                  }
               }
               // The fixed-width fields follow in save order; readInt and readLong throw
               // EOFException on a truncated file, and the catch below then discards the whole
               // config.
               cfg.iServerIndex = f.readInt();
               cfg.lStartTime = f.readLong();
               cfg.lEndTime = f.readLong();
               cfg.iRefreshInterval = f.readInt();
               cfg.iMaxRetry = f.readInt();
               cfg.lLastUpdateTime = f.readLong();
               
               cfg.strMyCirclesUrl = readString(f);
               cfg.strAfterReadingUrl = readString(f);
               // This int is read directly, unlike the strings, so a file that ends after the
               // first two strings throws EOFException here, cfg becomes null and message 1
               // triggers a new request.
               cfg.iFeatureSwitch = f.readInt();
               cfg.strShelfUrl = readString(f);
               cfg.strStoreUrl = readString(f);
               cfg.strSearchUrl = readString(f);
               cfg.strRankUrl = readString(f);
               cfg.strCategoryUrl = readString(f);
               cfg.strFeedbackUrl = readString(f);
               cfg.strHelpUrl = readString(f);
               cfg.strActivityUrl = readString(f);              
               f.close();
            } catch (Exception e) {
               LogUtils.t("NovelSysConfigReader", "readSysConfig:" + StatManager2.getStackTraceString(e));
               cfg = null;
            } finally {
               if (f != null) {
                  try {
                     f.close();
                  } catch (IOException e2) {
                     LogUtils.t("NovelSysConfigReader", "readSysConfig2:" + StatManager2.getStackTraceString(e2));
                  }
               }
            }
            LogUtils.t("NovelSysConfigReader", "readSysConfig strMyCirclesUrl=" + (cfg != null ? cfg.strMyCirclesUrl : "is null"));
            LogUtils.t("NovelSysConfigReader", "readSysConfig strAfterReadingUrl=" + (cfg != null ? cfg.strAfterReadingUrl : "is null"));
            handler.obtainMessage(1, cfg).sendToTarget();  
         }
      };
      BrowserExecutorSupplier.postForIoTasks(runReadConfig);      
   }
   
   
   /**
    * Writes the given config on an IO thread; the object is captured by reference and its fields
    * are read only when the task runs.
    */
   void saveSysConfig(final NovelSysConfig config) {
      LogUtils.t("NovelSysConfigReader", "saveSysConfig strMyCirclesUrl=" + config.strMyCirclesUrl + ",strAfterReadingUrl=" + config.strAfterReadingUrl);
      BrowserExecutorSupplier.BackgroundRunable runSaveConfig = new BrowserExecutorSupplier.BackgroundRunable() {
         public void doRun() {
            RandomAccessFile f = null;
            try {
               File cacheDir = context.storage.getDataDir();
               File configFile = new File(cacheDir, "sys_config.sysConfig");
               // Deleting first makes the "rw" file start empty; otherwise a shorter new config
               // would leave bytes of the old one at the end.
               if (configFile.exists()) {
                  configFile.delete();
               }
               f = new RandomAccessFile(configFile, "rw");
               f.writeInt(config.iConfigVersion);
               f.writeInt(config.vServerList.size());
               for (String strTemp : config.vServerList) {
                  byte[] byteTemp = strTemp.getBytes("UTF-8");
                  f.writeInt(byteTemp.length);
                  f.write(byteTemp);
               }
               f.writeInt(config.iServerIndex);
               f.writeLong(config.lStartTime);
               f.writeLong(config.lEndTime);
               f.writeInt(config.iRefreshInterval);
               f.writeInt(config.iMaxRetry);
               f.writeLong(config.lLastUpdateTime);
               
               // Each later field is written only while the previous string write returned true,
               // so a failure ends the file early. loadSysConfig then reads the missing strings as
               // "", or fails at iFeatureSwitch, depending on where the file stopped.
               boolean bSuccess = false;
               bSuccess = writeString(f, config.strMyCirclesUrl);        //1
               if (bSuccess) {
                  bSuccess = writeString(f, config.strAfterReadingUrl);     //2
               }
               if (bSuccess) {
                  f.writeInt(config.iFeatureSwitch);            //3
               }
               if (bSuccess) {
                  bSuccess = writeString(f, config.strShelfUrl);     //4
               }
               if (bSuccess) {
                  bSuccess = writeString(f, config.strStoreUrl);     //5
               }
               if (bSuccess) {
                  bSuccess = writeString(f, config.strSearchUrl);     //6
               }
               if (bSuccess) {
                  bSuccess = writeString(f, config.strRankUrl);     //7
               }
               
               if (bSuccess) {
                  bSuccess = writeString(f, config.strCategoryUrl);     //9
               }
               if (bSuccess) {
                  bSuccess = writeString(f, config.strFeedbackUrl);     //10
               }
               if (bSuccess) {
                  bSuccess = writeString(f, config.strHelpUrl);     //11
               }
               if (bSuccess) {
                  bSuccess = writeString(f, config.strActivityUrl);     //12
               }
               f.close();
            } catch (Exception e) {
               LogUtils.t("NovelSysConfigReader", "saveSysConfig:" + StatManager2.getStackTraceString(e));
            } finally {
               try {
                  if (f != null) {
                     f.close();
                  }      
               } catch (IOException e) {
                  LogUtils.t("NovelSysConfigReader", "saveSysConfig2:" + StatManager2.getStackTraceString(e));
               }
            }
         }
      };
      
      BrowserExecutorSupplier.postForIoTasks(runSaveConfig); 
      
   }
   
   @Override
   public void onNovelEvent(NovelEvent event) {
      if (event.type != 20 || !(event.data instanceof NovelSysConfig)) {
         return;
      }
      // The received config replaces sysConfig and is persisted for the next start. Message 2 then
      // detaches this loader from the engine on the main thread, so the first matching event ends
      // event handling.
      sysConfig = (NovelSysConfig)event.data;
      saveSysConfig(sysConfig);
      handler.obtainMessage(2).sendToTarget();
   }
   
   @Override
   public boolean handleMessage(Message msg) {
      switch (msg.what) {
         case 1:
            // local config read finished; request it again when nothing usable was read
            if (sysConfig == null) {
               if (msg.obj instanceof NovelSysConfig) {
                  sysConfig = (NovelSysConfig) msg.obj;
               } else {
                  // Reached when the file was missing or unreadable and no server config has
                  // arrived; the stored MD5 is set to "" before the engine is asked again.
                  context.settings.setSysConfigMd5("");
                  engine.requestNovelSysConfig();                  
               }
            }
            return true;
         case 2:
            engine.removeObserver(this);
            return true;
      }
      // Other message codes are left unhandled.
      return false;
   }

}
