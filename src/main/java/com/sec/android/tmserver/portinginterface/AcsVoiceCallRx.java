/*
 * Captures the voice-call audio stream as 16-bit mono PCM at 44.1 kHz on a background thread and
 * hands each chunk to a registered callback. start stores the callback and creates and starts one
 * recording thread. stop clears that thread's loop flag, joins it, and drops both the thread and
 * the callback. Before each delivery the thread checks audio routing, and it recreates the
 * recorder when Bluetooth SCO has just turned off.
 */
package com.sec.android.tmserver.portinginterface;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AcsVoiceCallRx {
    private static final String TAG = "AcsPlat/AcsVoiceCallRx";

    public static final int EVENT_AUDIO_DATA = 1004;

    private static final int SAMPLING_RATE = 44100;
    /**
     * Upper bound on bytes requested per read, although the buffer itself is four times the
     * platform's minimum buffer size.
     */
    private static final int BYTES_READ_PER_FRAME = 2048;

    private Context mCxt;

    private CallRecordThread mCallRecordThread;
    private EventCallback mCallback = null;

    public interface EventCallback {
        public void onEvent(int eventType, int arg1, Object args);
    }

    private class CallRecordThread extends Thread {
        /**
         * startThread sets this before the thread starts, and stopThread clears it from the
         * caller's thread; the loop tests it before every read.
         */
        private volatile boolean mIsRecordThreadActive = false;
        private AudioManager mAudioManager;

        public void run() {
            AcsLog.d(TAG, "CallRecordThread run Enter");

            int channel = AudioFormat.CHANNEL_IN_MONO;
            int sizeInBytes = AudioRecord.getMinBufferSize(SAMPLING_RATE, channel, AudioFormat.ENCODING_PCM_16BIT);
            byte[] buffer = new byte[sizeInBytes * 4];
            AcsLog.d(TAG, "CallRecordThread run:sizeInBytes " + sizeInBytes + " channel " + channel);
            mAudioManager = ((AudioManager) mCxt.getSystemService(Context.AUDIO_SERVICE));
            // The SCO state seen at startup lets the loop notice when it changes between reads.
            boolean btStatePrev = mAudioManager.isBluetoothScoOn();

            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.VOICE_CALL,
                    SAMPLING_RATE, channel, AudioFormat.ENCODING_PCM_16BIT, sizeInBytes);
            AcsLog.d(TAG, "CallRecordThread run::state is " + record.getState());
            // If the recorder is not initialized, the thread releases it and ends here without
            // recording. A later stopThread still clears the flag and joins the finished thread.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                AcsLog.e(TAG, "CallRecordThread run: tate is NOT INITIALISED " + record.getState());
                record.release();
                return;
            }
            record.startRecording();

            while (mIsRecordThreadActive) {
                // A zero or negative result is only logged, and the loop tries again.
                int bytesRead = record.read(buffer, 0, BYTES_READ_PER_FRAME);
                if (bytesRead > 0) {
                    AcsLog.d(TAG, "CallRecordThread run::bytesRead is " + bytesRead);
                    boolean btState = mAudioManager.isBluetoothScoOn();
                    boolean speakerState = mAudioManager.isSpeakerphoneOn();
                    boolean wiredState = mAudioManager.isWiredHeadsetOn();
                    // Chunks are passed on only while SCO, speakerphone and wired headset are all
                    // off.
                    if ((btState == false) && (speakerState == false) && (wiredState == false)) {
                        // Example: SCO was on when recording began (btStatePrev true) and is now
                        // off. The recorder is released, rebuilt and restarted, and a fresh chunk
                        // replaces the one just read.
                        if (btStatePrev != btState) {
                            AcsLog.d(TAG, "CallRecordThread run::bt state is changed ");
                            AcsLog.d(TAG, "CallRecordThread run::creating new record instance ");
                            record.release();
                            record = new AudioRecord(MediaRecorder.AudioSource.VOICE_CALL,
                                    SAMPLING_RATE, channel, AudioFormat.ENCODING_PCM_16BIT, sizeInBytes);
                            btStatePrev = btState;
                            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                                AcsLog.e(TAG, "CallRecordThread run: tate is NOT INITIALISED " + record.getState());
                                // This return skips the release at the end of run, so the failed
                                // recorder is released here instead.
                                record.release();
                                return;
                            }
                            record.startRecording();
                            bytesRead = record.read(buffer, 0, BYTES_READ_PER_FRAME);
                            if (bytesRead <= 0) {
                                continue;
                            }
                        }

                        AcsLog.d(TAG, "CallRecordThread run::routing through RTP ");
                        // Every call passes the same buffer object, and the next read overwrites
                        // it. The callback runs on this thread and must use or copy the bytes
                        // before returning.
                        mCallback.onEvent(EVENT_AUDIO_DATA, bytesRead, buffer);
                        continue;
                    } else {
                        AcsLog.d(TAG, "CallRecordThread run:: " +
                        "btState is: " + btState +
                        ", speakerState is:" + speakerState +
                        ", wiredState: " + wiredState);

                        // While another output is active, chunks are dropped, but the SCO state is
                        // still tracked. SCO turning off later then triggers the rebuild above.
                        if (btStatePrev != btState) {
                            AcsLog.d(TAG, "CallRecordThread run::bt state is changed ");
                            btStatePrev = btState;
                        }
                        continue;
                    }
                } else {
                    AcsLog.d(TAG, "CallRecordThread run::bytesRead is Wrong " + bytesRead);
                }
            }

            // Reached only after stopThread has cleared the flag.
            record.release();
            AcsLog.d(TAG, "CallRecordThread run Exit");
        }

        private void startThread() {
            AcsLog.d(TAG, "startThread Enter " + mIsRecordThreadActive);

            if (mIsRecordThreadActive == false) {
                mIsRecordThreadActive = true;
                mCallRecordThread.start();
            }

            AcsLog.d(TAG, "startThread Exit " + mIsRecordThreadActive);
        }

        private void stopThread() {
            AcsLog.d(TAG, "stopThread Enter " + mIsRecordThreadActive);

            if (mIsRecordThreadActive == false) {
                AcsLog.d(TAG, "stop: Already stopped");
                return;
            }

            // 1. clear the flag so the record loop stops
            mIsRecordThreadActive = false;

            // 2. thread join (for safety, exception handling)
            try {
                AcsLog.d(TAG, "Call join ");
                // Waits for the current read to end and the recorder to be released, so the
                // recorder is freed when stop returns.
                mCallRecordThread.join();
            } catch (Exception ex) {
                AcsLog.d(TAG, "stopThread join FAILED" + " " + ex);
            }
        }
    }

    public AcsVoiceCallRx(Context cxt) {
        AcsLog.d(TAG, "AcsVoiceCallRx:Enter");
        mCallRecordThread = null;
        mCxt = cxt;
        AcsLog.d(TAG, "AcsVoiceCallRx:Exit");
    }

    public boolean start(EventCallback cb) {
        AcsLog.d(TAG, "start:Enter");

        // A second start while recording is ignored and keeps the first callback, yet it still
        // returns true.
        if (mCallRecordThread == null) {
            mCallback = cb;
            mCallRecordThread = new CallRecordThread();
            mCallRecordThread.startThread();
        }

        AcsLog.d(TAG, "start:Exit");
        return true;
    }

    public boolean stop()
    {
        AcsLog.d(TAG, "stop: Enter");

        if (mCallRecordThread == null) {
            AcsLog.d(TAG, "stopThread (mCallRecordThread == null)");
            return false;
        }

        mCallRecordThread.stopThread();

        // Clearing the field lets a later start build a new thread, since a Thread object cannot
        // be started twice.
        mCallRecordThread = null;
        mCallback = null;

        AcsLog.d(TAG, "stop: Exit");
        return true;
    }

}
