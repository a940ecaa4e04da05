/*
 * Stand-in for the PaddlePaddle-Lite OCR engine (a native library that is not here). Recognition is handed on to
 * tess4j with Debian's tesseract and its simplified-Chinese data (libtesseract5, tesseract-ocr-chi-sim); the model,
 * config and label files that init is given are the app's placeholders and are not read.
 */
package com.baidu.paddle.lite.demo.ppocr_demo;

import android.content.Context;

import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.TesseractException;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Native {
    private static final String TESSDATA = "/usr/share/tesseract-ocr/5/tessdata";
    /** a name (Han characters, may be absent) and then a mobile number */
    private static final Pattern ENTRY = Pattern.compile("(\\p{IsHan}*)[^\\p{IsHan}\\d]*(1[3-9]\\d{9})(?!\\d)");

    static {
        // JNA finds the versioned libtesseract.so.5 there; its own guess of the Arm folder is wrong
        if (System.getProperty("jna.library.path") == null) {
            System.setProperty("jna.library.path", "/usr/lib/"
                    + ("aarch64".equals(System.getProperty("os.arch")) ? "aarch64" : "x86_64") + "-linux-gnu");
        }
    }

    private Tesseract tesseract;

    public boolean init(Context context, String detModel, String clsModel, String recModel, String config,
                        String labels, int threads, String powerMode) {
        if (!new File(TESSDATA, "chi_sim.traineddata").isFile()) {
            return false;
        }
        tesseract = new Tesseract();
        tesseract.setDatapath(TESSDATA);
        tesseract.setLanguage("chi_sim");
        tesseract.setPageSegMode(6); // one block of text lines
        tesseract.setOcrEngineMode(1); // LSTM
        return true;
    }

    /** Type 0: one mobile number a line. Type 1: "name\tnumber" a line, or the number alone where no name precedes it. */
    public String processImage(String imagePath, int type) throws TesseractException {
        StringBuilder out = new StringBuilder();
        for (String line : tesseract.doOCR(new File(imagePath)).split("\\R")) {
            Matcher m = ENTRY.matcher(line.replaceAll("[\\s\\-]", ""));
            while (m.find()) {
                out.append(type == 0 || m.group(1).isEmpty() ? m.group(2) : m.group(1) + "\t" + m.group(2)).append('\n');
            }
        }
        return out.toString();
    }

    public void release() {
        tesseract = null;
    }
}
