/*
 * Robolectric tests for TtsPluginInstaller. setUp zips two small entries, a library and a voice
 * file, into tts.zip in the cache directory, and install unpacks it into
 * NovelTtsSynthesizer.pluginDir. The results are read back from the StatManager records for
 * NovelTTS_Install, from the PluginSdkManager and PluginManager maps keyed by package name, and
 * from PluginStatBehavior.finCodes keyed by package plus "#1". The per-file MD5 values that
 * install keeps in the settings are what checkSdkAvailable compares later.
 */
package com.tencent.mtt.external.novel.base.tts;

import static com.tencent.mtt.external.novel.NovelTestSupport.await;
import static com.tencent.mtt.external.novel.NovelTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.common.plugin.PluginStatBehavior;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.plugin.PluginManager;
import com.tencent.mtt.browser.plugin.sdk.PluginSdkManager;
import com.tencent.mtt.external.novel.NovelTestSupport;
import com.tencent.mtt.external.novel.base.util.NovelContext;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** T2: the voice plug-in is installed from its archive, recorded, registered and checked. */
@RunWith(RobolectricTestRunner.class)
public class TtsPluginInstallerTest {
    /**
     * The package the plug-in is installed and registered under; finCodes keys add "#1" to it.
     */
    static final String PKG = "com.qq.wx.offlinevoice.synthesizer";
    NovelContext context;
    File apkDir;

    @Before
    public void setUp() throws Exception {
        NovelTestSupport.initModules();
        context = context(0);
        apkDir = RuntimeEnvironment.getApplication().getCacheDir();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(apkDir, "tts.zip")));
        for (String name : new String[] {"libhwTTS.so", "voices/Rose.dat"}) {
            zip.putNextEntry(new ZipEntry(name));
            // Each entry holds "data of " plus its own name, so the two files have different MD5
            // values.
            zip.write(("data of " + name).getBytes("UTF-8"));
        }
        zip.close();
    }

    /** The values of the last NovelTTS_Install stat, in key order. */
    static String lastInstallStat() {
        Map<?, ?> found = null;
        // The records are read under the StatManager instance's lock, and the last matching record
        // wins.
        synchronized (StatManager.getInstance()) {
            for (Object[] record : StatManager.getInstance().records) {
                if ("NovelTTS_Install".equals(record[0])) {
                    found = (Map<?, ?>) record[1];
                }
            }
        }
        // A TreeMap prints the values in key order, e.g. {result=succ, type=2}, so the strings
        // compare exactly; if no install record exists, found stays null and the TreeMap
        // constructor throws NullPointerException.
        return new TreeMap<Object, Object>(found).toString();
    }

    @After
    public void tearDown() {
        NovelTestSupport.settle();
    }

    // T2: installed off the main thread (the SDK check then runs on the main thread), the archive is unpacked into
    // the plug-in directory, each file's MD5 kept, the SDK found working (espeak-ng) and the plug-in registered with
    // the host's plug-in managers.
    @Test
    public void installsTheVoicePlugin() {
        final QBPluginItemInfo info = new QBPluginItemInfo();
        info.mVersion = "7";
        // A one-slot array lets the lambda hand back the result; null means install has not
        // returned yet.
        final Boolean[] installed = {null};
        new Thread(() -> installed[0] = new TtsPluginInstaller(context).install(PKG, apkDir.getPath(), "tts.zip", info)).start();
        await(() -> installed[0] != null);
        assertTrue(installed[0]);
        File dir = NovelTtsSynthesizer.pluginDir;
        File rose = new File(dir, "voices/Rose.dat");
        assertTrue(rose.isFile());
        // Each unpacked file's MD5 is stored under its base name, so voices/Rose.dat is kept as
        // Rose.dat.
        assertEquals(Md5Utils.getMD5(rose), context.settings.getTtsSdkMd5("Rose.dat"));
        assertEquals(Md5Utils.getMD5(new File(dir, "libhwTTS.so")), context.settings.getTtsSdkMd5("libhwTTS.so"));
        assertEquals("{result=succ, type=2}", lastInstallStat());
        Object[] registered = PluginSdkManager.getInstance().plugins.get(PKG);
        // Registration passes the plug-in directory, mVersion "7" as the int 7, and an array
        // holding only the library file.
        assertEquals(Arrays.asList(dir, 7, "[" + new File(dir, "libhwTTS.so") + "]"),
                Arrays.asList(registered[0], registered[1], Arrays.toString((File[]) registered[2])));
        assertEquals(true, PluginManager.getInstance().installed.get(PKG));
        // install also writes the absolute plug-in directory back into the info it was given.
        assertEquals(dir.getAbsolutePath(), info.mInstallDir);
        assertEquals(Integer.valueOf(PluginStatBehavior.RET_SUCCESS), PluginStatBehavior.finCodes.get(PKG + "#1"));
        assertTrue(NovelTtsSynthesizer.checkAvailable(false));
    }

    // A file changed since it was installed fails the MD5 check that follows an unfinished SDK check; an archive
    // that is no zip is not installed.
    @Test
    public void rejectsAChangedFileAndABrokenArchive() throws Exception {
        TtsPluginInstaller installer = new TtsPluginInstaller(context);
        QBPluginItemInfo info = new QBPluginItemInfo();
        info.mVersion = "7";
        // This time install runs on the test's own thread.
        assertTrue(installer.install(PKG, apkDir.getPath(), "tts.zip", info));
        // Rewriting Rose.dat and clearing the checked flag makes checkSdkAvailable compare the MD5
        // values again.
        Files.write(new File(NovelTtsSynthesizer.pluginDir, "voices/Rose.dat").toPath(), "changed".getBytes("UTF-8"));
        context.settings.setTtsSdkMd5Checked(false);
        assertFalse(installer.checkSdkAvailable());
        // The mismatch is recorded with the changed file's name as detail, and the checked flag
        // stays false.
        assertEquals("{detail=Rose.dat, error=md5, result=fail, type=2}", lastInstallStat());
        assertFalse(context.settings.isTtsSdkMd5Checked());

        // A text file under a .zip name cannot be opened as an archive, so install fails with
        // error create_achiver and type 1, and package broken gets fin code 565.
        Files.write(new File(apkDir, "broken.zip").toPath(), "not a zip".getBytes("UTF-8"));
        assertFalse(installer.install("broken", apkDir.getPath(), "broken.zip", info));
        assertEquals("{error=create_achiver, result=fail, type=1}", lastInstallStat());
        assertEquals(Integer.valueOf(565), PluginStatBehavior.finCodes.get("broken#1"));
    }
}
