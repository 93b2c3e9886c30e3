/*
 * Static helpers for device identifiers and raw advertising bytes. One pair converts between a
 * 15-character IMEI and a colon-separated address. Another helper extracts the first 0xFF record
 * as hex. A one-dimensional Kalman filter smooths a measurement stream with unit state and
 * measurement factors.
 */
package com.cyvivan.sdk.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Util {

    /**
     * Any length other than 15 gives an empty string. "123456789012345" gives "45:23:01:89:67:45":
     * the last twelve characters in reversed pair order, with the first three dropped.
     */
    public static String convertImeiToAddr(String imei) {
        if (TextUtils.isEmpty(imei) || imei.length() != 15) {
            return "";
        }
        int length = imei.length();
        StringBuilder sb = new StringBuilder();
        // Pairs are appended at lengths 15, 13, 11, 9 and 7 with a colon, and at 5 without one;
        // the loop ends at 3.
        while (length > 0) {
            if (length > 5) {
                sb.append(imei.subSequence(length - 2, length)).append(":");
            } else if (length > 3) {
                sb.append(imei.subSequence(length - 2, length));
            } else {
                break;
            }
            length = length - 2;
        }
        return sb.toString();
    }

    /**
     * Reversing the pairs again turns an address from convertImeiToAddr into the IMEI's last
     * twelve characters.
     */
    public static String convertAddrToImei(String addr) {
        if (TextUtils.isEmpty(addr)) {
            return "";
        }
        //00:00:00:00:00:00
        List<String> imeiParts = Arrays.asList(addr.split(":"));
        Collections.reverse(imeiParts);
        StringBuilder sb = new StringBuilder();
        for (String imeiPart : imeiParts) {
            sb.append(imeiPart);
        }
        return sb.toString();
    }

    public static class Kalman {
        private double processNoise;
        private double measurementNoise;
        private double errorCovariance;
        private double estimate;
        private double kalmanGain;
        private double stateTransition = 1;   // 状态转移矩阵，上一时刻的状态转移到当前时刻
        private double measurementMatrix = 1; // measurementMatrix系统的测量矩阵

        /**
         * Uses process noise 9 and measurement noise 100, while the three-argument constructor
         * fixes the initial covariance at 10.
         */
        public Kalman(double errorCovariance, double estimate) {
            this(errorCovariance, 9, 100, estimate);
        }

        public Kalman(double errorCovariance, double processNoise, double measurementNoise, double estimate) {
            this.processNoise = processNoise;
            this.measurementNoise = measurementNoise;
            this.errorCovariance = errorCovariance;
            this.estimate = estimate;
        }

        public Kalman(double q, double r, double estimate) {
            this(10, q, r, estimate);
        }

        public double getP() {
            return errorCovariance;
        }

        /**
         * With both factors at 1 this is P += Q, K = P/(P+R), x += K(z-x), P *= 1-K. From P=10,
         * Q=9, R=100, x=0, measuring -60 gives P=19, K≈0.16, x≈-9.58, P≈15.97.
         */
        public double KalmanFilter(double measurement) {
            //预测下一时刻的值，x(k|k-1) = A*x(k-1|k-1)
            double predictedEstimate = stateTransition * estimate;

            //求协方差，p(k|k-1) = A*p(k-1|k-1)*A' + Q;
            errorCovariance = stateTransition * stateTransition * errorCovariance + processNoise;

            // 计算kalman增益,Kg(k) = p(k|k-1)*H'/(H*p(k|k-1)*H' + R);
            kalmanGain = errorCovariance * measurementMatrix / (measurementMatrix * measurementMatrix * errorCovariance + measurementNoise);

            // 修正结果，x(k|k) = x(k|k-1) + Kg(k)*(z(k) - H*x(k|k-1))
            estimate = predictedEstimate + kalmanGain * (measurement - predictedEstimate);

            //更新方差，p(k|k) = (1 - kg(k)*H)*p(k|k-1)
            errorCovariance = (1 - kalmanGain * measurementMatrix) * errorCovariance;

            return estimate;
        }
    }

    /**
     * Each record's length byte counts its type byte, and a zero length returns null. Bytes 03 FF
     * 01 02 give "0102". An overrunning length makes copyRange throw, which is caught so that the
     * method returns null.
     */
    public static String parseFromBytes(byte[] data, String currentName) {
        if (data == null) {
            return null;
        }
        try {
            int index = 0;
            while (index < data.length) {
                int length = data[index++] & 0xFF;
                if (length == 0) {
                    return null;
                }
                length--;
                switch (data[index++] & 0xFF) {
                    case 0xFF:// 厂商自定义数据
                        return bytesToHex(copyRange(data, index, length));
                    default:
                        index += length;
                        break;
                }
            }
        } catch (Exception e) {// 数据越界等异常时忽略
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从源数组复制元素，从start处开始，截取的数组长度为length
     *
     * @param data  源数组
     * @param start 复制的开始处
     * @param length 复制元素的个数
     */
    private static byte[] copyRange(byte[] data, int start, int length) {
        byte[] newData = new byte[length];
        System.arraycopy(data, start, newData, 0, length);
        return newData;
    }

    /**
     * 字节数组转16进制字符串
     *
     * @param src 字节数组
     * @return 16进制字符串
     */
    private static String bytesToHex(byte[] src) {
        byte x;
        String tmp;
        String data = "";
        for (int i = 0; i < src.length; i++) {
            x = src[i];
            // A negative byte widens to eight hex digits, such as ffffff80, of which only the last
            // two are kept.
            tmp = Integer.toHexString(x);
            if (tmp.length() == 1) {
                tmp = "0" + tmp;
            }
            if (tmp.length() > 2) {
                tmp = tmp.substring(tmp.length() - 2);
            }
            data = data + tmp;

        }
        return data;
    }

}
