// Replacement for the offline voice SDK: hands each text to espeak-ng (Debian package) and returns the WAV bytes it makes.
package com.qq.wx.offlinevoice.synthesizer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class VoiceSynthesizer {
    public static final String ESPEAK = "/usr/bin/espeak-ng";
    public static final int ERR_NO_ENGINE = -1;
    public static final int ERR_SYNTHESIS = -2;

    private static final VoiceSynthesizer INSTANCE = new VoiceSynthesizer();
    private boolean initialized;
    private boolean female = true;
    private float volume = 1f;
    private SynthesizerListener listener;
    private Process current;

    public static VoiceSynthesizer shareInstance() {
        return INSTANCE;
    }

    /**
     * 0 when espeak-ng can be run. The resource directory and library of the original SDK are
     * not needed by this replacement.
     */
    public synchronized int init(String resDir, String soPath) {
        initialized = new File(ESPEAK).canExecute();
        return initialized ? 0 : ERR_NO_ENGINE;
    }

    public synchronized void destroy() {
        stop();
        initialized = false;
    }

    /**
     * 4 and 2 are female voices, 3 and 1 male ones.
     */
    public synchronized void setVoiceType(int type) {
        female = type == 4 || type == 2;
    }

    public synchronized void setListener(SynthesizerListener listener) {
        this.listener = listener;
    }

    public synchronized void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * Starts synthesizing on a background thread and returns 0; the result goes to the listener.
     */
    public synchronized int start(final String text) {
        if (!initialized) {
            return ERR_NO_ENGINE;
        }
        boolean chinese = false;
        for (int i = 0; i < text.length() && !chinese; i++) {
            chinese = Character.UnicodeBlock.of(text.charAt(i)) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS;
        }
        final String voice = (chinese ? "cmn" : "en") + (female ? "+f3" : "+m3");
        final String amplitude = String.valueOf((int) (volume * 100));
        new Thread("VoiceSynthesizer") {
            public void run() {
                synthesize(text, voice, amplitude);
            }
        }.start();
        return 0;
    }

    void synthesize(String text, String voice, String amplitude) {
        byte[] wav = null;
        Process process = null;
        File out = null;
        try {
            out = File.createTempFile("tts", ".wav");
            process = new ProcessBuilder(ESPEAK, "-v", voice, "-a", amplitude, "-w", out.getAbsolutePath()).start();
            synchronized (this) {
                current = process;
            }
            OutputStream stdin = process.getOutputStream();
            stdin.write(text.getBytes("UTF-8"));
            stdin.close();
            if (process.waitFor() == 0 && out.length() > 0) {
                InputStream in = new FileInputStream(out);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) bytes.write(buf, 0, n);
                in.close();
                wav = bytes.toByteArray();
            }
        } catch (Exception ignored) {
        } finally {
            if (out != null) out.delete();
        }
        SynthesizerListener l;
        synchronized (this) {
            // A stopped synthesis reports nothing.
            if (current != process) return;
            current = null;
            l = listener;
        }
        if (l != null) {
            if (wav != null) {
                l.onGetResult(0, wav);
            } else {
                l.onGetResult(ERR_SYNTHESIS, null);
            }
        }
    }

    public synchronized void stop() {
        if (current != null) {
            current.destroy();
            current = null;
        }
    }
}
