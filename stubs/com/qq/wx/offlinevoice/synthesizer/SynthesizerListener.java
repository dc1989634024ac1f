// Stand-in for the offline voice SDK's result callback.
package com.qq.wx.offlinevoice.synthesizer;

public interface SynthesizerListener {
    /**
     * errCode 0 with the WAV bytes of one piece of text, or a nonzero code and no data.
     */
    void onGetResult(int errCode, byte[] data);
}
