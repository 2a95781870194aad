/*
 * Tests SpeechKitManager's static calls through Robolectric's ShadowSpeechRecognizer, checking the
 * SpeechKit messages Unity records. init requests the microphone permission and reports the answer
 * as 1 when granted and 0 when denied. start then creates the recognizer, whose callbacks the
 * tests trigger by hand. setUp registers a recognition service, and spokenWordsReachTheGame
 * asserts that recognition is reported available.
 */
package com.valtavik.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

import com.valtavik.Unity;
import com.valtavik.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeechKitManagerTest
{
    private MainActivity activity;

    @Before
    public void setUp()
    {
        activity = Unity.start();
        Unity.answerPermissions(activity);
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.serviceInfo = new ServiceInfo();
        recognizer.serviceInfo.packageName = "com.google.android.tts";
        recognizer.serviceInfo.name = "Recognizer";
        // This ResolveInfo answers queries for RecognitionService.SERVICE_INTERFACE, so the device
        // appears to have a recognition service.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recognizer);
    }

    private ShadowSpeechRecognizer initGranted()
    {
        // Grants RECORD_AUDIO, starts recognition and idles so the recognizer exists before its
        // shadow is taken.
        SpeechKitManager.init();
        Unity.answerPermissions(activity, Manifest.permission.RECORD_AUDIO);
        assertEquals("SpeechKit.InvokePermissionResponseGranted: 1", Unity.last());
        SpeechKitManager.start();
        Unity.idle();
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void spokenWordsReachTheGame()
    {
        assertTrue(SpeechKitManager.isRecognitionAvailable());
        ShadowSpeechRecognizer recognizer = initGranted();
        recognizer.triggerOnReadyForSpeech(new Bundle());
        Bundle results = new Bundle();
        // Only the first result, "all in", is sent to the game; "fall in" is ignored.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("all in", "fall in")));
        recognizer.triggerOnResults(results);
        // stop and cancel each send FinishRecording, and cancel also sends FailedRecognize with an
        // empty detail.
        SpeechKitManager.stop();
        Unity.idle();
        SpeechKitManager.cancel();
        Unity.idle();

        assertEquals(List.of("SpeechKit.InvokePermissionResponseGranted: 1", "SpeechKit.InvokeBeginRecording: ", "SpeechKit.InvokeSuccessRecognize: all in",
                "SpeechKit.InvokeFinishRecording: ", "SpeechKit.InvokeFinishRecording: ", "SpeechKit.InvokeFailedRecognize: "), Unity.messages());
    }

    @Test
    public void aDeniedMicrophoneAnswersNo()
    {
        SpeechKitManager.init();
        Unity.answerPermissions(activity);
        assertEquals(List.of("SpeechKit.InvokePermissionResponseGranted: 0"), Unity.messages());
    }

    @Test
    public void noMatchBeforeReadyIsRetriedFiveTimesThenFails()
    {
        ShadowSpeechRecognizer recognizer = initGranted();
        // Before ready-for-speech, five NO_MATCH errors send nothing (the last message is still
        // the grant); the sixth sends FailedRecognize with the error code.
        for (int i = 0; i < 5; i++)
        {
            recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
            Unity.idle();
        }
        assertEquals("SpeechKit.InvokePermissionResponseGranted: 1", Unity.last());
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals("SpeechKit.InvokeFailedRecognize: " + SpeechRecognizer.ERROR_NO_MATCH, Unity.last());

        SpeechKitManager.start();
        Unity.idle();
        // After ready-for-speech, a single NO_MATCH fails at once with no retry.
        recognizer.triggerOnReadyForSpeech(new Bundle());
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals("SpeechKit.InvokeFailedRecognize: " + SpeechRecognizer.ERROR_NO_MATCH, Unity.last());
    }
}
