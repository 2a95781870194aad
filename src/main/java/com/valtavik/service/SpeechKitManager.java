/*
 * Wraps Android's SpeechRecognizer for Unity. init asks for RECORD_AUDIO through MainActivity's
 * PermissionManager, creates a recognizer with a listener, and reports availability to the Unity
 * object "SpeechKit". start, stop and cancel post their work to the UI thread and do nothing until
 * init has created the recognizer. The listener sends the begin-recording event, the first
 * recognition hypothesis and error codes back through HWUtils.UnitySendMessage. start and the
 * listener share the static flags mReadyForSpeechCalled and mBugAppearanceCount. Together these
 * let the listener retry a no-match error that arrives before the recognizer reports it is ready.
 */
package com.valtavik.service;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.valtavik.activities.MainActivity;
import com.valtavik.utils.HWUtils;
import com.valtavik.utils.Log;
import com.valtavik.utils.PermissionManager;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class SpeechKitManager {
	
	private static SpeechRecognizer mRecognizer;
	/**
	 * This is the number of automatic restarts allowed for an early no-match error, not the number
	 * of errors.
	 */
	private static int BUG_APPEARANCE_MAX_COUNT = 5;
	private static Boolean mReadyForSpeechCalled = false;
	private static int mBugAppearanceCount = 0;
	
	public static void init()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
            	((MainActivity)UnityPlayer.currentActivity).getPermissionManager().requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, new PermissionManager.PermissionResult()
            	{
					@Override
					public void onResult(String[] permissions)
					{
						// The code treats a null or empty array from the callback as granted.
						// Recognition is then available only if the device also has a recognition
						// service.
						boolean available = (permissions == null || permissions.length < 1) && SpeechRecognizer.isRecognitionAvailable(UnityPlayer.currentActivity.getApplicationContext());
			            if (available)
			            {
			            	// Each successful init creates a new recognizer and replaces the
			            	// reference held by earlier ones.
			            	mRecognizer = SpeechRecognizer.createSpeechRecognizer(UnityPlayer.currentActivity.getApplicationContext());
			        		mRecognizer.setRecognitionListener(new RecognitionListener()
			                {            
					            @Override
					            public void onResults(Bundle results)
					            {
					            	// Only the first entry, the top hypothesis, is sent to Unity.
					            	// A null list sends nothing.
					            	ArrayList<String> r = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
					            	if (r != null)
				                	{
				                		invokeSuccessRecognize(r.get(0));
				                	}
					            }     
					           
					            @Override
					            public void onReadyForSpeech(Bundle params)
					            {
					            	mReadyForSpeechCalled = true;
					            	// Readiness resets the retry counter, so a later early
					            	// no-match gets a fresh set of five retries.
					            	mBugAppearanceCount = 0;
				                	invokeBeginRecording();
					            }
					            
					            @Override
					            public void onRmsChanged(float rmsdB) {}          
					            @Override
					            public void onPartialResults(Bundle partialResults) {}     
					            @Override
					            public void onEvent(int eventType, Bundle params) {}
					
					            @Override
					            public void onError(int error)
					            {
					            	// retry when "no match" arrives before the recognizer became ready
					            	if (error == SpeechRecognizer.ERROR_NO_MATCH && mReadyForSpeechCalled == false && mBugAppearanceCount < BUG_APPEARANCE_MAX_COUNT)
					            	{
					            		// Trace: the counter goes 0 to 5 over five restarts. A
					            		// sixth consecutive early no-match finds 5, which is not
					            		// below 5, and reports failure.
					            		mBugAppearanceCount++;
					            		SpeechKitManager.start();
					            	}
					            	else
					            	{
					            		mBugAppearanceCount = 0;	
					            		// The Android error code goes to Unity as a decimal
					            		// string. The counter is cleared so the next session
					            		// starts from zero.
					            		invokeFailedRecognize(Integer.toString(error));
					            	}                    
					            }
					       
					            @Override
					            public void onEndOfSpeech() {}
					            @Override
					            public void onBufferReceived(byte[] buffer) {}
					            @Override
					            public void onBeginningOfSpeech() {}
			                });
			            }
			            
			            // This is sent whether or not the recognizer was created, as "1" or "0".
			            invokePermissionResponseGranted(available);
					}					
            	});		        
            }
        });
    }
	
	public static void start()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
            	if (mRecognizer != null)
            	{
            		Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);                
		            i.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);		                
		            i.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, UnityPlayer.currentActivity.getApplicationContext().getPackageName());
		            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);                             
	        		// Cleared before each listen so onError can tell a no-match that came before
	        		// onReadyForSpeech.
	        		mReadyForSpeechCalled = false;
		            mRecognizer.startListening(i);
            	}
            }
		});
	}
	
	public static void stop()
	{
		// The finish event goes to Unity at once on the calling thread, before stopListening runs
		// on the UI thread. Results or errors from the listener may still arrive afterward.
		invokeFinishRecording();
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
        {
            public void run()
            {
            	if (mRecognizer != null)
            	{
            		mRecognizer.stopListening();
            	}
            }
		});
	}
	
	public static boolean isRecognitionAvailable()
	{
		// This checks only for a recognition service on the device, not for the microphone
		// permission.
		return SpeechRecognizer.isRecognitionAvailable(UnityPlayer.currentActivity.getApplicationContext()); 
	}
	
	public static void cancel()
	{
		invokeFinishRecording();
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
        {
            public void run()
            {
            	if (mRecognizer != null)
            	{
            		mRecognizer.cancel();
            		// After cancelling, the method sends an empty error string, so Unity receives
            		// a failure event for the aborted session.
            		invokeFailedRecognize("");
            	}
            }
		});
	}
	
    private static void invokeBeginRecording()
    {
    	Log.d("xxx 3begin3 recording");    	
        HWUtils.UnitySendMessage("SpeechKit", "InvokeBeginRecording", ""); 
    }
    
    private static void invokeFinishRecording()
    {
    	Log.d("xxx 3begin 3invokeFinishRecording");    	
        HWUtils.UnitySendMessage("SpeechKit", "InvokeFinishRecording", ""); 
    }
    
    private static void invokeSuccessRecognize(String result)
    {
    	Log.d("xxx 3begin 3invokeSuccessRecognize");    	
        HWUtils.UnitySendMessage("SpeechKit", "InvokeSuccessRecognize", result);    	
    }
    
    private static void invokeFailedRecognize(String error)
    {
    	Log.d("xxx 3begin invokeFailedRecognize");
        HWUtils.UnitySendMessage("SpeechKit", "InvokeFailedRecognize", error);
    }
    
    private static void invokePermissionResponseGranted(boolean result)
    {
    	Log.d("xxx 3begin invokePermissionResponseGranted");
    	HWUtils.UnitySendMessage("SpeechKit", "InvokePermissionResponseGranted", result ? "1" : "0");
    }
}
