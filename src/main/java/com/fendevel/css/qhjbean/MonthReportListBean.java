/*
 * Holds one page of monthly report files with paging totals. Each file has a display name, an
 * extension type, an is_open flag and a mime string that joins name and path.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

/**
 * 月报
 */

public class MonthReportListBean implements Serializable{


    /**
     * reports : [{"is_open":"0","name":"0522 (1).docx","type":"docx","mime":"0522 (1).docx:/1-18/试验/月报/0522 (1).docx","report_id":"B0C84DBE3B3C4EB59BA6A5781875D01D"},
     * {"is_open":"0","name":"0522.xlsx","type":"xlsx","mime":"0522.xlsx:/1-18/试验/月报/0522.xlsx","report_id":"4E9263E5C78A4F20AC794CF71E5E100A"},
     * {"is_open":"0","name":"05220014.jpg","type":"jpg","mime":"05220014.jpg:/1-18/试验/月报/05220014.jpg","report_id":"1FF4B4A084154257B17FBACB71C05389"},
     * {"is_open":"0","name":"20161011140112_35617.mp3","type":"mp3","mime":"20161011140112_35617.mp3:/1-18/试验/月报/20161011140112_35617.mp3","report_id":"01870979696A416CB4DF3F0A4A677642"},
     * {"is_open":"0","name":"20161011140113_53588.mp3","type":"mp3","mime":"20161011140113_53588.mp3:/1-18/试验/月报/20161011140113_53588.mp3","report_id":"659E410A5C3E4F31BF260CD7B8A1EB2D"},
     * {"is_open":"0","name":"a.png","type":"png","mime":"a.png:/1-18/试验/月报/a.png","report_id":"B0E0DB19C96E4CE281EFE4800D99429D"},
     * {"is_open":"0","name":"测试.png","type":"png","mime":"测试.png:/1-18/试验/月报/测试.png","report_id":"5BF4396A57544B998B39F12C93714A6A"},
     * {"is_open":"0","name":"测试PDF.pdf","type":"pdf","mime":"测试PDF.pdf:/1-18/试验/月报/测试PDF.pdf","report_id":"0E98C2F2F8FD4A8080580C3C3BDA89F3"}]
     * totalRecorder : 25
     * totalPage : 4
     * curPage : 1
     */

    public int totalRecorder;
    /**
     * In the sample, 25 records split into 4 pages, with 8 reports on page 1; 25 / 8 rounds up to
     * 4.
     */
    public int totalPage;
    public int curPage;
    public List<MonthReportBean> reports;

    /**
     * The sample rows cover docx, xlsx, jpg, mp3, png and pdf, so type can name any file kind, not
     * only images.
     */
    public static class MonthReportBean implements Serializable{
        /**
         * is_open : 0
         * name : 0522 (1).docx
         * type : docx
         * mime : 0522 (1).docx:/1-18/试验/月报/0522 (1).docx
         * report_id : B0C84DBE3B3C4EB59BA6A5781875D01D
         */

        public String is_open;
        /**
         * Names may contain spaces and parentheses, such as "0522 (1).docx", so they should not be
         * treated as URL-safe.
         */
        public String name;
        /**
         * The extension without a dot, such as "docx".
         */
        public String type;
        /**
         * The name, a colon, then the path, as in "a.png:/1-18/试验/月报/a.png"; splitting at the
         * first colon gives "a.png" and "/1-18/试验/月报/a.png".
         */
        public String mime;
        public String report_id;
    }
}
