/*
 * Records microphone audio as 8 kHz mono 16-bit PCM into a temporary .pcm file on a background
 * thread, then wraps it in a WAV header to produce the .wav file. initvoiceRecord picks both file
 * names. startRecord, pauseRecord, continueRecord, endRecord and stopRecordingAndConvertFile all
 * go through startCapture and stopCapture, which share the isRecording flag, the AudioRecord and
 * the writer thread. All of these entry points are synchronized, so a start and a stop never run
 * into each other. Stopping joins the writer before the recorder is released.
 */
package com.fendevel.css.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音工具：AudioRecord 录 PCM（8kHz 单声道 16 位），可暂停、继续，完成时转换成 WAV 文件。
 * 文件放在 SD 卡 dhyt/voice 目录下，文件名取 initvoiceRecord 给的名字、扩展名为 .wav。
 * 用法：initvoiceRecord → startRecord → pauseRecord / continueRecord → stopRecordingAndConvertFile
 * （耗时，放在子线程）→ getSaveAbsolutePath；endRecord 结束录音但不删除已录的内容。
 */
public class VoiceRecordUtils {

    /**
     * Samples per second, used for the recorder, the header and the pacing of reads.
     */
    private static final int SAMPLE_RATE = 8000;
    /**
     * 8000 samples times 2 bytes gives 16000 bytes per second of mono 16-bit audio.
     */
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;

    private File pcmFile;// 录音中的原始数据
    private File saveFile;// 转换后的文件
    private AudioRecord audioRecord;
    private Thread recordThread;
    private volatile boolean isRecording = false;

    /**
     * 准备新的录音，丢弃上一段没有完成的录音
     *
     * @param fileName 文件名，例如 "1480000000000.mp3"
     */
    public synchronized void initvoiceRecord(String fileName) {
        // Any running capture is stopped first so its thread is no longer writing the file that is
        // deleted next.
        stopCapture();
        if (pcmFile != null) {
            pcmFile.delete();
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "dhyt/voice");
        dir.mkdirs();
        // Drops only the last extension: "a.b.mp3" becomes "a.b". A name that starts with its only
        // dot, such as ".x", keeps it, because the index is 0 and not greater than 0.
        String name = fileName.lastIndexOf('.') > 0 ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
        pcmFile = new File(dir, name + ".pcm");
        saveFile = new File(dir, name + ".wav");
        // Removes a leftover .pcm of the same name so continueRecord can't append to an earlier
        // session.
        pcmFile.delete();
    }

    /*开始录音*/
    public synchronized void startRecord() {
        startCapture(false);
    }

    /*暂停录音*/
    public synchronized void pauseRecord() {
        stopCapture();
    }

    /*继续录音，接在已录的内容后面*/
    public synchronized void continueRecord() {
        startCapture(true);
    }

    /*结束录音*/
    public synchronized void endRecord() {
        stopCapture();
    }

    /**
     * 停止录音并把录好的内容转换成 WAV
     *
     * @return 有录音内容并转换成功时为 true
     */
    public synchronized boolean stopRecordingAndConvertFile() {
        stopCapture();
        // Returns false before init, when nothing was recorded, or after a conversion has already
        // deleted the .pcm.
        if (pcmFile == null || !pcmFile.exists() || pcmFile.length() == 0) {
            return false;
        }
        try {
            FileInputStream in = new FileInputStream(pcmFile);
            FileOutputStream out = new FileOutputStream(saveFile);
            try {
                // The header needs the data length up front; pcmFile.length() is final here
                // because capture was stopped above.
                out.write(wavHeader(pcmFile.length()));
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
            // Deleting the raw data means a second call returns false instead of converting again.
            pcmFile.delete();
            return true;
        } catch (IOException e) {
            Log.e("VoiceRecordUtils", "录音转换失败: " + e);
            return false;
        }
    }

    /*转换后的文件路径*/
    public String getSaveAbsolutePath() {
        // Null until initvoiceRecord has run; the file exists only after a successful conversion.
        return saveFile == null ? null : saveFile.getAbsolutePath();
    }

    private void startCapture(final boolean append) {
        // Ignored while a capture is already running or before initvoiceRecord, so repeated starts
        // open no second recorder.
        if (isRecording || pcmFile == null) {
            return;
        }
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // The recorder's internal buffer holds at least one second (16000 bytes), or the platform
        // minimum if that is larger.
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, BYTES_PER_SECOND));
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            // 没有录音权限或麦克风被占用
            Log.e("VoiceRecordUtils", "录音初始化失败");
            record.release();
            return;
        }
        record.startRecording();
        audioRecord = record;
        isRecording = true;
        // The thread keeps the file chosen at start, independent of later changes to the field.
        final File file = pcmFile;
        // Each read fills at most this many bytes, never fewer than 1024.
        final int bufferSize = Math.max(minSize, 1024);
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.nanoTime();
                long written = 0;
                byte[] buffer = new byte[bufferSize];
                try {
                    // startRecord passes false and truncates the file; continueRecord passes true
                    // and appends to it.
                    FileOutputStream out = new FileOutputStream(file, append);
                    try {
                        while (isRecording) {
                            // 读到的数据不超过实际经过的时长
                            long elapsed = (System.nanoTime() - start) / 1000000;
                            // Caps the bytes written at the time elapsed so far. For example,
                            // after 500 ms the limit is 500 * 16000 / 1000 = 8000 bytes; once that
                            // is reached the loop sleeps 20 ms and checks again.
                            if (written >= elapsed * BYTES_PER_SECOND / 1000) {
                                Thread.sleep(20);
                                continue;
                            }
                            int len = record.read(buffer, 0, buffer.length);
                            if (len > 0) {
                                out.write(buffer, 0, len);
                                written += len;
                            }
                        }
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    Log.e("VoiceRecordUtils", "录音写入失败: " + e);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        recordThread.start();
    }

    private void stopCapture() {
        if (!isRecording) {
            return;
        }
        // The volatile flag ends the writer loop. join then waits for the file to be closed before
        // the recorder is stopped and released, so read is never called on a released AudioRecord.
        isRecording = false;
        try {
            recordThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
        recordThread = null;
    }

    /*44 字节的 WAV 文件头*/
    private static byte[] wavHeader(long dataLength) {
        // The RIFF size counts everything after its own 8 bytes: the 44-byte header minus 8, plus
        // the data.
        long riffLength = dataLength + 36;
        byte[] h = new byte[44];
        System.arraycopy("RIFF".getBytes(), 0, h, 0, 4);
        putInt(h, 4, riffLength);
        System.arraycopy("WAVEfmt ".getBytes(), 0, h, 8, 8);
        // Format chunk: fmt size 16, format 1, 1 channel, rate, byte rate, block align 2 and 16
        // bits per sample. Each field is little-endian, and its high bytes stay zero from array
        // creation.
        putInt(h, 16, 16);// fmt 块长度
        h[20] = 1;// PCM
        h[22] = 1;// 单声道
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, BYTES_PER_SECOND);
        h[32] = 2;// 每个采样的字节数
        h[34] = 16;// 采样位数
        System.arraycopy("data".getBytes(), 0, h, 36, 4);
        putInt(h, 40, dataLength);
        return h;
    }

    /**
     * Writes the low 32 bits little-endian. For example, 16000 (0x3E80) becomes 0x80, 0x3E, 0, 0.
     */
    private static void putInt(byte[] b, int offset, long value) {
        b[offset] = (byte) (value & 0xff);
        b[offset + 1] = (byte) ((value >> 8) & 0xff);
        b[offset + 2] = (byte) ((value >> 16) & 0xff);
        b[offset + 3] = (byte) ((value >> 24) & 0xff);
    }
}
