/*
 * Reads body temperature from a serial-port sensor module and keeps the latest accepted reading
 * for callers. init opens the port (a configured path, else the default) and starts an inner
 * reader thread. That thread sends a protocol-switch command, polls the input stream, pulls out
 * the text between braces and stores in-range values with a timestamp. getTemp returns the stored
 * value only while it is under two seconds old. release stops the loop, interrupts the thread and
 * closes the port; the stream fields are shared between the caller's thread and the reader thread.
 */
package com.edu.attend.temp.impl;

import android.content.Context;
import android.util.Log;

import android_serialport_api.SerialPort;

import com.edu.attend.config.LocalSettingTool;
import com.edu.attend.exception.TemperatureException;
import com.edu.attend.temp.TemperatureDevice;
import com.edu.attend.utils.BigDecimalUtils;
import com.edu.attend.utils.IOUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicReference;

/**
 * MLX 测温模块.
 *
 **/
public class MLXTemperatureDevice implements TemperatureDevice {

    private static final String TAG = "MLXTemperatureDevice";

    private static final String DEFAULT_PORT = "/dev/ttyS3";

    private static final int BAUDRATE = 115200;

    private static final String CMD_SWITCH_PROTOCOL_1 = "UART_XIEYI_HM"; 

    // 数据过期时间 (2秒) 读线程的回写是异步的，超过该时间未更新的温度视为无效
    private static final long DATA_VALID_WINDOW_MS = 2000;

    /**
     * Written only by the reader thread and read by getTemp. It holds the last accepted reading,
     * rounded to one decimal, and nothing resets it to null.
     */
    private final AtomicReference<Double> currentTemp = new AtomicReference<>(null);

    /**
     * Starts at 0, so getTemp returns null until the first valid reading is parsed.
     * processTempString writes it right after currentTemp.
     */
    private volatile long lastUpdateTimestamp = 0L;

    /**
     * Controls both the reader loop and getTemp's readiness check. It turns true only after the
     * port has opened.
     */
    private volatile boolean isRunning = false;

    private SerialPort serialPort;

    private InputStream inputStream;

    private OutputStream outputStream;

    private ReadThread readThread;

    @Override
    public void init(Context context) throws TemperatureException {
        try {
            String port = DEFAULT_PORT;
            if (context != null) {
                // A null context skips the settings lookup. A null or empty configured port also
                // falls back to DEFAULT_PORT.
                String configPort = LocalSettingTool.getLocalSetting(context).getTempPort();
                if (configPort != null && !configPort.isEmpty()) {
                    port = configPort;
                }
            }
            // The port opens before isRunning is set. If opening throws, isRunning stays false and
            // getTemp keeps returning null.
            openSerialPort(port);

            Log.i(TAG, "正在初始化测温模块, 端口: " + port);
            isRunning = true;

            readThread = new ReadThread(port);
            readThread.start();

        } catch (Exception e) {
            // Any failure, including one while reading settings, drops the port reference and is
            // rethrown wrapped in TemperatureException.
            serialPort = null;
            throw new TemperatureException(e);
        }
    }

    private void openSerialPort(String port) throws Exception {
        serialPort = new SerialPort(new File(port), BAUDRATE, 0);
        inputStream = serialPort.getInputStream();
        outputStream = serialPort.getOutputStream();
    }

    @Override
    public Double getTemp() {
        if (!isRunning || serialPort == null) {
            Log.w(TAG, "尝试获取温度，但设备未就绪===>");
            return null;
        }

        // 检查数据新鲜度
        long now = System.currentTimeMillis();
        // A reading stored at t=10000 is returned up to now=12000 and gives null from 12001 on.
        // This covers the sensor going silent or sending only out-of-range values.
        if (now - lastUpdateTimestamp > DATA_VALID_WINDOW_MS) {
            Log.d(TAG, "温度数据过期/未就绪 (Last: " + lastUpdateTimestamp + ")===>");
            return null;
        }

        // 获取数据
        Double temp = currentTemp.get();
        if (temp != null) {
            Log.d(TAG, "获取到有效温度: " + temp);
        }
        return temp;
    }

    @Override
    public void release() {
        Log.i(TAG, "释放测温模块资源");
        isRunning = false;

        if (readThread != null) {
            // Wakes the thread from Thread.sleep. The loop then ends because isRunning is false or
            // the interrupt flag is set.
            readThread.interrupt(); // 打断阻塞
            readThread = null;
        }

        closeSerialPort();
    }

    private void closeSerialPort() {
        IOUtils.closeResource(inputStream);
        IOUtils.closeResource(outputStream);

        // The stream fields are nulled only in this branch. The reader treats a null inputStream
        // as the cue to reconnect.
        if (serialPort != null) {
            try {
                serialPort.close();
            } catch (Exception e) {
                // ignore
            }
            serialPort = null;
            inputStream = null;
            outputStream = null;
        }
    }

    /**
     * 内部读取线程.
     */
    private class ReadThread extends Thread {
        /**
         * Carries partial text from one read to the next, since a packet such as {36.5} can arrive
         * split across two chunks.
         */
        private final StringBuilder bufferCache = new StringBuilder();

        private final String portPath;

        public ReadThread(String portPath) {
            this.portPath = portPath;
        }

        @Override
        public void run() {
            // 1. 初始化指令
            sendInitCommand();

            byte[] buffer = new byte[64];

            while (isRunning && !isInterrupted()) {
                try {
                    // 2. 检查流是否持续有效
                    if (inputStream == null) {
                        // Reopens the same port path and resends the init command, then waits one
                        // second before the next attempt.
                        handleReconnect();
                        Thread.sleep(1000);
                        continue;
                    }

                    // 3. 读取数据 (无数据时 available 为 0，循环空转但不阻塞，需 sleep)
                    if (inputStream.available() > 0) {
                        int len = inputStream.read(buffer);
                        if (len > 0) {
                            String chunk = new String(buffer, 0, len);
                            parseData(chunk);
                        }
                    } else {
                        // 无数据休眠，释放 CPU
                        Thread.sleep(50);
                    }

                } catch (InterruptedException e) {
                    // 标准停止流程
                    Log.i(TAG, "串口读取线程被中断，正常退出");
                    // Restoring the flag makes isInterrupted() true, which ends the while loop.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    Log.e(TAG, "串口读取线程异常", e);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }
                    // Closing nulls inputStream, so the next pass goes through handleReconnect.
                    closeSerialPort();
                }
            }
        }

        private void parseData(String data) {
            bufferCache.append(data);

            while (true) {
                int start = bufferCache.indexOf("{");
                int end = bufferCache.indexOf("}");

                if (start == -1) {
                    // 没有找到起始符，防止缓冲区无限增长，超长时清空
                    if (bufferCache.length() > 1024) {
                        bufferCache.setLength(0);
                    }
                    break;
                }

                if (end == -1) {
                    // 有起始符但没有结束符，等待更多数据
                    break;
                }

                // For buffer "5}{36" the brace positions are start=2 and end=1. Deleting up to
                // start leaves "{36", which then waits for its closing brace.
                if (end < start) {
                    // 脏数据，丢弃起始符之前的所有内容
                    bufferCache.delete(0, start);
                    continue;
                }

                // 提取完整数据包
                String validPacket = bufferCache.substring(start + 1, end);
                processTempString(validPacket);

                // 清理已处理的数据
                bufferCache.delete(0, end + 1);
            }
        }

        private void processTempString(String tempStr) {
            try {
                if (tempStr == null || tempStr.length() == 0) {
                    return;
                }
                // 过滤过长的干扰数据
                if (tempStr.length() > 8) {
                    return;
                }
                double val = Double.parseDouble(tempStr);

                // 简单有效性校验 (32.0 - 43.0)
                if (val > 32.0 && val < 43.0) {
                    // Uses HALF_UP on the decimal string, so 36.56 becomes 36.6 and 36.54 becomes
                    // 36.5.
                    double result = BigDecimalUtils.round(val, 1);

                    // 原子更新
                    currentTemp.set(result);
                    lastUpdateTimestamp = System.currentTimeMillis();
                }
            } catch (NumberFormatException ignored) {
                // 解析失败忽略
            }
        }

        private void sendInitCommand() {
            try {
                if (outputStream != null) {
                    outputStream.write(CMD_SWITCH_PROTOCOL_1.getBytes());
                    outputStream.flush();
                    Log.i(TAG, "已发送协议切换指令: " + CMD_SWITCH_PROTOCOL_1);
                }
            } catch (Exception e) {
                // A failed write is only logged, and the reader loop still starts polling.
                Log.w(TAG, "发送初始化指令失败");
            }
        }

        private void handleReconnect() {
            Log.w(TAG, "检测到串口异常，尝试重连...");
            closeSerialPort();
            try {
                openSerialPort(portPath);
                sendInitCommand();
            } catch (Exception e) {
                Log.e(TAG, "重连失败");
            }
        }
    }
}
