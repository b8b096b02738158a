/*
 * Speaks coaching prompts through the Android TextToSpeech engine set to Locale.CHINA, and gives a
 * short vibration as a beat tick. The engine starts asynchronously. ready turns true only when
 * setup succeeds and the language is usable, while settled marks that setup has ended either way.
 * Each speak flushes the queue and replaces the single pending callback, which is tied to the
 * newest utterance id. The callback runs at once when speech is impossible. stop drops that
 * callback, and shutdown releases the engine.
 */
package com.cynenix.adapp.service

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import java.util.Locale

/**
 * 训练教练语音：用系统中文 TTS 读出提示，再加节拍震动。
 */
class VoiceCoach(context: Context) {

    private val appContext = context.applicationContext
    private var tts: TextToSpeech? = null
    var ready = false
        private set

    /** 初始化是否已结束（成功与否都会置 true） */
    var settled = false
        private set

    private var onDone: (() -> Unit)? = null
    private var utteranceId = ""

    init {
        tts = try {
            TextToSpeech(appContext) { status ->
                if (status == TextToSpeech.SUCCESS) {
                    // If the field is still null when status arrives, language and listener are
                    // skipped but settled is still set.
                    val t = tts
                    if (t != null) {
                        val r = t.setLanguage(Locale.CHINA)
                        // Only LANG_MISSING_DATA and LANG_NOT_SUPPORTED leave ready false; any
                        // other result counts as usable.
                        ready = r != TextToSpeech.LANG_MISSING_DATA &&
                            r != TextToSpeech.LANG_NOT_SUPPORTED
                        t.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                            override fun onStart(id: String?) {}
                            // A failed utterance ends like a finished one, so a caller chaining on
                            // done keeps moving.
                            @Deprecated("Deprecated in Java")
                            override fun onError(id: String?) = onDone(id)
                            override fun onDone(id: String?) {
                                // Only the id from the latest speak fires the callback, so a
                                // flushed earlier utterance cannot trigger a newer caller's done.
                                if (id == utteranceId) {
                                    // Clearing before invoking makes the callback run at most once
                                    // and lets it call speak again safely.
                                    val cb = onDone
                                    onDone = null
                                    cb?.invoke()
                                }
                            }
                        })
                    }
                } else {
                    ready = false
                }
                settled = true
            }
        } catch (_: Exception) {
            settled = true
            null
        }
        if (tts == null) settled = true
    }

    /** 读出一句，读完（或无法朗读时）回调 done。 */
    fun speak(text: String, done: (() -> Unit)? = null) {
        if (text.isBlank()) { done?.invoke(); return }
        val t = tts
        if (!ready || t == null) { done?.invoke(); return }
        onDone = done
        // A fresh id per call lets the listener tell this utterance apart from earlier ones.
        utteranceId = "coach_" + System.currentTimeMillis()
        try {
            t.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId)
        } catch (_: Exception) {
            onDone = null
            done?.invoke()
        }
    }

    fun stop() {
        // Clearing first means a pending done is dropped, not called, when speech is stopped.
        onDone = null
        try { tts?.stop() } catch (_: Exception) {}
    }

    /** 节拍震动 */
    fun tick() {
        try {
            val v = appContext.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            if (v != null && v.hasVibrator()) {
                // A 35 ms one-shot at default amplitude; any failure is ignored.
                v.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE))
            }
        } catch (_: Exception) {}
    }

    fun shutdown() {
        stop()
        try { tts?.shutdown() } catch (_: Exception) {}
        // After this, speak calls done immediately because no engine remains.
        tts = null
    }
}
