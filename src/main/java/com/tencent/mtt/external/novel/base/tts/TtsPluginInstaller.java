/*
 * Installs a text-to-speech plugin archive and checks that the SDK is usable; the Handler is bound
 * to the main looper. install extracts each file entry into NovelTtsSynthesizer.pluginDir, stores
 * each file's MD5 in NovelSettings, then calls checkSdkAvailable. Only when both steps succeed
 * does it register the directory, version and .so/.jar files with the plugin managers and data
 * store. checkSdkAvailable re-hashes files under pluginDir against the stored MD5s when the
 * settings flag says a check is due, then runs NovelTtsSynthesizer.checkAvailable on the main
 * thread, blocking a background caller until handleMessage answers. Each step reports a
 * NovelTTS_Install stat map.
 */
package com.tencent.mtt.external.novel.base.tts;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.plugin.PluginStatBehavior;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.FileListJNI;
import com.tencent.mtt.browser.plugin.PluginDataStore;
import com.tencent.mtt.browser.plugin.PluginManager;
import com.tencent.mtt.browser.plugin.sdk.PluginSdkManager;
import com.tencent.mtt.external.archiver.ArchiverFactory;
import com.tencent.mtt.external.archiver.IMttArchiver;
import com.tencent.mtt.external.novel.base.engine.NovelSettings;
import com.tencent.mtt.external.novel.base.plugin.TtsInstallable;
import com.tencent.mtt.external.novel.base.util.NovelContext;

import java.io.File;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * TTS SDK插件的安装器。
 * 安装需要分为两步：
 * 1.插件本身的安装，校验、解压等操作；
 * 2.TTS SDK的初始化。
 * 需要这两者都通过，Tts功能才算正常加载。
 */
public class TtsPluginInstaller extends Handler implements TtsInstallable {


    /**
     * Its settings hold the per-file MD5 table and the "MD5 checked" flag that both methods read
     * and write.
     */
    NovelContext controller;

    /**
     * Static, so the built-in MD5 table is written into settings at most once per class load, and
     * only on a call that needs hashing.
     */
    private static boolean sdkChecked = false;

    public TtsPluginInstaller(NovelContext controller) {
        super(Looper.getMainLooper());
        this.controller = controller;
    }

    /**
     * The checked flag is cleared before SDK init and set to the final result at the end. If init
     * never completes, the flag stays false and the next call hashes every file again; after a
     * success, the next call skips hashing.
     */
    @Override
    public boolean checkSdkAvailable() {
        // 返回值，是否最终可用。
        boolean availible = false;

        // 通用的统计信息map。
        HashMap<String, String> stats = new HashMap<String, String>();
        stats.put("type", "2");

        // 首先，判断要不要校验MD5。
        NovelSettings settings = controller.settings;
        // True when the previous check or install did not end in success.
        boolean checkSdk = !settings.isTtsSdkMd5Checked();
        if (checkSdk) {
            LogUtils.t("NovelTTSPluginInstaller", "需要校验SDK文件MD5");

            if (!sdkChecked) {
                // Seed pairs of file name and expected MD5; they fill only names with no stored
                // value, so hashes recorded by install take precedence.
                final String[][] newFiles = new String[][]{
                        new String[]{"Conv1.dat", "518f6d3888e9746c7181f3457d7711d0"},
                        new String[]{"Conv2.dat", "e123cba19140ca834c0df3ba6bd8b9ee"},
                        new String[]{"EnText.dat", "27c26ee9ec3cf772c7023dc46adb3ad8"},
                        new String[]{"libhwTTS.so", "bd3405944002b98ddd8ea332c0c54550"},
                        new String[]{"Text.dat", "f3975a07ca4611be69183e1f1ccef72a"},
                        new String[]{"Rick.dat", "88bfce2b790297b03e801bac22ff217e"},
                        new String[]{"Rose.dat", "b786518576075d956c74919867882871"},
                        new String[]{"xiaowang.dat", "7531412ca766ffce8057683d1890ad43"},
                        new String[]{"xiaoxu.dat", "3f9f75054f5f1efe3b012c9289eaa90d"}
                };
                for (String[] data : newFiles) {
                    if (TextUtils.isEmpty(settings.getTtsSdkMd5(data[0]))) {
                        settings.setTtsSdkMd5(data[0], data[1]);
                    }
                }
                sdkChecked = true;
            }

            // 广搜算法，把所有文件搜出来。
            boolean result = true;
            // Breadth-first walk from pluginDir: directories are expanded and files are checked,
            // and the first mismatch stops the walk with md5 error stats.
            LinkedList<File> queue = new LinkedList<File>();
            queue.add(NovelTtsSynthesizer.pluginDir);
            while (!queue.isEmpty()) {
                File file = queue.removeFirst();
                if (!file.isFile()) {
                    // listFiles returns null for a path that is not a readable directory, so such
                    // entries are skipped.
                    File[] childFiles = file.listFiles();
                    if (childFiles != null) {
                        // 目录，展开入队列搜索
                        for (File child : childFiles) {
                            queue.add(child);
                        }
                    }
                } else {
                    // 文件，进行MD5校验。
                    String filename = file.getName();

                    String oldMd5 = settings.getTtsSdkMd5(filename);
                    // Files with no stored hash are not checked, so an empty directory or a
                    // directory of unknown files passes.
                    if (!TextUtils.isEmpty(oldMd5)) {
                        // Lookup is by bare file name, so files with the same name in different
                        // subdirectories share one stored hash.
                        result = oldMd5.equals(Md5Utils.getMD5(file));
                        if (!result) {
                            LogUtils.t("NovelTTSPluginInstaller", "校验SDK文件 " + filename + " 失败");
                            stats.put("error", "md5");
                            stats.put("detail", filename);
                            break;
                        } else {
                            LogUtils.t("NovelTTSPluginInstaller", "校验SDK文件 " + filename + " 通过");
                        }
                    }
                }
            }
            LogUtils.t("NovelTTSPluginInstaller", "校验SDK文件最终结果：" + (result ? "可以继续！" : "不行啊！"));
            availible = result;
        } else {
            LogUtils.t("NovelTTSPluginInstaller", "清除SDK文件检查标记，如果中途异常，下次检查将会校验文件MD5");
            // Cleared before init, so an interruption during init leaves the flag false and forces
            // hashing next time.
            settings.setTtsSdkMd5Checked(false);
            availible = true;
        }

        if (availible) {
            // 在UI线程里初始化。
            if (Thread.currentThread().getId() != getLooper().getThread().getId()) {
                final boolean[] result = new boolean[]{false};
                synchronized (result) {
                    obtainMessage(0, result).sendToTarget();
                    try {
                        // An interrupt ends the wait early, and availible then takes whatever
                        // result[0] holds, which is false unless the handler already ran.
                        result.wait();
                    } catch (InterruptedException e) {
                    }
                    availible = result[0];
                }
            } else {
                // On the main thread the check runs directly, because posting and waiting here
                // would block the looper that must handle the message.
                availible = NovelTtsSynthesizer.checkAvailable(false);
            }
            if (!availible) {
                stats.put("error", "sdk_init");
            }
        }
        LogUtils.t("NovelTTSPluginInstaller",
                "设置SDK文件检查标记为：" + (availible ? "通过" : "需要校验"));
        // Stores the outcome, so true lets the next call skip hashing and false forces it.
        settings.setTtsSdkMd5Checked(availible);
        stats.put("result", availible ? "succ" : "fail");
        StatManager.getInstance().report("NovelTTS_Install", stats);
        return availible;
    }

    /**
     * Returns true only when extraction succeeds and checkSdkAvailable then passes.
     */
    public boolean install(String pkgName, String apkDir, String apkName, QBPluginItemInfo plugin) {
        HashMap<String, String> stats = new HashMap<String, String>();
        stats.put("type", "1"); // 安装结果：插件本身
        boolean result = false;
        // With no plugin directory, it records code 518 in the plugin stats and returns false
        // before any NovelTTS_Install report.
        if (NovelTtsSynthesizer.pluginDir == null) {
            if (NovelTtsSynthesizer.pluginDir == null || !NovelTtsSynthesizer.pluginDir.exists()) {
                PluginStatBehavior.addLogPath(pkgName, PluginStatBehavior.OP_TYPE_PLUGIN_INSTALL,
                        518);
                PluginStatBehavior.setFinCode(pkgName, PluginStatBehavior.OP_TYPE_PLUGIN_INSTALL,
                        518);
                return false;
            }
            LogUtils.t("NovelTTSPluginInstaller", "install() 插件目录不可用");
            stats.put("error", "plugindir");
        } else {
            File apkFile = new File(apkDir, apkName);
            String dstPath = NovelTtsSynthesizer.pluginDir.getAbsolutePath();
            PluginStatBehavior.setInstallDir(pkgName, PluginStatBehavior.OP_TYPE_PLUGIN_INSTALL, dstPath);

            try {
                IMttArchiver archiver = ArchiverFactory.createArchiver(AppContext.getInstance(), apkFile.getAbsolutePath());
                // A null archiver records code 565 and leaves result false.
                if (archiver == null) {
                    PluginStatBehavior.addLogPath(pkgName,
                            PluginStatBehavior.OP_TYPE_PLUGIN_INSTALL, 565);
                    PluginStatBehavior.setFinCode(pkgName,
                            PluginStatBehavior.OP_TYPE_PLUGIN_INSTALL, 565);

                    stats.put("error", "create_achiver");
                } else {
                    int ret = archiver.openFile();
                    // Extraction goes ahead only when openFile returns 8; any other value records
                    // code 566 and reports the return value as detail.
                    if (ret == 8) {
                        LogUtils.t("NovelTTSPluginInstaller", "开始解压文件 " + archiver.getLongName());

                        // 先全部解压
                        int extractRet = 0;
                        List<IMttArchiver> children = archiver.childrens();
                        for (IMttArchiver ar : children) {
                            // 目录不需要解压
                            if (ar.isDirectory()) {
                                continue;
                            }
                            // Stops at the first non-zero result; files extracted earlier stay on
                            // disk until the cleanup below.
                            extractRet = ar.extract(dstPath);
                            LogUtils.t("NovelTTSPluginInstaller",
                                    "解压文件的结果=" + extractRet + ", ar=" + ar.getLongName() + ", dstDir=" + dstPath);
                            if (extractRet != 0) {
                                stats.put("error", "extract");
                                stats.put("detail", ar.getShortName() + "_" + extractRet);
                                break;
                            }
                            // The hash is keyed by the entry's short name, while checkSdkAvailable
                            // looks hashes up by File.getName, so the two must match for the file
                            // to be verified; an empty hash is not stored and leaves the file
                            // unchecked.
                            String md5 = Md5Utils.getMD5(new File(dstPath, ar.getLongName()));
                            if (!TextUtils.isEmpty(md5)) {
                                controller.settings.setTtsSdkMd5(ar.getShortName(), md5);
                                LogUtils.t("NovelTTSPluginInstaller",
                                        "记录文件MD5：" + ar.getShortName() + " -> " + md5);
                            } else {
                                LogUtils.t("NovelTTSPluginInstaller", "计算文件MD5失败：" + ar.getLongName());
                            }
                        }
                        archiver.closeFile();

                        if (extractRet != 0) {
                            LogUtils.t("NovelTTSPluginInstaller", "解压文件失败，文件不能用，要删掉");
                            // 解压文件失败，文件不能用，要删掉
                            if (NovelTtsSynthesizer.pluginDir.exists() && NovelTtsSynthesizer.pluginDir.isDirectory()) {
                                // Removes everything in pluginDir, including files that extracted
                                // successfully, so a partial install is never used.
                                FileUtils.cleanDirectory(NovelTtsSynthesizer.pluginDir);
                            }
                        } else {
                            result = true;
                            // Setting the flag makes the checkSdkAvailable call below skip
                            // re-hashing the files just hashed and go straight to SDK init.
                            controller.settings.setTtsSdkMd5Checked(true);
                        }
                    } else {
                        PluginStatBehavior.addLogPath(pkgName,
                                PluginStatBehavior.OP_TYPE_PLUGIN_INSTALL, 566);
                        PluginStatBehavior.setFinCode(pkgName,
                                PluginStatBehavior.OP_TYPE_PLUGIN_INSTALL, 566);
                        LogUtils.t("NovelTTSPluginInstaller", "打开压缩文件失败 ret=" + ret);
                        stats.put("error", "open_archiver");
                        stats.put("detail", ret + "");
                    }
                }
            } catch (Throwable e) {
                // Any throwable during archiving or extraction ends up here, with result still
                // false and the message as detail.
                stats.put("error", "excp");
                stats.put("detail", e.toString());
            }
        }

        stats.put("result", result ? "succ" : "fail");
        String detail = stats.get("detail");
        if (!TextUtils.isEmpty(detail)) {
            try {
                // The detail is URL-encoded as UTF-8 before reporting; for example, "a b" becomes
                // "a+b".
                stats.put("detail", URLEncoder.encode(detail, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }
        }
        // This is the type 1 report; a successful extraction is followed by a type 2 report from
        // checkSdkAvailable.
        StatManager.getInstance().report("NovelTTS_Install", stats);

        if (result) {
            boolean resourcesOk = checkSdkAvailable();
            LogUtils.t("NovelTTSPluginInstaller", "检查SDK资源文件的结果=" + resourcesOk);

            // plugin.mVersion must be a decimal integer, or Integer.parseInt throws
            // NumberFormatException out of install.
            int version = Integer.parseInt(plugin.mVersion);
            if (resourcesOk && NovelTtsSynthesizer.pluginDir != null) {
                // 如果检查正常，就注册安装信息
                FilenameFilter filter = new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        // Only .so and .jar files are passed to the SDK manager as plugin files.
                        return filename.endsWith(".so") || filename.endsWith(".jar");
                    }
                };
                File[] sdkFiles = FileListJNI.fileList(NovelTtsSynthesizer.pluginDir.getAbsolutePath(), filter);
                PluginSdkManager.getInstance().registerPlugin(NovelTtsSynthesizer.pluginDir, version, pkgName, sdkFiles);

                PluginManager.getInstance().setPluginInstallInfo(NovelTtsSynthesizer.pluginDir.getAbsolutePath(),
                        pkgName, version);
                // Install and unzip directories are both pluginDir, because the archive is
                // extracted in place.
                plugin.mUnzipDir = plugin.mInstallDir = NovelTtsSynthesizer.pluginDir.getAbsolutePath();

                PluginDataStore.getInstance(AppContext.getInstance()).setInstallDir(pkgName,
                        plugin.mInstallDir);
                PluginDataStore.getInstance(AppContext.getInstance()).setUnzipDir(pkgName,
                        plugin.mUnzipDir);
                PluginManager.getInstance().setPluginInstalled(pkgName, true);
                PluginStatBehavior.setInstallDir(pkgName,
                        PluginStatBehavior.OP_TYPE_PLUGIN_INSTALL, plugin.mInstallDir);
                PluginStatBehavior.addLogPath(pkgName,
                        PluginStatBehavior.OP_TYPE_PLUGIN_INSTALL,
                        50);
                PluginStatBehavior.setFinCode(pkgName,
                        PluginStatBehavior.OP_TYPE_PLUGIN_INSTALL, PluginStatBehavior.RET_SUCCESS);
            }

            // The final result follows the SDK check, so a clean extraction still returns false if
            // init fails.
            result = resourcesOk;
        }


        return result;
    }

    /**
     * Handles the what 0 request posted by checkSdkAvailable: it runs the SDK check on the main
     * thread, stores the answer and wakes the waiting caller. The length check skips the write for
     * other array sizes, but notifyAll still runs.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (msg.obj instanceof boolean[]) {
                    synchronized (msg.obj) {
                        boolean[] result = (boolean[]) msg.obj;
                        if (result.length == 1) {
                            result[0] = NovelTtsSynthesizer.checkAvailable(false);
                        }
                        result.notifyAll();
                    }
                }
                break;
            default:
                break;
        }
    }

}
