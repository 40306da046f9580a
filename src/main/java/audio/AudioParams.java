/*
 * Plain holder for the recorder's format values; every field stays 0 until set.
 */
package audio;

/**
 * Audio format of the recorder: sample rate in Hz and the AudioFormat channel and encoding
 * constants.
 */
public class AudioParams {
    public int sampleRate;
    public int channelConfig;
    public int audioFormat;
}
