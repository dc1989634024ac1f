/*
 * Wraps an offline voice synthesizer SDK that loads from a plugin directory, and forwards its
 * audio chunks and error codes to a SynthesizerCallback. Callers use synthesize, which goes
 * through startSpeak. That method initializes the shared engine through initEngine on first use,
 * and again whenever the voice or online flag no longer matches the current setup, then starts
 * synthesis. Initialized instances are kept in the static instances set, and checkAvailable skips
 * probing the library while that set is non-empty. Init, start and error codes are recorded as
 * ext_msg through TtsStatHandler.
 */
package com.tencent.mtt.external.novel.base.tts;

import com.qq.wx.offlinevoice.synthesizer.SynthesizerListener;
import com.qq.wx.offlinevoice.synthesizer.VoiceSynthesizer;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.external.novel.base.engine.NovelSettings;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.NovelInHost;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class NovelTtsSynthesizer implements SynthesizerListener {
    /**
     * Resolved once when the class loads. When it is null, checkAvailable returns false on the
     * offline path and initEngine never initializes.
     */
    public static final File pluginDir;

    static {
        pluginDir = NovelInHost.getPluginDir("com.qq.wx.offlinevoice.synthesizer", true);
    }

    /**
     * 正在合成的所有实例
     */
    final static HashSet<NovelTtsSynthesizer> instances = new HashSet<NovelTtsSynthesizer>();
    boolean initialized = false;
    SynthesizerCallback callback = null;
    Object cookie = null;
    VoiceSynthesizer synthesizer = null;
    boolean femaleVoice = true;

    NovelContext config;

    public NovelTtsSynthesizer(SynthesizerCallback cb, NovelContext config) {
        this.callback = cb;
        this.config = config;
    }

    /**
     * 检查本地TTS合成功能是否可用。如果首次检查不可用，第二次检查会重新检查可用性。
     *
     * @return true：可以使用本地TTS
     */
    public static boolean checkAvailable(boolean isOnline) {
        // Starts as true, so an online request, or any live instance, returns true without
        // probing. Otherwise the library file must exist and a throwaway init must return 0. The
        // probe engine is destroyed right after init, and any Throwable counts as unavailable.
        boolean result = true;
        if (!isOnline && instances.isEmpty()) {
            // 如果正在使用合成服务，不再重复检查合成库可用性
            if (pluginDir == null) {
                LogUtils.t("NovelTTSSynthesizer", "check() 插件目录不可用");
                result = false;

            } else {
                LogUtils.t("NovelTTSSynthesizer",
                        "check() " + pluginDir.getAbsolutePath() + ": " + Arrays.deepToString(pluginDir.list()));
                File lib = new File(pluginDir, "libhwTTS.so");
                if (!lib.exists()) {
                    LogUtils.t("NovelTTSSynthesizer", "check() lib文件不存在");
                    result = false;

                } else {
                    try {
                        VoiceSynthesizer engine = VoiceSynthesizer.shareInstance();
                        int initResult = engine
                                .init(pluginDir.getAbsolutePath() + "/", lib.getAbsolutePath());
                        engine.destroy();

                        result = (initResult == 0);
                    } catch (Throwable ignored) {
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    private void initEngine(boolean isOnline) {
        if (!initialized) {
            if (!isOnline) {
                try {
                    // 应用首次使用合成SDK或者重新创建SDK。初始化工作只执行一次
                    if (pluginDir != null) {
                        // Uses the SDK's shared instance. As in checkAvailable, the resource path
                        // passed to init ends with a slash.
                        synthesizer = VoiceSynthesizer.shareInstance();
                        int initResult = synthesizer.init(pluginDir.getAbsolutePath() + "/",
                                new File(pluginDir, "libhwTTS.so").getAbsolutePath());
                        LogUtils.t("NovelTTSSynthesizer", "初始化离线TTS结果为 " + initResult + ", sRsrcPath=" + pluginDir
                                .getAbsolutePath());
                        // The voice type is chosen from femaleVoice, which startSpeak assigns
                        // before calling initEngine.
                        synthesizer.setVoiceType(femaleVoice ?
                                4 :
                                3);
                        synthesizer.setVoiceType(
                                femaleVoice ?
                                        2 :
                                        1);
                        synthesizer.setListener(this);
                        synthesizer.setVolume(0.9f);
                        // Only result 0 marks the instance initialized. A failure code is recorded
                        // in ext_msg, and the engine is destroyed again without this listener.
                        if (initResult == 0) {
                            initialized = true;
                        } else {
                            TtsStatHandler.getInstance().put("ext_msg", "synth.init@" + initResult);
                            synthesizer.destroy();
                            synthesizer.setListener(null);
                        }

                    } else {
                        // 合成SDK不可用
                        LogUtils.t("NovelTTSSynthesizer", "init() 插件目录不可用");
                    }

                } catch (Throwable ignored) {
                }
            }

            // Only instances that initialized successfully join instances, which pairs with the
            // removal in release.
            if (initialized) {
                instances.add(this);
            }
        }
    }

    /**
     * 释放TTS服务资源。
     * 如果本地合成SDK文件被删除/替换，调用此方法，下次合成时将重新初始化
     */
    private void release() {
        // Guarded by initialized, so repeated calls, or calls after a failed init, do nothing.
        // Clearing the flag makes the next startSpeak initialize again.
        if (initialized) {
            LogUtils.t("NovelTTSSynthesizer", "TTS已反初始化");
            initialized = false;
            cookie = null;
            if (synthesizer != null) {
                synthesizer.destroy();
                synthesizer.setListener(null);
            }
            synthesizer = null;
            instances.remove(this);
        }
    }

    public int synthesize(String text, boolean isOnline, boolean femaleVoice) {
        {
            // 根据配置项开关，保存上次批量正常退出标志为false
            NovelSettings settings = null;
            // The persisted ok flag is only touched on a call that has to initialize. It is set to
            // false before startSpeak runs, so a call that never returns leaves it false.
            boolean lastRunOk = false;
            if (!initialized) {
                settings = config.settings;
                lastRunOk = settings.isTtsSynthesizeOk();
                if (lastRunOk) {
                    settings.setTtsSynthesizeOk(false);
                }
            }

            int result = startSpeak(text, isOnline, femaleVoice);

            // The flag is written back only if it was true before this call. Example: the stored
            // value is true and start returns -1, so it is stored as false. Later calls then read
            // false and leave it alone.
            if (lastRunOk && settings != null) {
                // 保存合成结果
                settings.setTtsSynthesizeOk(result == 0);
            }
            return result;
        }
    }

    /**
     * 处理合成错误码
     */
    public void onError(int errCode) {
        LogUtils.t("NovelTTSSynthesizer", "TTS返回错误码" + errCode);
        if (callback != null) {
            callback.onError(errCode);
        }
        TtsStatHandler.getInstance().put("ext_msg", "synth.onGetError@" + errCode);
    }

    /**
     * 获取当前所使用的语音库是否成功初始化
     */
    public boolean isInitialized() {
        return initialized;
    }

    int startSpeak(String text, boolean isOnline, boolean femaleVoice) {
        int result = 0;
        // Reinitializes when the engine is not initialized, when isOnline differs from whether
        // cookie is set, or when the voice changed. Example: femaleVoice changing from true to
        // false releases the engine and runs init again with the other voice type. With cookie
        // null and isOnline true, this branch runs and initEngine skips its offline block, so the
        // call returns -1.
        if (!initialized || (cookie != null) != isOnline || (this.femaleVoice != femaleVoice)) {
            // 选项发生变化，重新初始化tts
            LogUtils
                    .t("NovelTTSSynthesizer", "重新初始化TTS useOnlineSdk=" + isOnline + ", femaleVoice=" + femaleVoice);
            release();
            this.femaleVoice = femaleVoice;

            initEngine(isOnline);
        }

        if (initialized) {
            if (cookie == null) {
                result = synthesizer.start(text);
                // A nonzero start code is logged with the text length and at most its first 10
                // characters, then returned to synthesize unchanged.
                if (result != 0) {
                    LogUtils.t("NovelTTSSynthesizer", "TTS未成功启动，不能合成语音。result=" + result + " str="
                            + text.substring(0, Math.min(text.length(), 10))
                            + "..." + text.length());
                    TtsStatHandler.getInstance().put("ext_msg", "synth.start@" + result);
                }
            }

        } else {
            LogUtils.t("NovelTTSSynthesizer", "TTS未成功初始化，不能合成语音");
            // -1 is returned whenever no engine could be initialized.
            result = -1;
        }
        return result;
    }

    public void stop() {
        // When the engine is not initialized this does nothing. The engine is stopped only while
        // cookie is null.
        if (initialized) {
            if (cookie == null) {
                synthesizer.stop();
            }
            LogUtils.t("NovelTTSSynthesizer", "TTS已停止");
        }
    }

    /**
     * 在所有引擎使用结束后，调用本方法做最终清理。
     */
    public void shutdown() {
        release();
    }

    @Override
    public void onGetResult(int errCode, byte[] data) {
        // A nonzero errCode goes through onError, which notifies the callback and records ext_msg.
        // A zero code delivers data only if a callback is set.
        if (errCode != 0) {
            onError(errCode);

        } else if (callback != null) {
            callback.onResult(data);
        }
    }

    public static interface SynthesizerCallback {
        /**
         * 合成语音片段结果回调
         *
         * @param data 语音数据
         */
        void onResult(byte[] data);

        void onError(int code);
    }
}
