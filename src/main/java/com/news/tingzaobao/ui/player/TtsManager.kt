/*
 * Plays article text through the Android TextToSpeech engine as a process-wide singleton. Text
 * longer than 3000 characters is read as a sequence of chunks, and a partial wake lock is held
 * while reading. Construction starts the engine asynchronously; onInit later sets the language,
 * applies rate and pitch from SettingsManager, installs the progress listener and only then marks
 * the manager ready, so an earlier speak reports an error instead of queuing. speak splits the
 * text, speakCurrentChunk hands one chunk at a time to the engine, and onDone advances to the next
 * chunk until the last one ends and the AUTO_PLAY_NEXT broadcast is sent. The chunk list, chunk
 * index, utterance id and playing/paused flags are shared by the public calls, the engine
 * callbacks and delayed steps posted to the main looper.
 */
package com.news.tingzaobao.ui.player

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import com.news.tingzaobao.utils.SettingsManager
import java.util.Locale

/**
 * TTS (Text-to-Speech) manager
 * Supports automatic reading of long news articles with continuous playback
 * and background playback using WakeLock
 */
class TtsManager private constructor(private val context: Context) : TextToSpeech.OnInitListener {
    /**
     * Engine handle created in initializeTts; every use goes through a safe call, and shutdown
     * stops the engine but leaves this reference in place.
     */
    private var textToSpeech: TextToSpeech? = null
    /**
     * Set true when a chunk is accepted or starts, and false on the final onDone, onError, pause
     * and stop; the delayed next-chunk step in onDone runs only while it is still true.
     */
    private var isPlaying = false
    private var isPaused = false
    /**
     * Id of the chunk most recently accepted by the engine; onDone ignores callbacks whose id
     * differs, and stop, the final onDone and onError clear it.
     */
    private var currentUtteranceId: String? = null
    /**
     * Written only in onInit; speak refuses to play while it is false, and
     * setOnTtsInitializedListener reports true at once when it is already set.
     */
    private var isTtsReady = false
    /**
     * Holds the message of the last failed speak or chunk; speak clears it before each new text.
     */
    var lastError: String? = null  // 记录最后的错误信息
        private set
    
    // Playback callbacks
    private var onPlayStartListener: (() -> Unit)? = null
    /**
     * In onDone this is invoked only when auto-play is off or both broadcast sends threw;
     * setApplicationForegroundState may also invoke it for a pending request.
     */
    private var onPlayCompletedListener: (() -> Unit)? = null
    private var onPlayErrorListener: ((String) -> Unit)? = null
    /**
     * Receives true or false from onInit; a listener set after initialization already succeeded is
     * called immediately instead.
     */
    private var onTtsInitializedListener: ((Boolean) -> Unit)? = null
    
    // WakeLock for background playback
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * 10 × 60 × 1000 = 600,000 ms, the longest the wake lock stays held if nothing releases it.
     */
    private val WAKE_LOCK_TIMEOUT = 10 * 60 * 1000L // 10分钟唤醒锁超时时间
    
    // Support for long text segmentation
    private val MAX_CHUNK_SIZE = 3000
    /**
     * Replaced on every speak call and kept after stop and after the last chunk ends, so resume
     * and getPlaybackProgressInfo still see the previous text's chunks.
     */
    private var textChunks = mutableListOf<String>()
    /**
     * Index into textChunks of the chunk being spoken or about to be spoken; onDone and the error
     * paths advance it before the next chunk is posted.
     */
    private var currentChunkIndex = 0
    /**
     * Copy of the last text passed to speak; only getLastErrorReason reads it, to check its
     * length.
     */
    private var fullText = ""
    
    // Auto-play flag
    private var autoPlayEnabled = true
    
    // 记录是否有待处理的自动播放请求
    private var pendingAutoPlay = false
    
    // 应用前后台状态
    private var isApplicationInForeground = true
    /**
     * Written by setApplicationForegroundState; apart from that call's own condition it is only
     * logged.
     */
    private var isNavigatingInApp = true

    // 当前活动的上下文
    private var activeContext: Context? = null

    /**
     * Runs once per instance, so the engine and wake lock are created when getInstance first
     * builds the singleton.
     */
    init {
        initializeTts()
    }

    /**
     * The TextToSpeech constructor returns before the engine is ready; onInit on this object is
     * called later with the result.
     */
    private fun initializeTts() {
        textToSpeech = TextToSpeech(context, this)
        // 初始化WakeLock
        initWakeLock()
    }
    
    /**
     * Creates a partial wake lock, which keeps the CPU running while the screen may turn off; if
     * creation throws, wakeLock stays null and every acquire and release becomes a no-op.
     */
    private fun initWakeLock() {
        try {
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            wakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "TingZaoBao:TtsSpeakWakeLock"
            )
            // With reference counting off, one release frees the lock no matter how many acquire
            // calls came before.
            wakeLock?.setReferenceCounted(false)
            Log.d("TAG", "WakeLock初始化成功")
        } catch (e: Exception) {
            Log.e("TAG", "无法创建WakeLock: ${e.message}")
        }
    }
    
    /**
     * Acquires only when the lock is not already held, so a lock still held from an earlier text
     * is not renewed and keeps its original timeout.
     */
    private fun acquireWakeLock() {
        try {
            if (wakeLock != null && !wakeLock!!.isHeld) {
                wakeLock?.acquire(WAKE_LOCK_TIMEOUT)
                Log.d("TAG", "获取WakeLock成功，超时时间: ${WAKE_LOCK_TIMEOUT}ms")
            }
        } catch (e: Exception) {
            Log.e("TAG", "获取WakeLock失败: ${e.message}")
        }
    }
    
    /**
     * Checks isHeld first, so calling this when the lock is free or already timed out does
     * nothing; any exception is logged and not rethrown.
     */
    private fun releaseWakeLock() {
        try {
            if (wakeLock != null && wakeLock!!.isHeld) {
                wakeLock?.release()
                Log.d("TAG", "释放了WakeLock")
            }
        } catch (e: Exception) {
            Log.e("TAG", "释放WakeLock失败: ${e.message}")
        }
    }

    /**
     * Engine initialization callback; on success isTtsReady becomes true only after language,
     * rate, pitch and the progress listener are all set.
     */
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            // Set language to Chinese with fallback to the default locale
            val result = textToSpeech?.setLanguage(Locale.CHINESE)
            // Chinese is tried first; when its data is missing or unsupported the device default
            // locale is tried, and if that fails too the manager stays not ready.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                // 尝试使用系统默认语言
                val fallbackResult = textToSpeech?.setLanguage(Locale.getDefault())
                // Both locales unusable: the listener receives false and the rate, pitch and
                // progress listener are never set.
                if (fallbackResult == TextToSpeech.LANG_MISSING_DATA || fallbackResult == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("TAG", "TTS language not supported")
                    isTtsReady = false
                    onTtsInitializedListener?.invoke(false)
                    return
                }
            }
            
            // 从设置管理器获取语速和音调设置
            val settingsManager = SettingsManager.getInstance(context)
            // Rate and pitch are read from settings only here; later changes reach the engine
            // through setSpeechRate and setPitch.
            val speechRate = settingsManager.speechRate
            val pitch = settingsManager.pitch
            
            // 设置语音合成参数
            textToSpeech?.setSpeechRate(speechRate)
            textToSpeech?.setPitch(pitch)
            
            Log.d("TAG", "TTS initialized with speechRate=$speechRate, pitch=$pitch")
            
            // Set utterance progress listener
            setupProgressListener()
            // Set after the progress listener is installed, so any text spoken from now on gets
            // onStart, onDone and onError callbacks.
            isTtsReady = true
            
            Log.d("TAG", "TTS initialized successfully")
            // A listener registered before this point receives the result here; one registered
            // after it is handled by setOnTtsInitializedListener.
            onTtsInitializedListener?.invoke(true)
        } else {
            // 初始化失败
            isTtsReady = false
            // Any status other than SUCCESS leaves the manager unusable; speak will keep reporting
            // that the engine is not ready.
            Log.e("TAG", "TTS initialization failed: $status")
            onTtsInitializedListener?.invoke(false)
        }
    }
    
    /**
     * The listener drives chunk sequencing: onDone moves to the next chunk or ends the text, and
     * onError skips a failed chunk. The engine may call these methods off the main thread, which
     * is why the delayed follow-up steps are posted to the main looper.
     */
    private fun setupProgressListener() {
        textToSpeech?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            // Reapplies the playing state and id for the started utterance, then notifies the
            // start listener once per chunk.
            override fun onStart(utteranceId: String?) {
                isPlaying = true
                isPaused = false
                currentUtteranceId = utteranceId
                
                // Log progress for debugging
                if (utteranceId?.startsWith("CHUNK_") == true && textChunks.size > 1) {
                    // Chunk numbers are logged 1-based, so the second of three chunks logs as 2/3.
                    Log.d("TAG", "Playing chunk ${currentChunkIndex + 1}/${textChunks.size}")
                }
                
                // Invoked for every chunk, not only the first, so a three-chunk text triggers this
                // listener three times.
                onPlayStartListener?.invoke()
                Log.d("TAG", "TTS started for utterance: $utteranceId")
            }

            // Handles the end of one utterance: either schedules the next chunk or finishes the
            // text, resets the state and requests the next item.
            override fun onDone(utteranceId: String?) {
                
                Log.d("TAG", "进入了TTSManager.kt的 onDone函数，utteranceId=$utteranceId")

                // stop() clears the id and speak() replaces it, so a late callback of an earlier
                // utterance neither advances nor ends the current text.
                if (utteranceId != currentUtteranceId) return

                // Check if this is part of a chunk and we have more chunks to play
                if (utteranceId?.startsWith("CHUNK_") == true && currentChunkIndex < textChunks.size - 1) {
                    // The index moves before the delay, so a pause within the 100 ms gap followed
                    // by resume starts the next chunk rather than repeating this one.
                    currentChunkIndex++
                    Log.d("TAG", "Playing next chunk $currentChunkIndex/${textChunks.size}")
                    
                    // Use Handler to add a small delay between chunks; a stop, pause or new text
                    // in the meantime cancels it.
                    android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                        // The captured id still equals currentUtteranceId only if no other chunk
                        // was accepted meanwhile; stop clears the id and pause clears isPlaying,
                        // so either one drops the step.
                        if (isPlaying && utteranceId == currentUtteranceId) speakCurrentChunk()
                    }, 100)
                    
                    // Returning here skips the end-of-text handling, which runs only after the
                    // last chunk finishes.
                    return
                }
                
                // End of the whole text: the state is reset but textChunks stays as it is until
                // the next speak.
                isPlaying = false
                isPaused = false
                currentUtteranceId = null
                // Set back to 0, so after a finished three-chunk text getPlaybackProgressInfo
                // reports (1, 3).
                currentChunkIndex = 0
                
                Log.d("TAG", "onPlayCompletedListener是否已设置: ${onPlayCompletedListener != null}")
                
                // 获取当前活动的上下文信息
                val currentContextName = context.javaClass.simpleName
                // Only used in the log line; activeContext does not take part in the decisions
                // below.
                val activeContextName = activeContext?.javaClass?.simpleName
                Log.d("TAG", "当前上下文: $currentContextName, 活动上下文: $activeContextName")
                
                // 记录应用前后台状态
                Log.d("TAG", "应用前台状态: isApplicationInForeground=$isApplicationInForeground, isNavigatingInApp=$isNavigatingInApp")
                
                // 记录自动播放功能状态
                Log.d("TAG", "自动播放功能状态: autoPlayEnabled=$autoPlayEnabled, pendingAutoPlay=$pendingAutoPlay")
                
                // 优先使用全局广播触发播放下一条记录
                var broadcastSent = false
                // The broadcast is sent whether or not auto-play is enabled; autoPlayEnabled only
                // decides what happens after it.
                try {
                    // The intent names only an action and no package or component, so it reaches
                    // whatever receivers are registered for that action.
                    val intent = Intent("com.news.tingzaobao.AUTO_PLAY_NEXT")
                    // 添加标志以增强在后台的传递能力
                    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)  // 允许已停止的包接收
                    // Added to the first attempt only; the backup intent in the catch block
                    // carries no flags.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // Sent through the context held by the singleton, the one passed to the first
                    // getInstance call.
                    context.sendBroadcast(intent)
                    // Set only when sendBroadcast returns without throwing; it does not mean any
                    // receiver handled the intent.
                    broadcastSent = true
                    Log.d("TAG", "已发送增强的AUTO_PLAY_NEXT广播，包含后台接收标志")
                } catch (e: Exception) {
                    Log.e("TAG", "发送广播失败: ${e.message}")
                    // 应急措施：尝试使用最基本的广播
                    try {
                        // Second attempt with a bare intent; if this also throws, broadcastSent
                        // stays false and the callback path below is used.
                        val backupIntent = Intent("com.news.tingzaobao.AUTO_PLAY_NEXT")
                        context.sendBroadcast(backupIntent)
                        broadcastSent = true
                        Log.d("TAG", "已使用备用方法发送AUTO_PLAY_NEXT广播")
                    } catch (backupE: Exception) {
                        Log.e("TAG", "备用广播发送也失败: ${backupE.message}")
                    }
                }
                
                // 如果自动播放被禁用，释放WakeLock
                if (!autoPlayEnabled) {
                    // When auto-play is on and the broadcast went out, nothing on this path
                    // releases the lock; it stays held until stop, a later release or its timeout.
                    releaseWakeLock()
                    Log.d("TAG", "自动播放被禁用，释放WakeLock")
                }
                
                // 如果全局广播发送失败，再尝试使用回调机制作为备份
                if (!broadcastSent && autoPlayEnabled) {
                    // Reached only when both sends threw and auto-play is on; the completion
                    // callback is then the only way to trigger the next item.
                    Log.d("TAG", "广播发送失败，尝试使用回调方式触发自动播放")
                    try {
                        Log.d("TAG", "进入了TTSManager.kt的 on done函数，下面2行打印结果act：${activeContext.toString()}")
                        Log.d("TAG", "TTS completed for utterance: $utteranceId, auto-play triggered in ${context.javaClass.simpleName}, active context: ${activeContext?.javaClass?.simpleName}")
                        
                        // 检查活动上下文是否已经设置
                        if (activeContext == null) {
                            Log.d("TAG", "Warning: activeContext is null, this may cause callback issues")
                            // 如果活动上下文为空，尝试使用当前上下文，但要避免TingZaoBaoApplication
                            if (context.javaClass.simpleName != "TingZaoBaoApplication") {
                                // Falls back to the singleton's own context only if that context
                                // is not the application class, mirroring the rule in
                                // updateActiveContext.
                                updateActiveContext(context)
                            }
                        }
                        
                        // Set before the delay, so a setApplicationForegroundState call within
                        // those 100 ms sees the request as pending and may send the broadcast
                        // itself.
                        pendingAutoPlay = true // 标记为有待处理的自动播放
                        
                        // The listener is read when the delayed step runs, not now, so one
                        // registered within the 100 ms is still used.
                        Handler(Looper.getMainLooper()).postDelayed({
                            // On success the pending flag is cleared; on an exception or a missing
                            // listener the flag stays set and the wake lock is released.
                            if (onPlayCompletedListener != null) {
                                try {
                                    Log.d("TAG", "即将通过回调触发自动播放")
                                    onPlayCompletedListener?.invoke()
                                    pendingAutoPlay = false // 清除待处理标记
                                    Log.d("TAG", "TTS completed for utterance_v2: $utteranceId, auto-play triggered in ${context.javaClass.simpleName}, active context: ${activeContext?.javaClass?.simpleName}, 应用前台状态: $isApplicationInForeground")
                                } catch (e: Exception) {
                                    Log.e("TAG", "Error invoking onPlayCompletedListener: ${e.message}")
                                    // 即使回调失败，也要确保WakeLock被正确处理
                                    releaseWakeLock()
                                }
                            } else {
                                // pendingAutoPlay stays true, so a later
                                // setApplicationForegroundState call retries through the
                                // broadcast.
                                Log.d("TAG", "onPlayCompletedListener is null, keeping pendingAutoPlay=true")
                                // 不清除pendingAutoPlay标志，等待下次可用的回调
                                // 也要确保WakeLock被正确处理

                                releaseWakeLock()
                            }
                        }, 100) // 短暂延迟确保上下文切换完成
                    } catch (e: Exception) {
                        // Any exception thrown before the post was scheduled lands here; the
                        // request is marked pending, then a bare broadcast and a direct callback
                        // are both tried.
                        Log.e("TAG", "Error in auto-play callback: ${e.message}, 应用前台状态: $isApplicationInForeground")
                        // 如果发生异常，标记为待处理并尝试发送备用广播
                        pendingAutoPlay = true
                        
                        // This broadcast's result is not recorded, so the direct callback below
                        // still runs even if it succeeds.
                        try {
                            // 备用方案：直接发送基础广播
                            val backupIntent = Intent("com.news.tingzaobao.AUTO_PLAY_NEXT")
                            context.sendBroadcast(backupIntent)
                            Log.d("TAG", "已发送备用AUTO_PLAY_NEXT广播（异常情况）")
                        } catch (backupError: Exception) {
                            Log.e("TAG", "发送备用广播失败: ${backupError.message}")
                        }
                        
                        // 同时尝试直接调用
                        try {
                            // If the listener is null the safe call does nothing and
                            // pendingAutoPlay is still cleared on the next line.
                            onPlayCompletedListener?.invoke()
                            pendingAutoPlay = false
                            Log.d("TAG", "Second attempt to trigger callback succeeded")
                        } catch (e2: Exception) {
                            Log.e("TAG", "Second attempt to trigger callback failed: ${e2.message}")
                            // 如果所有尝试都失败，确保WakeLock被正确处理
                            releaseWakeLock()
                        }
                    }
                } else if (!autoPlayEnabled) {
                    Log.d("TAG", "自动播放功能被禁用，只更新UI状态")
                    // With auto-play off the callback runs directly on the listener's thread,
                    // without the 100 ms delay used above.
                    onPlayCompletedListener?.invoke() // 只调用回调用于UI更新
                    Log.d("TAG", "TTS completed for utterance: $utteranceId, auto-play disabled, callback invoked for UI update")
                } else {
                    // Auto-play on and the broadcast was sent: the completion callback is not
                    // invoked on this path.
                    Log.d("TAG", "广播发送成功，不需要调用回调触发自动播放")
                }
            }

            // Engine-reported failure of one utterance; the state is reset and the error listener
            // notified before any recovery attempt.
            @Deprecated("Deprecated in Java")
            override fun onError(utteranceId: String?) {
                isPlaying = false
                isPaused = false
                currentUtteranceId = null
                // The reason comes from getLastErrorReason, which inspects the current manager
                // state rather than anything the engine reports.
                val errorMessage = "TTS播放失败: ${getLastErrorReason()}"
                lastError = errorMessage
                Log.e("TAG", "TTS error for utterance: $utteranceId - $errorMessage")
                // The error listener fires for each failed chunk, so a text whose chunks all fail
                // reports once per chunk.
                onPlayErrorListener?.invoke(errorMessage)
                
                // Try to recover by continuing with the next chunk
                if (utteranceId?.startsWith("CHUNK_") == true && currentChunkIndex < textChunks.size - 1) {
                    // Unlike onDone, no utterance-id check is made here, and the delayed step
                    // below is not cancelled by stop or pause.
                    currentChunkIndex++
                    Log.d("TAG", "Attempting to play next chunk after error $currentChunkIndex/${textChunks.size}")
                    // Use Handler to add a delay before trying the next chunk
                    android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                        // speakCurrentChunk uses QUEUE_ADD for any index above 0 and does not
                        // acquire the wake lock again.
                        speakCurrentChunk()
                    }, 500)
                } else {
                    // 最后一块出错，释放WakeLock
                    releaseWakeLock()
                }
            }
        })
    }
    
    /**
     * 获取最后一次错误的具体原因
     */
    private fun getLastErrorReason(): String {
        // The first matching case wins, so a 25,000-character text reports its length even when
        // its current chunk is empty.
        return when {
            textToSpeech == null -> "TTS引擎未初始化"
            !isTtsReady -> "TTS引擎未准备就绪"
            // The 20,000-character threshold is separate from MAX_CHUNK_SIZE; it only chooses the
            // message.
            fullText.length > 20000 -> "文本过长(${fullText.length}字符)，超出TTS处理能力"
            // The bounds checks come first, so an index left out of range does not throw while the
            // error is being described.
            textChunks.isNotEmpty() && currentChunkIndex >= 0 && currentChunkIndex < textChunks.size && textChunks[currentChunkIndex].isEmpty() -> "当前文本段为空"
            else -> "TTS播放失败，可能是TTS引擎内部错误"
        }
    }
    
    /**
     * Splits long text into chunks, preferring sentence boundaries
     */
    private fun splitTextIntoChunks(text: String): List<String> {
        // Cuts text into pieces of at most about MAX_CHUNK_SIZE characters, preferring to end each
        // piece right after a punctuation mark; concatenating the pieces gives back the original
        // text.
        val chunks = mutableListOf<String>()
        
        // Save the full text for reference, short or long, so getLastErrorReason reports this
        // text's length.
        fullText = text

        // Text of up to 3000 chars becomes one chunk.
        if (text.length <= MAX_CHUNK_SIZE) {
            // An empty string also ends up here as a single empty chunk, which speakCurrentChunk
            // then rejects as an empty segment.
            chunks.add(text)
            return chunks
        }
        
        // Each pass takes one chunk from start to end and moves start to end, so every character
        // lands in exactly one chunk.
        var start = 0
        while (start < text.length) {
            // Provisional end 3000 characters ahead, or the text end for the last piece; only a
            // non-final piece is moved back to a punctuation mark.
            var end = minOf(start + MAX_CHUNK_SIZE, text.length)
            
            // Try to break at sentence boundaries if possible
            if (end < text.length) {
                // If no mark is found in the search window, the chunk keeps the hard cut at the
                // provisional end.
                var sentenceBreak = end
                // Matched one character at a time; each entry is a single character, covering
                // Chinese and ASCII punctuation.
                val possibleBreaks = listOf("。", "？", "！", "；", "，", ".", "?", "!", ";", ",")
                
                // Look backwards from the max chunk size for a good break point
                for (i in end downTo start + MAX_CHUNK_SIZE / 2) {
                    // Scans indices from end down to start + 1500, so a chunk is never shorter
                    // than about half of MAX_CHUNK_SIZE unless the text runs out.
                    val nextChar = if (i < text.length) text[i].toString() else ""
                    if (possibleBreaks.contains(nextChar)) {
                        // The break falls after the mark. Example: 7000 characters with the last
                        // mark before index 3000 at 2500: the first chunk is [0, 2501) and the
                        // next scan starts at 2501.
                        sentenceBreak = i + 1
                        break
                    }
                }
                
                // Without any marks, 7000 characters split into 3000, 3000 and 1000.
                end = sentenceBreak
            }
            
            // substring excludes end, so the next chunk starts exactly where this one stops.
            chunks.add(text.substring(start, end))
            // end is always greater than start here, so the loop advances on every pass and
            // terminates.
            start = end
        }
        
        Log.d("TAG", "文本被分割为${chunks.size}段，原始长度: ${text.length}字符")
        return chunks
    }
    
    /**
     * Speak the current chunk of text
     */
    private fun speakCurrentChunk() {
        // An index outside the list is reported as an error and nothing is spoken or released.
        if (currentChunkIndex >= 0 && currentChunkIndex < textChunks.size) {
            val currentText = textChunks[currentChunkIndex]
            // An empty chunk stops the sequence: no later chunk is scheduled and the wake lock is
            // left as it is.
            if (currentText.isEmpty()) {
                Log.e("TAG", "当前文本段为空")
                onPlayErrorListener?.invoke("当前文本段为空")
                return
            }
            
            // The CHUNK_ prefix is what onDone and onError check to continue a sequence; the time
            // suffix makes ids differ when the same index is spoken again.
            val utteranceId = "CHUNK_${currentChunkIndex}_${System.currentTimeMillis()}"
            // Chunk 0 flushes anything the engine still has queued, so a new text replaces the old
            // one; later chunks are appended behind it.
            val queueMode = if (currentChunkIndex == 0) TextToSpeech.QUEUE_FLUSH else TextToSpeech.QUEUE_ADD
            
            // 只在开始播放时获取WakeLock
            if (currentChunkIndex == 0) {
                // Tied to chunk 0, so resuming from a later chunk does not acquire the lock again.
                acquireWakeLock()
            }
            
            val params = Bundle()
            // Asks the engine to play on the music audio stream.
            params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, android.media.AudioManager.STREAM_MUSIC)
            
            Log.d("TAG", "播放文本段 ${currentChunkIndex + 1}/${textChunks.size}, 长度: ${currentText.length}")
            // With no engine this returns silently, with no error callback and no state change.
            val result = textToSpeech?.speak(currentText, queueMode, params, utteranceId) ?: return
            
            // ERROR here means the engine refused the request; callback failures during playback
            // arrive in onError instead.
            if (result == TextToSpeech.ERROR) {
                val errorMessage = "播放文本段 ${currentChunkIndex + 1} 失败"
                lastError = errorMessage
                Log.e("TAG", errorMessage)
                onPlayErrorListener?.invoke(errorMessage)
                
                // 尝试播放下一个块
                if (currentChunkIndex < textChunks.size - 1) {
                    // Skips the refused chunk and tries the next one after 500 ms, so only a
                    // refused last chunk releases the wake lock.
                    currentChunkIndex++
                    Handler(Looper.getMainLooper()).postDelayed({
                        // A stop within those 500 ms does not cancel this step.
                        speakCurrentChunk()
                    }, 500)
                } else {
                    // 如果是最后一块且播放失败，释放WakeLock
                    releaseWakeLock()
                }
            } else {
                // Recording the id here makes callbacks of earlier texts stale for onDone even
                // before this chunk's onStart arrives.
                currentUtteranceId = utteranceId
                isPlaying = true
                isPaused = false
                Log.d("TAG", "文本段 ${currentChunkIndex + 1} 开始播放")
            }
        } else {
            // The log line carries the index and size, while the error listener only receives a
            // generic message.
            val errorMessage = "分段索引错误: $currentChunkIndex/${textChunks.size}"
            Log.e("TAG", errorMessage)
            onPlayErrorListener?.invoke("文本分段索引错误")
        }
    }

    /**
     * Speak the given text using TTS, with support for long text segmentation
     */
    fun speak(
        text: String, 
        queueMode: Int = TextToSpeech.QUEUE_FLUSH,
        utteranceId: String = "TtsUtterance_${System.currentTimeMillis()}"
    ) {
        // Before onInit succeeds every call ends here with an error callback; the text is not kept
        // for later.
        if (!isTtsReady) {
            val errorMessage = "TTS引擎未准备就绪"
            lastError = errorMessage
            Log.e("TAG", "TTS引擎未准备就绪")
            onPlayErrorListener?.invoke(errorMessage)  // 触发错误回调
            return
        }
        
        // 清除之前的错误信息
        lastError = null
        
        // Split text into manageable chunks
        textChunks = splitTextIntoChunks(text).toMutableList()
        // Reset after textChunks is replaced, so speakCurrentChunk starts with chunk 0 and
        // therefore uses QUEUE_FLUSH.
        currentChunkIndex = 0 // 重置分段索引
        
        // splitTextIntoChunks returns at least one chunk, empty input included; empty text is
        // reported by speakCurrentChunk.
        if (textChunks.isEmpty()) {
            val errorMessage = "文本分段失败，可能是空文本"
            lastError = errorMessage
            Log.e("TAG", "文本分段失败，可能是空文本")
            onPlayErrorListener?.invoke(errorMessage)
            return
        }
        
        // Start playing the first chunk
        speakCurrentChunk()
    }

    /**
     * Pause the current playback
     */
    fun pause() {
        // The flags change only if the engine reports success. The chunk index and wake lock are
        // kept, and the engine drops the rest of the current chunk, so resume restarts that chunk
        // from its beginning.
        if (textToSpeech?.stop() == TextToSpeech.SUCCESS) {
            isPlaying = false
            isPaused = true
            Log.d("TAG", "TTS paused")
        }
    }

    /**
     * Resume the paused playback
     */
    fun resume(text: String) {
        // Does nothing unless pause succeeded before; a stop in between clears isPaused and makes
        // this a no-op.
        if (isPaused) {
            // A text read in chunks goes on from the paused chunk; a single chunk is spoken anew
            // from the given text. speak sets isPaused false only when a chunk is accepted;
            // clearing it here also covers the case where speak failed.
            if (textChunks.size > 1) speakCurrentChunk() else speak(text)
            isPaused = false
        }
    }

    /**
     * Stop the current playback
     */
    fun stop() {
        // Stopping does not reset textChunks or currentChunkIndex. A chunk posted by onError
        // before the stop can still run afterwards; one posted by onDone is dropped.
        textToSpeech?.stop()
        // The engine stop comes first; the flags and id are cleared afterwards, so onDone's
        // delayed next-chunk step sees a changed id and does nothing.
        isPlaying = false
        isPaused = false
        currentUtteranceId = null
        // 释放WakeLock
        releaseWakeLock()
        Log.d("TAG", "TTS stopped")
    }

    /**
     * Set playback start listener
     */
    fun setOnPlayStartListener(listener: () -> Unit) {
        // Called in onStart for every chunk that starts.
        onPlayStartListener = listener
    }

    /**
     * Set playback completed listener
     */
    fun setOnPlayCompletedListener(listener: () -> Unit) {
        // Replaces any earlier listener; only one completion listener is held at a time.
        onPlayCompletedListener = listener
        Log.d("TAG", "onPlayCompletedListener set in ${context.javaClass.simpleName}")
        // 记录设置回调的上下文信息，用于调试
        if (context.javaClass.simpleName.contains("PlayerFragment") || activeContext?.javaClass?.simpleName?.contains("PlayerFragment") == true) {
            // Only logging depends on the context names checked here; the listener is stored the
            // same way either way.
            Log.d("TAG", "PlayerFragment context detected when setting onPlayCompletedListener")
        } else {
            Log.d("TAG", "Warning: onPlayCompletedListener set in non-PlayerFragment context: ${context.javaClass.simpleName}")
        }
    }
    
    /**
     * Enable or disable auto play
     */
    fun setAutoPlayEnabled(enabled: Boolean) {
        // Read in onDone: when false the broadcast is still sent, the wake lock is released and
        // the completion callback is invoked.
        autoPlayEnabled = enabled
        Log.d("TAG", "Auto-play ${if (enabled) "enabled" else "disabled"}")
    }
    
    /**
     * Set application foreground state for background playback handling
     */
    fun setApplicationForegroundState(inForeground: Boolean, isNavigating: Boolean = false) {
        // Kept only for the log line below.
        val previousForegroundState = this.isApplicationInForeground
        this.isApplicationInForeground = inForeground
        this.isNavigatingInApp = isNavigating
        
        Log.d("TAG", "应用状态变化: 前台=$inForeground, 导航=$isNavigating, 之前状态=$previousForegroundState, 待处理自动播放=$pendingAutoPlay")
        
        // 应用进入后台、未在应用内导航且无待处理的自动播放时，释放WakeLock
        if (!inForeground && !isNavigating && !pendingAutoPlay) {
            // The wake lock is kept while a pending auto-play request exists, so the request can
            // still be served.
            releaseWakeLock()
            Log.d("TAG", "应用进入后台且无待处理自动播放，释放WakeLock")
        }
        
        // 如果有待处理的自动播放，则延迟触发
        if (pendingAutoPlay) {
            // Both names are only logged; the request is served through the singleton's own
            // context.
            val currentContextName = context.javaClass.simpleName
            val activeContextName = activeContext?.javaClass?.simpleName
            Log.d("TAG", "处理待处理的自动播放请求，当前: $currentContextName, 活动文: $activeContextName")
        
            // Cleared before the post; the delayed step sets it again if it cannot deliver the
            // request.
            pendingAutoPlay = false
        
            // 发送全局广播触发播放下一条记录 - 使用FLAG_INCLUDE_STOPPED_PACKAGES确保后台应用能够接收
            Handler(Looper.getMainLooper()).postDelayed({
                // The outer catch marks the request pending again if anything in the delayed step
                // throws.
                try {
                    // 优先使用广播机制
                    var broadcastSent = false
                    // Same flags as the first attempt in onDone; broadcastSent is true if
                    // sendBroadcast returned without throwing.
                    try {
                        val intent = Intent("com.news.tingzaobao.AUTO_PLAY_NEXT")
                        // 添加标志以确保在后台也能接收
                        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)  // 允许已停止的包接收
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.sendBroadcast(intent)
                        broadcastSent = true
                        Log.d("TAG", "已从setApplicationForegroundState发送增强的AUTO_PLAY_NEXT广播，包含后台接收标志")
                    } catch (e: Exception) {
                        Log.e("TAG", "从setApplicationForegroundState发送广播失败: ${e.message}")
                    }
                    
                    // Only when sending threw; a sent broadcast ends the request here without
                    // calling the listener.
                    if (!broadcastSent) {
                        // 只有当广播失败时才使用回调作为备份
                        if (onPlayCompletedListener != null) {
                            // A successful call leaves pendingAutoPlay false, as it was cleared
                            // before the post.
                            onPlayCompletedListener?.invoke()
                            Log.d("TAG", "已触发待处理的自动播放回调，当前上下文: ${context.javaClass.simpleName}, 应用前台状态: $isApplicationInForeground")
                        } else {
                            Log.d("TAG", "无法触发待处理的自动播放: onPlayCompletedListener为空")
                            // 回调为空，重新标记为待处理
                            pendingAutoPlay = true
                            
                            // 尝试通过广播再次请求自动播放，添加后台接收标志
                            try {
                                // Retried with the same flags; whatever the outcome, the request
                                // stays marked pending.
                                val backupIntent = Intent("com.news.tingzaobao.AUTO_PLAY_NEXT")
                                backupIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
                                backupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                context.sendBroadcast(backupIntent)
                                Log.d("TAG", "已发送增强的备用AUTO_PLAY_NEXT广播（回调为空的情况），包含后台接收标志")
                            } catch (e: Exception) {
                                Log.e("TAG", "发送备用广播失败: ${e.message}")
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Lets a later foreground change try the request again.
                    Log.e("TAG", "触发待处理的自动播放时出错: ${e.message}")
                    // 如果发生异常，重新标记为待处理
                    pendingAutoPlay = true
                }
            }, 100) // 短暂延迟，确保上下文切换完成
        }
        
        Log.d("TAG", "应用状态已更改: 前台=$inForeground, 导航=$isNavigating, 上下文=${context.javaClass.simpleName}")
    }
    
    /**
     * Check if there's a pending auto play request
     */
    fun hasPendingAutoPlay(): Boolean {
        // True from the moment onDone schedules the callback fallback until it succeeds, and while
        // the listener was missing.
        return pendingAutoPlay
    }

    /**
     * Set playback error listener
     */
    fun setOnPlayErrorListener(listener: (String) -> Unit) {
        // Receives error messages from speak, speakCurrentChunk and onError; a failing multi-chunk
        // text may fire it once per chunk.
        onPlayErrorListener = listener
    }

    /**
     * Set TTS initialization completed listener
     */
    fun setOnTtsInitializedListener(listener: (Boolean) -> Unit) {
        // Stored even when initialization already finished, but only the immediate call below
        // happens then, since onInit runs once.
        onTtsInitializedListener = listener
        // 如果已经初始化完成，立即回调
        if (isTtsReady) {
            // If initialization already failed, no immediate call is made and this listener is
            // never invoked.
            listener(true)
        }
    }

    /**
     * Check if TTS is currently playing
     */
    fun isPlaying(): Boolean = isPlaying

    /**
     * Check if TTS is paused
     */
    fun isPaused(): Boolean = isPaused
    
    /**
     * Check if TTS is ready to use
     */
    fun isTtsReady(): Boolean = isTtsReady
    
    /**
     * Check if auto play is enabled
     */
    fun isAutoPlayEnabled(): Boolean = autoPlayEnabled
    
    /**
     * Check if playback completed listener is set
     */
    fun isPlayCompletedListenerSet(): Boolean = onPlayCompletedListener != null
    
    /**
     * Get active context name for debugging
     */
    fun getActiveContextName(): String = activeContext?.javaClass?.simpleName ?: "null"
    
    /**
     * Shutdown TTS engine
     */
    fun shutdown() {
        // The engine is stopped and shut down, but isTtsReady stays true and the field keeps the
        // old engine.
        textToSpeech?.stop()
        textToSpeech?.shutdown()
        releaseWakeLock()  // 确保释放WakeLock资源
        // Clearing the singleton makes the next getInstance build a new manager with a new engine
        // and wake lock.
        instance = null
        Log.d("TAG", "TTS manager shutdown")
    }

    /**
     * Update the active context
     */
    fun updateActiveContext(context: Context) {
        // 避免使用TingZaoBaoApplication上下文，优先使用有实际UI的上下文
        if (context.javaClass.simpleName == "TingZaoBaoApplication") {
            // 如果已经有其他活动上下文，就不要被TingZaoBaoApplication覆盖
            if (activeContext != null) {
                // A non-application context is never replaced by the application context; the
                // existing one is kept.
                val currentContextName = activeContext!!.javaClass.simpleName
                Log.d("TAG", "Ignored updating active context to TingZaoBaoApplication, keeping current: $currentContextName")
                return
            } else {
                Log.d("TAG", "Warning: Setting TingZaoBaoApplication as active context because no other context is available")
            }
        }
        
        // Stores the reference as given; only logs and the null check in onDone read it.
        activeContext = context
        Log.d("TAG", "Active context updated to: ${context.javaClass.simpleName}")
        
        // 记录更多的上下文信息以帮助调试
        if (context.javaClass.simpleName == "MainActivity") {
            Log.d("TAG", "MainActivity context set as active context. This will be used for callbacks.")
        } else if (context.javaClass.simpleName == "PlayerFragment") {
            Log.d("TAG", "PlayerFragment context set as active context. This is the preferred context for callbacks.")
        }
    }

    /**
     * Set TTS pitch
     */
    fun setPitch(pitch: Float) {
        // Changes the running engine only; settings are not written, and a new manager takes pitch
        // from SettingsManager again.
        textToSpeech?.setPitch(pitch)
        Log.d("TAG", "TTS pitch set to $pitch")
    }

    /**
     * Set TTS speech rate
     */
    fun setSpeechRate(rate: Float) {
        // Changes the running engine only; a new manager takes its rate from SettingsManager
        // again.
        textToSpeech?.setSpeechRate(rate)
        Log.d("TAG", "TTS speech rate set to $rate")
    }

    /**
     * Get current playback progress information for UI display
     * Returns a Pair of (currentChunk, totalChunks) for chunked playback
     * Returns null if not in chunked playback mode
     */
    fun getPlaybackProgressInfo(): Pair<Int, Int>? {
        // A single-chunk text returns null. Example: the second of three chunks gives (2, 3); a
        // finished text with three chunks gives (1, 3) because onDone resets the index.
        return if (textChunks.size > 1) {
            Pair(currentChunkIndex + 1, textChunks.size)
        } else {
            null
        }
    }

    /**
     * Holds the singleton; shutdown clears it through the same field.
     */
    companion object {
        private const val TAG = "TtsManager"
        @Volatile
        private var instance: TtsManager? = null

        /**
         * Get singleton instance of TtsManager
         */
        fun getInstance(context: Context): TtsManager {
            // Double-checked locking over the volatile field; only the context from the call that
            // creates the instance is used, and later calls' contexts are ignored.
            return instance ?: synchronized(this) {
                instance ?: TtsManager(context).also {
                    instance = it
                }
            }
        }
        
        /**
         * Check if TtsManager is already initialized
         */
        fun hasInstance(): Boolean {
            // Turns false after shutdown until getInstance is called again.
            return instance != null
        }
    }
}
