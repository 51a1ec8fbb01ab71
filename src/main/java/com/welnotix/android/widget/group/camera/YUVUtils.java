/*
 * Reorients NV21 frames by copying src into dest. Each method copies the width x height luma plane
 * first, then the interleaved chroma plane of width x height / 2 bytes, where each chroma row
 * covers two luma rows. For even width and height, each method writes width x height x 3 / 2 bytes
 * from index 0, so dest must be that long and separate from src. Chroma moves in byte pairs so
 * that each pair keeps its order.
 */
package com.welnotix.android.widget.group.camera;

public class YUVUtils {
    /**
     * 水平翻转
     */
    public static void mirrorNv21(byte[] dest, byte[] src, int width, int height) {
        int i = 0;
        int k = 0;
        int GrayBytes = width * height;
        for (int a = 0; a < height; a++) {
            // Each luma row is copied right to left; e.g. with width 4, ABCD becomes DCBA.
            for (int b = width - 1; b >= 0; b--) {
                dest[i] = src[k + b];
                i = i + 1;
            }
            k += width;
        }
        k = 0;
        for (int a = 0; a < (height / 2); a++) {
            // Walking pairs from the right and writing b - 1 before b keeps each pair intact: V0
            // U0 V1 U1 becomes V1 U1 V0 U0.
            for (int b = width - 1; b >= 0; b -= 2) {
                dest[i++] = src[GrayBytes + k + b - 1];
                dest[i++] = src[GrayBytes + k + b];
            }
            k += width;
        }
    }

    /**
     * yuv数据顺时针旋转90°
     */
    public static void rotate90Mirrored(byte[] dest, byte[] src, int width, int height) {
        int i = 0;
        int GrayBytes = width * height;//源
        //黑白
        for (int k = 0; k < width; k++) {
            // Each column starts at the last source row. Output row k is source column k read
            // bottom to top, giving an image height wide and width tall.
            int rotateBytes = GrayBytes - width;
            for (int b = height - 1; b >= 0; b--) {
                dest[i++] = src[rotateBytes + k];
                rotateBytes -= width;
            }
        }
        //彩色
        int YVUbytes = GrayBytes >> 1;//U V的字节数
        int uvHeight = height >> 1;//高/2
        // GrayBytes / 2 is the chroma plane's length, so this is the start of its last row; each
        // pair column is then read upward.
        int rotateBytesColor = (YVUbytes) - width;
        for (int k = 0; k < width; k += 2) {
            int rotateBytes = rotateBytesColor;
            for (int b = uvHeight - 1; b >= 0; b--) {
                dest[i++] = src[GrayBytes + rotateBytes + k];
                dest[i++] = src[GrayBytes + rotateBytes + k + 1];
                rotateBytes -= width;
            }
        }
    }

    /**
     * 顺时针旋转270°并上下翻转(行列互换)
     */
    public static void rotate270(byte[] dest, byte[] src, int width, int height) {
        int i = 0;
        int GrayBytes = width * height;//源
        int hHeight = height >> 1;
        // Output row k is source column k read top to bottom, a transpose; e.g. a 4-wide, 2-tall
        // frame becomes 2 wide and 4 tall.
        for (int k = 0; k < width; k++) {
            int dstIndex = 0;
            for (int b = 0; b < height; b++) {
                dest[i++] = src[dstIndex + k];
                dstIndex += width;
            }
        }
        // Chroma pair columns are transposed the same way, with V kept before U.
        for (int k = 0; k < width; k += 2) {
            int dstIndex = 0;
            for (int b = 0; b < hHeight; b++) {
                dest[i++] = src[GrayBytes + dstIndex + k];//v
                dest[i++] = src[GrayBytes + dstIndex + k + 1];//u
                dstIndex += width;
            }
        }
    }

    /**
     * 顺时针旋转180
     */
    public static void rotate180Mirrored(byte[] dest, byte[] src, int width, int height) {
        int i = 0;
        int hHeight = height >> 1;
        int GrayBytes = width * height;//源
        int k = GrayBytes;
        // Rows are taken from the bottom and each one is reversed, which turns the luma plane by
        // 180 degrees.
        for (int b = height - 1; b >= 0; b--) {
            k -= width;
            for (int a = width - 1; a >= 0; a--) {
                dest[i++] = src[k + a];
            }
        }
        //填充U V
        k = GrayBytes >> 1;
        // k starts at the end of the chroma plane and steps back one row at a time; b > 0 ends at
        // the pair whose V byte is at column 0.
        for (int a = hHeight - 1; a >= 0; a--) {
            k -= width;
            for (int b = width - 1; b > 0; b -= 2) {
                dest[i++] = src[GrayBytes + k + b - 1];
                dest[i++] = src[GrayBytes + k + b];//u
            }
        }
    }

    /**
     * 水平翻转
     */
    public static void rotate180(byte[] dest, byte[] src, int width, int height) {
        int i = 0;
        int hHeight = height >> 1;
        int GrayBytes = width * height;//源
        int k = 0;
        // Rows keep their order while the bytes within each row reverse.
        for (int b = 0; b < height; b++) {
            for (int a = width - 1; a >= 0; a--) {
                dest[i++] = src[k + a];
            }
            k += width;
        }
        //填充U V
        k = 0;
        for (int a = 0; a < hHeight; a++) {
            for (int b = width - 1; b > 0; b -= 2) {
                dest[i] = src[GrayBytes + k + b - 1];
                dest[i + 1] = src[GrayBytes + k + b];//u
                i += 2;
            }
            k += width;
        }
    }

    /**
     * 顺时针旋转270
     */
    public static void rotate270Mirrored(byte[] dest, byte[] src, int width, int height) {
        int i = 0;
        int hHeight = height >> 1;
        int GrayBytes = width * height;//源
        int dstIndex = 0;
        // Columns are read from the rightmost, each top to bottom, so output row 0 is the source's
        // last column and the image turns 90 degrees counterclockwise.
        for (int b = width - 1; b >= 0; b--) {
            dstIndex = 0;
            for (int k = 0; k < height; k++) {
                dest[i++] = src[dstIndex + b];
                dstIndex += width;
            }
        }
        //填充U V
        for (int b = width - 1; b > 0; b -= 2) {
            dstIndex = 0;
            for (int a = 0; a < hHeight; a++) {
                dest[i++] = src[GrayBytes + dstIndex + b - 1];
                dest[i++] = src[GrayBytes + dstIndex + b];//u
                dstIndex += width;
            }
        }
    }

    /**
     * yuv数据顺时针旋转90°并上下翻转
     */
    public static void rotate90(byte[] dest, byte[] src, int width, int height) {
        int i = 0;
        int GrayBytes = width * height;//源
        int hHeight = height >> 1;
        //黑白
        int rotateBytesY = GrayBytes - width;
        // Columns are read from the rightmost, each bottom to top: output row 0 is the last source
        // column, starting at its bottom pixel.
        for (int k = width - 1; k >= 0; k--) {
            int rotateBytes = rotateBytesY;
            for (int b = height - 1; b >= 0; b--) {
                dest[i++] = src[rotateBytes + k];
                rotateBytes -= width;
            }
        }
        //彩色
        int YVUbytes = GrayBytes >> 1;//U V 字节数
        int rotateBytesColor = YVUbytes - width;
        // k points at each pair's U byte and k - 1 at its V byte; the pair columns go right to
        // left like the luma columns.
        for (int k = width - 1; k > 0; k -= 2) {
            int rotateBytes = rotateBytesColor;//u点开始
            for (int b = hHeight - 1; b >= 0; b--) {
                dest[i++] = src[GrayBytes + rotateBytes + k - 1];//v
                dest[i++] = src[GrayBytes + rotateBytes + k];//u
                rotateBytes -= width;
            }
        }
    }
}
