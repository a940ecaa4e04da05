package test.liruimin.utils.utils;

import java.security.MessageDigest;

public class Md5Utils {

    /**
     * One MessageDigest is shared by all callers; digestBytes locks on it because MessageDigest is
     * not thread-safe.
     */
    private static MessageDigest digest;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception err) {
        }
    }

    public Md5Utils(byte[] bytes) {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {

        }
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // A negative byte turns into 8 hex digits, e.g. (byte)0xAB gives "FFFFFFAB";
            // substring(6,8) keeps "AB". Output is 32 uppercase characters.
            String tmpstr = Integer.toHexString(bytes[i]).toUpperCase();

            if (tmpstr.length() == 1) {
                tmpstr = "0" + tmpstr;
            } else if (tmpstr.length() > 2) {
                tmpstr = tmpstr.substring(6, 8);
            }
            md5str.append(tmpstr);
            md5str.append("");
        }

        return md5str.toString();

    }

    public static void main(String[] args) throws Exception {
        String text = "123456";

        byte[] md5digest = digestBytes(text.getBytes());
        System.out.println("---------md5="+bytesToHex(md5digest));
    }

    public static byte[] digestBytes(byte[] bytes) {
        // digest() resets the shared instance, so the next caller starts from a clean state. The
        // field is read once, so the instance locked is the one used even if a constructor swaps it.
        MessageDigest md = digest;
        synchronized (md) {
            return md.digest(bytes);
        }
    }


    // MD5 key generation
    public static String md5String(String key) {

        // key.getBytes() uses the platform default charset.
        return Md5Utils.bytesToHex(digestBytes(key.getBytes()));
    }
}
