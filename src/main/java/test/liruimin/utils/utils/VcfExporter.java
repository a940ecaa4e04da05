/*
 * Writes a list of contacts to a timestamped UTF-8 .vcf file in the app's external files
 * directory, one BEGIN/END card per contact with CRLF line endings. The name and numbers are
 * always written. Optional fields go through writeField, which skips empty values. Every value
 * passes through escape, so commas, semicolons, backslashes and newlines stay inside their field.
 */
package test.liruimin.utils.utils;

import android.app.Activity;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import test.liruimin.utils.contacts.ContactInfo;

/**
 * 导出为 vCard 3.0（UTF-8），每个联系人一张名片，只写非空字段。
 */
public class VcfExporter {
    /**
     * @return 私有目录中 .vcf 文件的完整路径，失败时返回空字符串
     */
    public static String exportVcf(Activity activity, List<ContactInfo> contacts) {
        // Two exports within the same second get the same name, and the later one overwrites the
        // earlier.
        String fileName = activity.getExternalFilesDir(null).getPath() + "/联系人导出_" + DateUtils.formatDate(new Date()) + ".vcf";
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(fileName), StandardCharsets.UTF_8)) {
            for (ContactInfo contact : contacts) {
                writer.write("BEGIN:VCARD\r\nVERSION:3.0\r\n");
                writer.write("FN:" + escape(contact.getName()) + "\r\n");
                // N holds the whole name in its first component, and the four trailing semicolons
                // leave the other name parts empty.
                writer.write("N:" + escape(contact.getName()) + ";;;;\r\n");
                for (String number : contact.getPhoneNumbers()) {
                    writer.write("TEL;TYPE=CELL:" + escape(number) + "\r\n");
                }
                writeField(writer, "ORG:", contact.getCompany(), "");
                writeField(writer, "TITLE:", contact.getJobTitle(), "");
                // The address goes into the street component of ADR, with two empty components
                // before it and four after it.
                writeField(writer, "ADR:;;", contact.getAddress(), ";;;;");
                writeField(writer, "NOTE:", contact.getRemarks(), "");
                writeField(writer, "CATEGORIES:", contact.getGroup(), "");
                if (!StringDateUtils.isEmpty(contact.getBirthday())) {
                    writer.write("BDAY:" + formatBirthday(contact.getBirthday()) + "\r\n");
                }
                writer.write("END:VCARD\r\n");
            }
            // The writer is closed after this return value is computed; if closing fails, the
            // catch turns the result into an empty string.
            return fileName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static void writeField(Writer writer, String start, String value, String end) throws java.io.IOException {
        if (!StringDateUtils.isEmpty(value)) {
            writer.write(start + escape(value) + end + "\r\n");
        }
    }

    /**
     * 导入的生日是 yyyy/M/d，vCard 要求 yyyy-MM-dd；其他格式原样写出
     */
    private static String formatBirthday(String birthday) {
        try {
            // Single-digit months and days are padded when the date is reformatted; text that does
            // not match the pattern falls into the catch and is written unchanged.
            Date date = new SimpleDateFormat("yyyy/M/d", Locale.getDefault()).parse(birthday);
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
        } catch (Exception e) {
            return birthday;
        }
    }

    private static String escape(String value) {
        // The backslash is escaped first, so the backslashes added for the other characters are
        // not doubled.
        return value.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;").replace("\n", "\\n");
    }
}
