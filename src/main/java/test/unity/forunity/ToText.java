package test.unity.forunity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class ToText implements RecognitionListener {

    public ToText() {
        // Partial results are needed for onPartialResults to stream text to Unity before the final
        // result.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
    }

    private final Object speechRecognizerLock = new Object();
    private SpeechRecognizer sr;
    private Handler mHandler = new Handler();

    Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    String partBuffer = "";


    public void startListening() {
        synchronized (speechRecognizerLock) {
            // Resets the sent text so a new session's first partial result is sent in
            // full.
            partBuffer = "";

            // A fresh recognizer is created on every start, so callers are expected to stop the
            // previous one first.
            sr = SpeechRecognizer.createSpeechRecognizer(UnityPlayer.currentActivity);
            sr.setRecognitionListener(this);
            sr.startListening(recognizerIntent);
        }
    }

    public void stopListening() {
        synchronized (speechRecognizerLock) {
            if (sr != null) {
                sr.stopListening();
                sr.cancel();
                sr.destroy();
            }
            // Cleared even when already null, so repeated stops are harmless and the null check
            // guards the next stop.
            sr = null;
        }
    }

    public void timeRestart(int time) {
        stopListening();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                restartListening();
            }
        }, time * 1000);
    }

    public void restartListening() {
        // stop and start again on the UI thread
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopListening();
                startListening();
            }
        });
    }

    public void onReadyForSpeech(Bundle params) {
        statusToUnity("Ready");
    }

    public void onBeginningOfSpeech() {
        statusToUnity("Start");
    }

    public void onRmsChanged(float rmsdB) {
    }

    public void onBufferReceived(byte[] buffer) {
    }

    public void onEndOfSpeech() {
        statusToUnity("End");
    }

    public void onError(int error) {
        statusToUnity("error" + error);
    }

    public void onResults(Bundle results) {
        statusToUnity("Result");

        onPartialResults(results);
    }

    public void onPartialResults(Bundle partialResults) {
        ArrayList<String> partial_data = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        String partialText = partial_data.get(0);

        // send only the part that is new since the last partial result
        if (partialText.startsWith(partBuffer) && partBuffer.length() < partialText.length()) {
            // Sends only the characters beyond the text already sent, so each partial result
            // adds its new tail. For example, "hel" then "hello" sends "hel" and then "lo". If a
            // later hypothesis is shorter or reworded, nothing is sent for it.
            sendToUnity(partialText.substring(partBuffer.length()));

            partBuffer = partialText;
        }
    }

    public void onEvent(int eventType, Bundle params) {
    }

    public void sendToUnity(String s) {
        UnityPlayer.UnitySendMessage("Speech", "speechMessage", s);
    }

    public void statusToUnity(String s) {
        UnityPlayer.UnitySendMessage("Speech", "statusListener", s);
    }
}
