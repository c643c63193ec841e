/*
 * Checks, under Robolectric, how ToText turns shadowed speech-recognizer callbacks into messages
 * for the game. Before each test, start() gives UnityPlayer an activity and begins listening. Then
 * sr() reaches the recognizer that session made, said() wraps one transcript in a results Bundle,
 * and got() reads back, in order, what UnityPlayer logged under the "Unity" tag. Status lines
 * carry prefix S and transcript text carries prefix M.
 */
package test.unity.forunity;

import static java.util.Arrays.asList;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import com.unity3d.player.UnityPlayer;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class ToTextTest {
    /**
     * These prefixes follow UnityPlayer's log format: gameObject.methodName, a colon and a space.
     */
    static final String S = "Speech.statusListener: ", M = "Speech.speechMessage: ";
    ToText t;

    @Before
    public void start() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        t = new ToText();
        t.startListening();
    }

    /**
     * Returns the latest recognizer created, so after a restart it is the new session's one, not
     * the old.
     */
    static ShadowSpeechRecognizer sr() {
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    static Bundle said(String text) {
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(text)));
        return b;
    }

    static List<String> got() {
        return ShadowLog.getLogsForTag("Unity").stream().map(i -> i.msg).toList();
    }

    @Test
    public void startListensForPartialResults() {
        Intent i = sr().getLastRecognizerIntent();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, i.getAction());
        assertTrue(i.getBooleanExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false));
    }

    @Test
    public void statusGoesToTheGame() {
        sr().triggerOnReadyForSpeech(null);
        // Called on t directly, since the tests here trigger no beginning-of-speech on the shadow.
        t.onBeginningOfSpeech();
        sr().triggerOnEndOfSpeech();
        // ERROR_NO_MATCH is code 7, which the game sees as "error7".
        sr().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals(asList(S + "Ready", S + "Start", S + "End", S + "error7"), got());
    }

    @Test
    public void partialResultsSendOnlyTheNewPart() {
        for (String s : new String[] {"hel", "hello", "help", "he", "yellow world", "hello world"})
            sr().triggerOnPartialResults(said(s));
        // "hel" is sent whole, and "hello" extends it, so only "lo" is sent. "help", "he" and
        // "yellow world" do not extend "hello", so nothing is sent for them. "hello world" does,
        // so " world" is sent.
        assertEquals(asList(M + "hel", M + "lo", M + " world"), got());
    }

    @Test
    public void finalResultSendsWhatPartialsDidNot() {
        sr().triggerOnPartialResults(said("the quick"));
        sr().triggerOnResults(said("the quick fox"));
        t.stopListening();
        t.startListening();
        sr().triggerOnResults(said("hi"));
        // The final result sends Result and then only " fox" beyond the partial. After stop and
        // start, nothing counts as sent, so "hi" goes whole.
        assertEquals(asList(M + "the quick", S + "Result", M + " fox", S + "Result", M + "hi"), got());
    }

    @Test
    public void stopDestroysTheRecognizerAndMayRepeat() {
        ShadowSpeechRecognizer old = sr();
        t.stopListening();
        assertTrue(old.isDestroyed());
        // A second stop must not throw.
        t.stopListening();
    }

    @Test
    public void restartListensAgainInANewSession() {
        ShadowSpeechRecognizer old = sr();
        old.triggerOnPartialResults(said("hello"));
        t.restartListening();
        assertTrue(old.isDestroyed());
        sr().triggerOnPartialResults(said("hi"));
        // The restart forgets "hello", so "hi" is sent whole.
        assertEquals(asList(M + "hello", M + "hi"), got());
    }

    @Test
    public void timeRestartListensAgainAfterItsSeconds() {
        ShadowSpeechRecognizer old = sr();
        t.timeRestart(2);
        assertTrue(old.isDestroyed());
        // The recognizer was destroyed at once, but a new one appears only at 2000 ms of main
        // looper time.
        ShadowLooper.idleMainLooper(1999, MILLISECONDS);
        assertSame(old, sr());
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertNotSame(old, sr());
    }
}
