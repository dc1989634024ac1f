/*
 * Holder for one unit of speech: global id, text, play type, chapter id, seek offset and two merge
 * values. copyFrom copies every field except seek, writing the merge values into this instance's
 * own final array. equals compares type, and compares chapter and id only when the type is 0, so
 * two segments with the same nonzero type are equal whatever their content.
 */
package com.tencent.mtt.external.novel.base.tts;

import android.text.TextUtils;

/**
 * TTS语音的一个"段"。
 */
public class TtsSegment {
    /**
     * 全局消息ID。
     */
    public int id = -1;

    /**
     * 消息内容。
     */
    public String content = null;

    /**
     * 播放类型，
     */
    public int type = 0;

    /**
     * 章节ID。
     */
    public int chpId = -1;

    /**
     * 播放句子的断点索引。
     */
    public int seek = 0;

    /**
     * 与前后块的合并信息。
     */
    public final int[] merge = {0, 0};

    /**
     * 通过拷贝来填充segment信息（不拷贝seek）。
     */
    public TtsSegment copyFrom(TtsSegment segment) {
        this.id = segment.id;
        this.content = segment.content;
        this.type = segment.type;
        this.chpId = segment.chpId;
        // merge is final, so its values are copied into the existing array rather than sharing the
        // other segment's array.
        this.merge[0] = segment.merge[0];
        this.merge[1] = segment.merge[1];
        return this;
    }

    /**
     * 判断是同一个TTSSegment。
     * 目前是：1.判断类型相同；2.如果类型为0，判断章节和全局消息ID相同。
     */
    @Override
    public boolean equals(Object other) {
        boolean isEquals = true;
        if (other != this) {
            isEquals = other != null && (other instanceof TtsSegment);
            if (isEquals) {
                TtsSegment segment = (TtsSegment) other;
                isEquals = segment.type == type;
                // For example, two type 0 segments in chapter 3 with ids 7 and 8 are not equal,
                // while two type 2 segments are equal whatever their ids.
                if (isEquals && type == 0) {
                    isEquals = chpId == segment.chpId && id == segment.id;
                }

            }
        }
        return isEquals;
    }

    @Override
    public String toString() {
        // Without content only the keys are printed; otherwise at most 10 characters of content
        // follow, then the full length, for example "...25" for a 25-character text.
        if (TextUtils.isEmpty(content)) {
            return "{type=" + type + " chpId=" + chpId + " id=" + id + "}";
        }
        return "{type=" + type + " chpId=" + chpId + " id=" + id + " seek=" + seek + " merge=[" + merge[0] + ","
                + merge[1] + "] content=" + content.substring(0, Math.min(10, content.length())) + "..."
                + content.length() + "}";
    }

}
