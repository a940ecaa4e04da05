/*
 * Thin static wrappers over android.util.Base64, Html, URLEncoder and URLDecoder, plus two file
 * helpers that move Base64 text to and from disk. The plain encode and decode wrappers use NO_WRAP
 * so their output has no line breaks, while the file helpers use DEFAULT. The methods share no
 * state and the class cannot be instantiated.
 */
package test.liruimin.utils.utils;

import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 编码解码工具类
 */
public final class CodecUtils {

    private CodecUtils() {
        // Throwing here means even a reflective constructor call fails to produce an instance.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static byte[] base64DecodeString(String encoded) {
        return Base64.decode(encoded, Base64.NO_WRAP);
    }

    /**
     * base64解码
     */
    public static byte[] base64DecodeBytes(byte[] encoded) {
        return Base64.decode(encoded, Base64.NO_WRAP);
    }

    /**
     * base64编码
     */
    public static byte[] base64EncodeString(String data) {
        // getBytes() uses the platform default charset, so for non-ASCII text the encoded bytes
        // depend on it.
        return base64EncodeBytes(data.getBytes());
    }

    public static byte[] base64EncodeBytes(byte[] decoded) {
        return Base64.encode(decoded, Base64.NO_WRAP);
    }

    public static String base64EncodeToString(byte[] decoded) {
        return Base64.encodeToString(decoded, Base64.NO_WRAP);
    }

    /**
     * 将base64解码的数据写入文件
     */
    public static File saveBase64ToFile(String base64) {
        InputStream in = null;
        FileOutputStream out = null;
        File file = null;
        try {
            // The path and file name are fixed, so every call writes the same file under external
            // storage and replaces the previous content.
            file = new File(Environment.getExternalStorageDirectory(), "/Petssions/record/" + "testFile.amr");
            // Parent folders are created first because createNewFile needs them to exist.
            file.getParentFile().mkdirs();
            if (!file.exists()) {
                file.createNewFile();
            }
            // DEFAULT decoding accepts input that contains line breaks.
            byte[] decoded = Base64.decode(base64, Base64.DEFAULT);
            in = new ByteArrayInputStream(decoded);
            byte[] buf = new byte[1024];
            int len = 0;
            // Opening the stream truncates any earlier content. On an error null is returned.
            out = new FileOutputStream(file);
            // Copies the decoded bytes in chunks of up to 1024 until read returns -1.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * base64编码
     * <p/>
     * URL 安全
     */
    public static byte[] base64EncodeUrlSafe(String str) {
        // URL_SAFE swaps '+' and '/' for '-' and '_'; NO_WRAP keeps it on one line with no
        // trailing newline. The padding stays.
        return Base64.encode(str.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * 把文件读取成base64字符串
     */
    public static String readFileToBase64(final File file) {
        InputStream in = null;
        String encoded = null;
        byte[] buffer = null;
        try {
            // 读取文件字节数组
            in = new FileInputStream(file);
            // The buffer is sized by available() and filled by a single read; only the len bytes
            // actually read are encoded.
            buffer = new byte[in.available()];
            int len = in.read(buffer);
            // DEFAULT inserts line breaks into the output, unlike the NO_WRAP encoders above.
            encoded = Base64.encodeToString(buffer, 0, len, Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when the file cannot be opened or reading fails.
        return encoded;
    }


    /**
     * html操作
     */
    public static CharSequence fromHtml(String source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the two-argument form is used; LEGACY mode keeps the paragraph handling
            // of the older one-argument call.
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }

    public static String escapeHtml(CharSequence text) {
        return Html.escapeHtml(text);
    }

    /**
     * URL函数
     */
    public static String urlDecode(String encodedString) {
        return urlDecodeWithCharset(encodedString, "UTF-8");
    }

    public static String urlDecodeWithCharset(String encodedString, String charset) {
        try {
            return URLDecoder.decode(encodedString, charset);
        } catch (UnsupportedEncodingException e) {
        }
        // When the charset name is not supported, the input comes back unchanged.
        return encodedString;
    }

    public static String urlEncode(String str) {
        return urlEncodeWithCharset(str, "UTF-8");
    }

    public static String urlEncodeWithCharset(String str, String charset) {
        try {
            // Spaces become '+' rather than %20, following form encoding.
            return URLEncoder.encode(str, charset);
        } catch (UnsupportedEncodingException e) {
        }
        return str;
    }
}
