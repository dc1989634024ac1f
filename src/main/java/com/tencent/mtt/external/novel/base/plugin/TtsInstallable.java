/*
 * Lets a TTS plug-in report whether its SDK can be used.
 */
package com.tencent.mtt.external.novel.base.plugin;

/**
 * A TTS plug-in that can tell whether its SDK works.
 */
public interface TtsInstallable {
    boolean checkSdkAvailable();
}
