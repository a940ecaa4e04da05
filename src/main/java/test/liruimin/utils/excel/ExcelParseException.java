/*
 * Checked exception for a spreadsheet that cannot be parsed, carrying only a message.
 */
package test.liruimin.utils.excel;

/**
 * 表格解析失败；getMessage() 是给用户看的提示。
 */
public class ExcelParseException extends Exception {
    public ExcelParseException(String message) {
        super(message);
    }
}
