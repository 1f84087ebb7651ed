/*
 * Reads a UTF-8 text file into one string, joining its lines with "\n".
 */
package com.fendevel.css.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 读出文本文件的全部内容，各行以换行连接；文件不存在或读不了返回 ""
     */
    public static String readFile(String path) {
        File file = new File(path);
        StringBuilder sb = new StringBuilder();
        // Directories and missing paths return "" before any stream is opened.
        if (!file.isFile()) {
            return "";
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            // readLine strips line terminators, so a separator is added only between lines:
            // "a\r\nb\n" becomes "a\nb", and a trailing newline is dropped.
            while ((line = reader.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(line);
            }
        } catch (IOException e) {
            // After a read error, the lines read so far are still returned.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}
