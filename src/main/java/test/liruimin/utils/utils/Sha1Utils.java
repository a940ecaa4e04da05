/*
 * Hashes a string with SHA-1 and returns the 20-byte digest as 40 lowercase hex characters.
 */
package test.liruimin.utils.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Utils {

    public static String sha1(String source){
        MessageDigest sha1 = null;
        byte []bytes = null;
        try {
            //获取SHA-1算法对应的信息摘要对象
            sha1 = MessageDigest.getInstance("SHA-1");
            //将明文数据转化字节数组
            bytes = source.getBytes();
            // getBytes above uses the platform default charset, so the hash of non-ASCII text
            // depends on it.
            sha1.update(bytes);
            //通过SHA-1算法生成明文数据对应的哈希值
            bytes =  sha1.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return toHexString(bytes);
    }

    //将指定字节数组转化16进制的字符串
    private static String toHexString(byte[] array) {
        String hexStr="";
        for(byte b:array){
            //补零操作
            String str = Integer.toHexString(b & 0xFF);
            // b & 0xFF maps a byte into 0..255, so toHexString gives one or two digits; byte 0x0A
            // becomes "a" and is padded to "0a".
            if(str.length()==1){
                str = "0" + str;
                hexStr+=str;
            }else{
                hexStr+=str;
            }
        }
        return hexStr;
    }
}
