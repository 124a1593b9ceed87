/*
 * AcsVoiceCallRx records the voice call and hands the captured audio to its callback as
 * EVENT_AUDIO_DATA, but only while the call is not routed to a speaker or headset.
 */
package com.sec.android.tmserver.portinginterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AcsVoiceCallRxTest {

    @Test
    public void capturedCallAudioReachesTheCallbackOnlyWhenNotOnSpeaker() throws Exception {
        // Every AudioRecord reads a buffer filled with 7s, so a delivered sample of 7 shows that
        // the bytes came from the recorder.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                Arrays.fill(b, off, off + len, (byte) 7);
                return len;
            }
        });
        Context ctx = RuntimeEnvironment.getApplication();
        // With the speaker on, nothing may arrive within 300 ms; with it off, audio must arrive
        // within 5 s.
        assertFalse(deliversAudio(ctx, true));
        assertTrue(deliversAudio(ctx, false));
    }

    @Test
    public void stopRightAfterStartLeavesNoRecorderRunning() throws Exception {
        List<AudioRecord> records = new CopyOnWriteArrayList<>();
        // records gathers each AudioRecord that the provider is asked to feed, so the check below
        // covers every recorder the starts opened.
        ShadowAudioRecord.setSourceProvider(record -> {
            records.add(record);
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                    return len;
                }
            };
        });
        // Repeated, as the stop has to come before the new thread runs at least once.
        for (int i = 0; i < 20; i++) {
            AcsVoiceCallRx rx = new AcsVoiceCallRx(RuntimeEnvironment.getApplication());
            rx.start((type, bytes, data) -> { });
            rx.stop();
        }
        // Gives the recorder threads started in the loop time to run and end before their states
        // are read.
        Thread.sleep(300);
        // AudioRecord reports STATE_UNINITIALIZED after release(), so each recorder must have been
        // released.
        for (AudioRecord record : records)
            assertEquals(AudioRecord.STATE_UNINITIALIZED, record.getState());
    }

    private static boolean deliversAudio(Context ctx, boolean speaker) throws Exception {
        ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(speaker);
        CountDownLatch got = new CountDownLatch(1);
        AtomicInteger sample = new AtomicInteger();
        AcsVoiceCallRx rx = new AcsVoiceCallRx(ctx);
        rx.start((type, bytes, data) -> {
            // 1004 is the audio-data event type; other events and empty reads are skipped, so only
            // real audio releases the latch.
            if (type == 1004 && bytes > 0) {
                sample.set(((byte[]) data)[0]);
                got.countDown();
            }
        });
        // A short wait is enough when no audio is expected; the long one leaves room for the
        // recorder thread to start.
        boolean delivered = got.await(speaker ? 300 : 5000, TimeUnit.MILLISECONDS);
        // Stops before the sample check, so a failing assert still leaves no recorder running.
        rx.stop();
        if (delivered)
            assertEquals(7, sample.get());
        return delivered;
    }
}
