/*
 * Simulates one full recognition session and prints to standard output each message that
 * UnityPlayer logs.
 */
package test.unity.forunity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class SpeechExample {
    @Test
    public void run() {
        ToTextTest game = new ToTextTest();
        game.start();
        ShadowLog.stream = System.out;
        ShadowSpeechRecognizer sr = ToTextTest.sr();
        sr.triggerOnReadyForSpeech(null);
        // The heard property holds partial transcripts separated by bars and defaults to "hel"
        // then "hello". The last one is also sent as the final result.
        String[] heard = System.getProperty("heard", "hel|hello").split("\\|");
        for (String h : heard) sr.triggerOnPartialResults(ToTextTest.said(h));
        sr.triggerOnEndOfSpeech();
        sr.triggerOnResults(ToTextTest.said(heard[heard.length - 1]));
        game.t.stopListening();
    }
}
