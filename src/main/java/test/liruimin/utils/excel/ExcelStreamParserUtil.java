/*
 * Reads contacts out of an Excel file behind a content URI and returns them as ContactInfo
 * objects. .xls files go to ExcelParserUtil, while .xlsx files are opened as an OPC package and
 * one sheet's XML is streamed through a SAX handler. The handler assembles each row's cells into
 * currentRow by column letter. The first row containing a phone header fixes the column mapping in
 * columnIndexes, and every later row becomes a contact that is kept only if it has phone numbers.
 * parsePhoneNumbers splits phone cells and formatBirthdayCellValue turns date serials into text.
 */
package test.liruimin.utils.excel;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.model.SharedStringsTable;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import res.R;

import test.liruimin.utils.contacts.ContactInfo;

/**
 * Excel 流式解析工具类
 * 基于 POI 的 XSSF 事件模型实现流式解析
 * 使用 SAX 方式逐行读取，避免一次性加载整个文件到内存
 */
public class ExcelStreamParserUtil {

    /**
     * Excel 2007 及以上版本 (.xlsx)
     */
    public static final String FILE_TYPE_XLSX = "xlsx";
    
    /**
     * Excel 97-2003 版本 (.xls)
     */
    public static final String FILE_TYPE_XLS = "xls";
    
    /**
     * 解析 Excel 输入流（根据文件类型自动选择解析方式）
     * 
     * @param context 上下文对象
     * @param uri Excel 文件的 URI
     * @param fileType 文件类型 (xlsx 或 xls)
     * @return 联系人信息列表
     * @throws Exception 解析过程中的异常
     */
    public static List<ContactInfo> parseExcelStream(Context context, Uri uri, 
            String fileType) throws Exception {
        // The comparison is case-sensitive, so "XLSX" or "XLS" fall through to the exception; this
        // overload always reads sheet 0 and treats an empty result as an error.
        if (FILE_TYPE_XLS.equals(fileType)) {
            // 传统 .xls 文件使用原有方式
            return ExcelParserUtil.parser(context, uri, fileType);
        } else if (FILE_TYPE_XLSX.equals(fileType)) {
            // .xlsx 文件使用流式解析
            return parseXLSX(context, uri, 0, false);
        } else {
            throw new Exception("不支持的文件类型");
        }
    }
    
    /**
     * 根据 sheet 索引解析 Excel 输入流
     * 
     * @param context 上下文对象
     * @param uri Excel 文件的 URI
     * @param fileType 文件类型 (xlsx 或 xls)
     * @param sheetIndex sheet 索引（从 0 开始）
     * @return 联系人信息列表
     * @throws Exception 解析过程中的异常
     */
    public static List<ContactInfo> parseExcelStream(Context context, Uri uri, 
            String fileType, int sheetIndex) throws Exception {
        // Passing true here means an explicitly chosen sheet with no usable rows yields an empty
        // list instead of an exception.
        if (FILE_TYPE_XLS.equals(fileType)) {
            // 传统 .xls 文件使用原有方式
            return ExcelParserUtil.parser(context, uri, fileType, sheetIndex);
        } else if (FILE_TYPE_XLSX.equals(fileType)) {
            // .xlsx 文件使用流式解析
            return parseXLSX(context, uri, sheetIndex, true);
        } else {
            throw new Exception("不支持的文件类型");
        }
    }
    
    /**
     * 使用流式解析方式解析 .xlsx 文件
     * 基于 XSSF 事件模型，逐行读取，不一次性加载整个文件
     * 
     * @param context 上下文对象
     * @param uri Excel 文件的 URI
     * @return 联系人信息列表
     * @throws ExcelParseException 解析过程中的异常
     */
    public  static List<ContactInfo> parseXLSX(Context context, Uri uri) throws ExcelParseException {
        // Behaves exactly like parseExcelStream with "xlsx": sheet 0, and an empty result throws.
        return parseXLSX(context, uri, 0, false);
    }
    
    /**
     * 列出 Excel 文件的所有工作表名称
     * 
     * @param context 上下文对象
     * @param uri Excel 文件的 URI
     * @return 工作表名称列表
     * @throws ExcelParseException 解析过程中的异常
     */
    public static List<String> listSheetNamesXlsx(Context context, Uri uri) throws ExcelParseException {
        // Names come out in the same iterator order that parseXLSX counts when matching
        // sheetIndex, so a position in this list can be passed back as that index.
        List<String> sheetNames = new ArrayList<>();
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            if (inputStream == null) {
                throw new ExcelParseException("无法打开文件");
            }
            try (OPCPackage opcPackage = OPCPackage.open(inputStream)) {
                XSSFReader xssfReader = new XSSFReader(opcPackage);
            
                // 获取所有工作表
                XSSFReader.SheetIterator sheetIterator = (XSSFReader.SheetIterator) xssfReader.getSheetsData();
                while (sheetIterator.hasNext()) {
                    // getSheetName describes the sheet last returned by next(), so it must be read
                    // after next(); the sheet data itself is not needed and is closed at once.
                    try (InputStream rawSheetStream = sheetIterator.next()) {
                        String sheetName = sheetIterator.getSheetName();
                        sheetNames.add(sheetName);
                    }
                }
            }
        } catch (ExcelParseException e) {
            // ExcelParseException is rethrown as is so its message is not wrapped twice; any other
            // failure is wrapped with its message text.
            throw e;
        } catch (Exception e) {
            throw new ExcelParseException("读取工作表列表失败：" + e.getMessage());
        }
        return sheetNames;
    }
    
    /**
     * 使用流式解析方式解析 .xlsx 文件（内部方法，支持指定 sheet）
     * 基于 XSSF 事件模型，逐行读取，不一次性加载整个文件
     * 
     * @param context 上下文对象
     * @param uri Excel 文件的 URI
     * @param sheetIndex 工作表索引（从 0 开始）
     * @param returnEmptyIfNoData 如果没有数据，是否返回空列表而不抛出异常
     * @return 联系人信息列表
     * @throws ExcelParseException 解析过程中的异常
     */
    private static List<ContactInfo> parseXLSX(Context context, Uri uri, int sheetIndex,
                                               boolean returnEmptyIfNoData) throws ExcelParseException {
        final List<ContactInfo> contactInfoList = new ArrayList<>();
        
        // 定义列名
        Set<String> nameColumns = new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.name)));
        Set<String> phoneColumns = new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.phone)));
        Set<String> morePhoneColumns = new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.more_phone)));
        Set<String> remarkColumns = new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.remark)));
        Set<String> followColumns = new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.follow)));
        Set<String> companyColumns = new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.company)));
        Set<String> addressColumns = new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.address)));
        Set<String> groupColumns = new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.group)));
        Set<String> jobTitleColumns = new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.job_title)));
        Set<String> birthdayColumns = new HashSet<>();
        birthdayColumns.addAll(Arrays.asList(context.getResources().getStringArray(R.array.birthday)));
        
        // 用于存储当前行的数据
        final int[] columnIndexes = new int[10]; // [name, phone, morePhone, remark, follow, company, address, group, jobTitle, birthday]
        // -1 marks a field whose header column has not been found; every later lookup checks for
        // it before indexing currentRow.
        Arrays.fill(columnIndexes, -1);
        // The anonymous handler can only capture effectively final locals, so mutable state is
        // kept in one-element arrays and a shared list.
        final boolean[] foundHeader = {false};
        final int[] currentRowNum = {0};
        final List<String> currentRow = new ArrayList<>();
        final ContactInfo[] currentContact = {null};
        
        // Both resources are closed when the block exits, including the early return below; any
        // exception inside is converted at the catch near the end.
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
             OPCPackage opcPackage = OPCPackage.open(inputStream)) {
            XSSFReader xssfReader = new XSSFReader(opcPackage);
            
            // 获取共享字符串表（用于解析单元格中的字符串）
            final SharedStringsTable sharedStringsTable = xssfReader.getSharedStringsTable();
            
            // 创建 SAX 解析器
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // 禁止解析外部实体
            try {
                // Each setFeature is attempted separately in the try, and if the parser does not
                // recognise a feature the exception is swallowed and parsing continues without it.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            SAXParser saxParser = factory.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            
            // 获取指定的工作表
            XSSFReader.SheetIterator sheetIterator = (XSSFReader.SheetIterator) xssfReader.getSheetsData();
            InputStream targetSheetStream = null;
            // Only skipped sheets advance the counter, so when it equals sheetIndex the current
            // stream is the target; for sheetIndex 2 the first two streams are closed and the
            // third is kept open.
            int currentSheetIndex = 0;
            
            while (sheetIterator.hasNext()) {
                InputStream sheetStream = sheetIterator.next();
                if (currentSheetIndex == sheetIndex) {
                    targetSheetStream = sheetStream;
                    break;
                } else {
                    sheetStream.close();
                    currentSheetIndex++;
                }
            }
            
            // 工作表不存在时返回空列表
            if (targetSheetStream == null) {
                // This return skips the emptiness check at the end, so an out-of-range index gives
                // an empty list even when returnEmptyIfNoData is false.
                return contactInfoList;
            }
            
            // 设置 XML 处理器
            DefaultHandler handler = new DefaultHandler() {
                // Per-cell parsing state, reset as each row or cell element starts.
                private boolean isCellValue = false;
                private String cellValue = "";
                private int currentColNum = 0;
                private boolean isSharedString = false;
                
                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    if (qName.equals("row")) {
                        // 新行
                        currentRow.clear();
                        // A new row starts with an empty cell list; currentRowNum counts rows but
                        // is not read when deciding header or data.
                        currentColNum = 0;
                        currentRowNum[0]++;
                    } else if (qName.equals("c")) {
                        // 新单元格
                        cellValue = "";
                        String cellRef = attributes.getValue("r"); // 单元格引用，如 "A1"
                        if (cellRef != null) {
                            // 解析列号（去掉数字部分）
                            String colRef = cellRef.replaceAll("[0-9]", "");
                            currentColNum = 0;
                            for (int i = 0; i < colRef.length(); i++) {
                                currentColNum = currentColNum * 26 + (colRef.charAt(i) - 'A' + 1);
                            }
                            currentColNum--; // 转换为 0 开始的索引
                        }
                        
                        // 检查是否是共享字符串
                        isSharedString = "s".equals(attributes.getValue("t"));
                    } else if (qName.equals("v") || qName.equals("t")) {
                        // 单元格值
                        isCellValue = true;
                    }
                }
                
                @Override
                public void characters(char[] ch, int start, int length) {
                    if (isCellValue) {
                        // SAX may split one text node into several calls, so pieces are appended
                        // rather than assigned.
                        cellValue += new String(ch, start, length);
                    }
                }
                
                @Override
                public void endElement(String uri, String localName, String qName) {
                    if (qName.equals("v") || qName.equals("t")) {
                        isCellValue = false;
                        // If the index is not a number or not in the table, the stack trace is
                        // printed and the raw index text stays as the cell value.
                        if (isSharedString && !cellValue.isEmpty()) {
                            // 从共享字符串表中获取实际值
                            try {
                                int index = Integer.parseInt(cellValue);
                                cellValue = new XSSFRichTextString(sharedStringsTable.getEntryAt(index)).toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (qName.equals("c")) {
                        // 单元格结束，将值添加到当前行
                        // 确保列表有足够的空间
                        while (currentRow.size() <= currentColNum) {
                            currentRow.add("");
                        }
                        currentRow.set(currentColNum, cellValue);
                    } else if (qName.equals("row")) {
                        // 行结束，处理当前行数据
                        if (!foundHeader[0]) {
                            // 查找表头行
                            for (int i = 0; i < currentRow.size(); i++) {
                                String headerName = currentRow.get(i).trim().replaceAll("\\s", "");
                                if (nameColumns.contains(headerName)) {
                                    columnIndexes[0] = i;
                                } else if (phoneColumns.contains(headerName)) {
                                    columnIndexes[1] = i;
                                } else if (morePhoneColumns.contains(headerName)) {
                                    columnIndexes[2] = i;
                                } else if (remarkColumns.contains(headerName)) {
                                    columnIndexes[3] = i;
                                } else if (followColumns.contains(headerName)) {
                                    columnIndexes[4] = i;
                                } else if (companyColumns.contains(headerName)) {
                                    columnIndexes[5] = i;
                                } else if (addressColumns.contains(headerName)) {
                                    columnIndexes[6] = i;
                                } else if (groupColumns.contains(headerName)) {
                                    columnIndexes[7] = i;
                                } else if (jobTitleColumns.contains(headerName)) {
                                    columnIndexes[8] = i;
                                } else if (birthdayColumns.contains(headerName)) {
                                    columnIndexes[9] = i;
                                }
                            }
                            // Only a phone column makes a row the header; without it scanning
                            // continues on the next row.
                            if (columnIndexes[1] != -1) {
                                foundHeader[0] = true;
                            }
                        } else {
                            // 处理数据行
                            currentContact[0] = new ContactInfo();
                            
                            // 姓名
                            if (columnIndexes[0] != -1 && currentRow.size() > columnIndexes[0]) {
                                currentContact[0].setName(currentRow.get(columnIndexes[0]));
                            }
                            
                            // 电话
                            if (columnIndexes[1] != -1 && currentRow.size() > columnIndexes[1]) {
                                List<String> phones = parsePhoneNumbers(currentRow.get(columnIndexes[1]));
                                if (phones != null && !phones.isEmpty()) {
                                    currentContact[0].setPhoneNumbers(phones);
                                }
                            }
                            
                            // 更多电话
                            if (columnIndexes[2] != -1 && currentRow.size() > columnIndexes[2]) {
                                List<String> morePhones = parsePhoneNumbers(currentRow.get(columnIndexes[2]));
                                if (morePhones != null && !morePhones.isEmpty()) {
                                    if (currentContact[0].getPhoneNumbers() == null) {
                                        currentContact[0].setPhoneNumbers(new ArrayList<String>());
                                    }
                                    currentContact[0].getPhoneNumbers().addAll(morePhones);
                                }
                            }
                            
                            // 备注
                            if (columnIndexes[3] != -1 && currentRow.size() > columnIndexes[3]) {
                                currentContact[0].setRemarks(currentRow.get(columnIndexes[3]));
                            }
                            
                            // 公司
                            if (columnIndexes[5] != -1 && currentRow.size() > columnIndexes[5]) {
                                currentContact[0].setCompany(currentRow.get(columnIndexes[5]));
                            }
                            
                            // 地址
                            if (columnIndexes[6] != -1 && currentRow.size() > columnIndexes[6]) {
                                currentContact[0].setAddress(currentRow.get(columnIndexes[6]));
                            }
                            
                            // 分组
                            if (columnIndexes[7] != -1 && currentRow.size() > columnIndexes[7]) {
                                currentContact[0].setGroup(currentRow.get(columnIndexes[7]));
                            }
                            
                            // 职位
                            if (columnIndexes[8] != -1 && currentRow.size() > columnIndexes[8]) {
                                currentContact[0].setJobTitle(currentRow.get(columnIndexes[8]));
                            }
                            
                            // 生日
                            if (columnIndexes[9] != -1 && currentRow.size() > columnIndexes[9]) {
                                String rawBirthday = currentRow.get(columnIndexes[9]);
                                // Empty results are not stored, so a blank birthday cell leaves
                                // the field unset.
                                String formattedBirthday = formatBirthdayCellValue(rawBirthday);
                                if (formattedBirthday != null && !formattedBirthday.isEmpty()) {
                                    currentContact[0].setBirthday(formattedBirthday);
                                }
                            }
                            
                            // 只添加有电话号码的联系人
                            if (currentContact[0].getPhoneNumbers() != null && 
                                !currentContact[0].getPhoneNumbers().isEmpty()) {
                                contactInfoList.add(currentContact[0]);
                            }
                        }
                    }
                }
            };
            
            xmlReader.setContentHandler(handler);
            
            // 解析工作表
            try {
                // Parsing runs synchronously and the handler fills contactInfoList as rows end;
                // the finally block closes the sheet stream even when parsing throws.
                xmlReader.parse(new InputSource(targetSheetStream));
            } finally {
                targetSheetStream.close();
            }
            
        } catch (Exception e) {
            // Every failure, including resource opening errors, surfaces as ExcelParseException
            // carrying only the original message text.
            throw new ExcelParseException("文件解析失败：" + e.getMessage());
        }
        
        // Only the sheet-0 default paths treat an empty result as an error.
        if (contactInfoList.isEmpty() && !returnEmptyIfNoData) {
            throw new ExcelParseException("表格中没有数据，请确保表格的sheet1中有数据");
        }
        
        return contactInfoList;
    }

    /**
     * Values from 1 to 100000 are treated as Excel date serials, converted with
     * DateUtil.getJavaDate and formatted as yyyy/M/d in the default locale. Anything else is
     * returned trimmed, e.g. "19900101" exceeds the range and comes back unchanged; null or blank
     * input gives "", which the caller skips.
     */
    private static String formatBirthdayCellValue(String rawValue) {
        if (rawValue == null) {
            return "";
        }
        String value = rawValue.trim();
        if (value.isEmpty()) {
            return "";
        }

        try {
            double numeric = Double.parseDouble(value);
            if (numeric >= 1 && numeric <= 100000) {
                Date date = DateUtil.getJavaDate(numeric);
                if (date != null) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/M/d", Locale.getDefault());
                    return formatter.format(date);
                }
            }
        } catch (NumberFormatException ignored) {
        }

        return value;
    }
    
    /**
     * 解析电话号码（支持多个号码，用逗号、分号分隔）
     * 
     * @param phoneStr 电话号码字符串
     * @return 电话号码列表
     */
    private static List<String> parsePhoneNumbers(String phoneStr) {
        // null signals "no number" and is checked by the caller; a lone "-" is treated as a blank
        // placeholder.
        if (phoneStr == null || phoneStr.trim().isEmpty() || "-".equals(phoneStr.trim())) {
            return null;
        }
        
        List<String> phoneNumbers = new ArrayList<>();
        // 支持多种分隔符：逗号、分号、中文逗号、中文分号、顿号、斜杠等
        StringTokenizer tokenizer = new StringTokenizer(phoneStr, ",;，；、/\n\r");
        while (tokenizer.hasMoreTokens()) {
            phoneNumbers.add(tokenizer.nextToken().trim());
        }
        
        return phoneNumbers;
    }
}
