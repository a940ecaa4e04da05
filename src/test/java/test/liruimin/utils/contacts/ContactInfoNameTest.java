/*
 * setName must derive the uppercase pinyin and firstLetter: a Chinese name takes its letter from
 * the pinyin, a Latin name from its uppercased first character, and a name starting with a digit
 * falls under "#".
 */
package test.liruimin.utils.contacts;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Contacts are sorted and indexed by the pinyin that setName derives. */
public class ContactInfoNameTest {

    @Test
    public void chineseNameIsIndexedByItsPinyinAndOthersByTheirFirstCharacter() {
        ContactInfo chinese = new ContactInfo();
        chinese.setName("张三");
        assertEquals("ZHANGSAN", chinese.getPinyin());
        assertEquals("Z", chinese.firstLetter);

        ContactInfo latin = new ContactInfo();
        latin.setName("bob");
        assertEquals("B", latin.firstLetter);

        ContactInfo digits = new ContactInfo();
        digits.setName("123");
        assertEquals("#", digits.firstLetter);
    }
}
