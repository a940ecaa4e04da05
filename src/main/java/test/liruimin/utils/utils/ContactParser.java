/*
 * Turns a JSON reply whose words_result array holds objects with a words string into ContactInfo
 * entries, pairing names with 11-digit numbers that start with 1 followed by a digit from 3 to 9.
 * Entries are read in order while parseContacts keeps at most one pending name and one pending
 * phone; the three private helpers test, strip and extract numbers with the same pattern. A
 * pending phone that cannot be paired is saved as a nameless contact, and a pending name that
 * never meets a number is dropped.
 */
package test.liruimin.utils.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import test.liruimin.utils.contacts.ContactInfo;

public class ContactParser {
    /**
     * Matching uses find(), so a number anywhere inside a longer string counts, and a longer digit
     * run matches on its first eleven digits.
     */
    private static final Pattern phonePattern = Pattern.compile("1[3-9]\\d{9}");

    private static boolean isPhoneNumber(String text) {
        Matcher matcher = phonePattern.matcher(text);
        return matcher.find();
    }

    private static String stripPhoneNumber(String text) {
        // Removes every match; a word with a name keeps all of its numbers, one with only
        // numbers keeps the first.
        return text.replaceAll(phonePattern.pattern(), "").trim();
    }

    private static String extractPhoneNumber(String text) {
        Matcher matcher = phonePattern.matcher(text);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    public static List<ContactInfo> parseContacts(String jsonData) {
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(jsonData, JsonObject.class);
        JsonArray wordsArray = jsonObject.getAsJsonArray("words_result");

        List<ContactInfo> contacts = new ArrayList<>();
        String currentName = null;
        String currentPhone = null;

        for (int i = 0; i < wordsArray.size(); i++) {
            String word = wordsArray.get(i).getAsJsonObject().get("words").getAsString();
            boolean isPhone = isPhoneNumber(word);

            // 如果是电话号码，提取出来并去除电话号码部分
            String extractedPhone = isPhone ? extractPhoneNumber(word) : null;
            String name = isPhone ? stripPhoneNumber(word) : word.trim();

            // A word holding both text and a number is treated as a complete contact by itself.
            if (isPhone && name != null && !name.isEmpty()) {
                // 既有人名又有电话号码的情况
                if (currentName != null) {
                    // 如果已经有人名，丢弃之前只有人名的记录
                    currentName = null;
                }
                // A pending phone can no longer be paired, so it is saved without a name before
                // this word's contact.
                if (currentPhone != null) {
                    // 如果已经有电话号码，保存之前的电话号码
                    ContactInfo contact = new ContactInfo();
                    contact.addPhoneNumber(currentPhone);
                    contacts.add(contact);
                    currentPhone = null;
                }
                // 解析当前这一对人名和电话号码
                ContactInfo contact = new ContactInfo();
                contact.setName(name);
                Matcher phones = phonePattern.matcher(word);
                while (phones.find()) {
                    contact.addPhoneNumber(phones.group());
                }
                contacts.add(contact);
            } else {
                if (isPhone) {
                    // 只有电话号码的情况
                    if (currentPhone != null) {
                        ContactInfo contact = new ContactInfo();
                        contact.addPhoneNumber(currentPhone);
                        contacts.add(contact);
                    }
                    // Example: entries "N1" then "13800000000" give one contact N1 with that
                    // number; two number-only entries in a row give two nameless contacts, the
                    // second saved after the loop.
                    if (currentName == null) {
                        currentPhone = extractedPhone;
                    } else {
                        ContactInfo contact = new ContactInfo();
                        contact.setName(currentName);
                        contact.addPhoneNumber(extractedPhone);
                        contacts.add(contact);
                        currentName = null;
                        currentPhone = null;
                    }
                } else {
                    // 只有人名的情况
                    if (currentPhone == null) {
                        // A second name before any number replaces the first, which is lost.
                        currentName = name;
                    } else {
                        // A number followed by a name is paired too, so pairing works in either
                        // order.
                        ContactInfo contact = new ContactInfo();
                        contact.setName(name);
                        contact.addPhoneNumber(currentPhone);
                        contacts.add(contact);
                        currentName = null;
                        currentPhone = null;
                    }
                }
            }
        }

        // 添加最后一个只有电话号码的联系人
        if (currentPhone != null) {
            // A pending name left at the end is dropped; only a pending number is kept.
            ContactInfo contact = new ContactInfo();
            contact.addPhoneNumber(currentPhone);
            contacts.add(contact);
        }

        return contacts;
    }
}
