package com.allanor.kuaidi.utils.voicereconizer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.facebook.react.bridge.Promise;

import java.util.ArrayList;

/**
 * Listens for one spoken phrase with Android's SpeechRecognizer and answers the current promise:
 * resolved with the recognised text, rejected with a message to show. It may be called from any
 * thread; the recognizer itself runs on the main thread.
 */
public class VoiceReconizerHelper {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SpeechRecognizer recognizer;
    private volatile Promise promise;

    public VoiceReconizerHelper(Context context) {
        this.context = context;
    }

    /** The promise the next result or failure goes to; null drops them. */
    public void setPromise(Promise promise) {
        this.promise = promise;
    }

    public void startDistinguish() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (recognizer == null) {
                    recognizer = SpeechRecognizer.createSpeechRecognizer(context);
                    recognizer.setRecognitionListener(listener);
                }
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
                intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
                recognizer.startListening(intent);
            }
        });
    }

    /** Drops what is being heard and listens again. */
    public void retryDistinguish() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (recognizer != null) {
                    recognizer.cancel();
                }
            }
        });
        startDistinguish();
    }

    /** Stops listening and frees the recognizer. */
    public void stopDistinguish() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (recognizer != null) {
                    recognizer.destroy();
                    recognizer = null;
                }
            }
        });
    }

    private final RecognitionListener listener = new RecognitionListener() {

        @Override
        public void onResults(Bundle results) {
            ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            Promise p = promise;
            if (p == null) {
                return;
            }
            if (texts != null && !texts.isEmpty() && texts.get(0).trim().length() > 0) {
                p.resolve(texts.get(0).trim());
            } else {
                p.reject(String.valueOf(SpeechRecognizer.ERROR_NO_MATCH), "没有听清，请重试");
            }
        }

        @Override
        public void onError(int error) {
            Promise p = promise;
            if (p != null) {
                p.reject(String.valueOf(error), errorMessage(error));
            }
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    };

    private static String errorMessage(int error) {
        switch (error) {
            case SpeechRecognizer.ERROR_NO_MATCH:
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return "没有听清，请重试";
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return "没有录音权限，请在设置中开启";
            case SpeechRecognizer.ERROR_NETWORK:
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                return "网络不给力，请重试";
            case SpeechRecognizer.ERROR_AUDIO:
                return "录音失败，请重试";
            default:
                return "语音识别失败，请重试";
        }
    }
}
