/*
 * Reads an xls or xlsx workbook from a content Uri with Apache POI and turns one sheet into a list
 * of ContactInfo objects; it can also list the workbook's sheet names so a caller can choose an
 * index. parser loads header aliases from app string arrays, opens the workbook, finds a header
 * row by looking for a phone-column alias in the first five rows, records which column holds each
 * known field, then builds one contact per later row. Each data cell is read by
 * getCellFormatValue, birthday cells are read again through formatCellValueAsDate, and phone cells
 * are split by parsePhoneNumbers. Only contacts that end up with at least one phone entry are
 * returned, and the workbook is closed in a finally block.
 */
package test.liruimin.utils.excel;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import app.config.AppResources;

import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.utils.StringDateUtils;

/**
 * Excel文件解析工具类
 * 功能：解析和导入 xlsx 和 xls 格式的Excel文件，从中提取联系人信息
 * 
 * 当前支持：
 * - 导入指定sheet的所有数据到联系人对象
 * - 当前仅支持从一个表格的一个sheet导入数据
 * - 仅支持xlsx/xls格式文件导入
 * 
 * 自定义解析说明：
 * - 如果需要导入更多定制化信息比如身高、体重等，需要手动修改parser方法
 */
public class ExcelParserUtil {

    /** 自动选择sheet的常量，当无法确定sheet索引时使用 */
    public static final int SHEET_INDEX_AUTO = -1;

    /**格式化单元格值，将日期类型格式化为yyyy/M/d格式
     * 功能：处理Excel中的日期格式，自动识别并转换日期类型单元格
     * 逻辑：
     * 1. 处理公式单元格的计算结果
     * 2. 识别日期类型单元格（带日期格式或数字格式）
     * 3. 转换为java.util.Date对象
     * 4. 格式化为yyyy/M/d格式（如：2026/5/17）
     * 5. 如果不是日期类型，调用通用格式化方法
     * 异常处理：
     * - 如果日期转换失败，返回通用格式化结果
     * - 确保方法不会抛出异常导致程序崩溃
     *
     * @param cell Excel单元格对象（可能包含日期类型数据）
     * @param evaluator 公式计算器（用于处理公式单元格，可为null）
     * @return 格式化后的日期字符串，非日期数据返回通用格式化结果
     */
    private static String formatCellValueAsDate(Cell cell, FormulaEvaluator evaluator){
        // A null cell, such as a gap in a sparse row, yields an empty string, which parser treats
        // as no birthday.
        if (cell == null) {
            return "";
        }

        try {
            // numericValue stays NaN unless a numeric value is actually read, so the date test
            // below fails for strings, booleans, blanks and formulas with no evaluator.
            int cellType = cell.getCellType();
            double numericValue = Double.NaN;

            // 处理公式单元格：获取计算结果
            if (cellType == Cell.CELL_TYPE_FORMULA && evaluator != null) {
                // For a formula cell the evaluated result type replaces the stored type, so a
                // formula that returns a number can be treated as a date. cell itself is still
                // passed to isCellDateFormatted below, so the formula cell's own style decides the
                // format check.
                CellValue cellValue = evaluator.evaluate(cell);
                cellType = cellValue.getCellType();
                if (cellType == Cell.CELL_TYPE_NUMERIC) {
                    numericValue = cellValue.getNumberValue();
                }
            } else if (cellType == Cell.CELL_TYPE_NUMERIC) {
                // Plain numeric cells use their stored value directly; all other types leave
                // numericValue as NaN.
                numericValue = cell.getNumericCellValue();
            }

            // 检查是否为日期类型单元格
            // 条件1：数字类型 + 带日期格式
            // 条件2：数字类型 + 数值在合理日期范围内（1-100000）
            if (cellType == Cell.CELL_TYPE_NUMERIC && !Double.isNaN(numericValue)
                    && (DateUtil.isCellDateFormatted(cell) || (numericValue >= 1 && numericValue <= 100000))) {
                // A value between 1 and 100000 counts as an Excel serial date even without a date
                // format, so a birthday cell holding 45000 in General format prints as a date. A
                // cell holding 0.5 or 200000 without date formatting skips this branch and falls
                // through to the plain formatter.
                Date date = DateUtil.getJavaDate(numericValue);
                if (date != null) {
                    // 格式化为yyyy/M/d格式：年-月-日，月和日不补零
                    // 例如：2026/5/17，2025/12/1
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d", Locale.getDefault());
                    // A new SimpleDateFormat is made on each call; the pattern gives no zero
                    // padding, so the fifth month and the seventh day print as 5 and 7.
                    return sdf.format(date);
                }
            }
        } catch (Exception e) {
            //转换失败则返回通用格式化结果
        }

        //默认情况：调用通用格式化方法
        return getCellFormatValue(cell, evaluator, false);
    }

    /**格式化单元格值，自动识别Excel单元格类型并进行适当的格式化
     * 支持的单元格类型：
     * - 字符串类型：直接返回去除首尾空格的值
     * - 数字类型：转换为普通数字格式（不显示科学计数法）
     * - 公式类型：通过公式计算器获取计算结果
     * - 其他类型：返回空字符串
     * 日期类型处理：
     * - 注意：该方法不会将日期类型数字转换为日期格式
     * - 如果需要日期格式化，应使用formatCellValueAsDate()方法
     *
     * @param cell Excel单元格对象
     * @param evaluator 公式计算器（用于处理公式单元格，可为null）
     * @param deleteSpace 是否删除字符串中的所有空格（true删除，false保留）
     * @return 格式化后的字符串值，异常时返回空字符串
     */
    public static String getCellFormatValue(Cell cell, FormulaEvaluator evaluator,boolean deleteSpace){
        // Null cells give "" so callers can compare the result without null checks.
        if (cell == null)   return "";
        String cellVal = "";
        try {
            // Only string, numeric and formula types set cellVal; blank, boolean and error cells
            // leave it as "".
            switch (cell.getCellType()) {
                //如果当前Cell的Type为STRING
                case Cell.CELL_TYPE_STRING:
                    //取得当前的Cell字符串
                    String text = cell.getRichStringCellValue().getString();
                    if(text!=null){
                        // Only leading and trailing whitespace is trimmed here; inner spaces are
                        // removed later, and only when deleteSpace is true.
                        cellVal = text.trim();
                    }
                    break;
                case Cell.CELL_TYPE_NUMERIC:
                    //如果cell中的数值是非科学计数法形式
                    BigDecimal bd = BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros();
                    cellVal = bd.toPlainString();
                    break;
                // 如果当前Cell的Type为公式类型
                case Cell.CELL_TYPE_FORMULA:
                    DataFormatter formatter = new DataFormatter();
                    // DataFormatter uses the evaluator to compute the result and format it
                    // according to the cell's style.
                    cellVal = formatter.formatCellValue(cell,evaluator).trim();
                    break;
            }
        }catch (Exception e){
            return "";
        }

        //autodeletespace
        if(deleteSpace&&!StringDateUtils.isEmpty(cellVal)){
            // \s removes every whitespace character, including inner ones, so a header typed with
            // a space between its characters still matches its alias; parser passes true only for
            // header cells.
            cellVal = cellVal.replaceAll("\\s", "");
        }

        return cellVal;
    }

    /**
     * 列出Excel工作簿中的所有工作表名称
     * 功能：读取Excel文件，返回其中包含的所有sheet名称列表
     * 支持的格式：
     * - "xls" 格式：Excel 97-2003 格式
     * - "xlsx" 格式：Excel 2007及以上版本格式
     * 异常处理：
     * - 如果无法打开文件，抛出ExcelParseException
     * - 按指定格式读取失败时，重新打开文件并按xlsx格式再试一次
     * 实现特点：
     * - 确保流被关闭，防止资源泄漏
     *
     * @param context 上下文对象（用于获取ContentResolver）
     * @param uri Excel文件的Uri地址（来自文件选择器或intent）
     * @param fileType 文件格式标识（"xls" 或 "xlsx"）
     * @return 工作表名称列表，列表的索引即为sheet的索引
     * @throws ExcelParseException 当无法打开文件或读取失败时抛出
     */
    public static List<String> listSheetNames(Context context,Uri uri,String fileType)
            throws ExcelParseException
    {
        // The list is filled in sheet order, so position i holds the name for getSheetAt(i) and
        // can be passed back to parser as sheetIndex.
        List<String> names = new ArrayList<>();
        // openInputStream can throw FileNotFoundException, which the outer catch turns into a
        // message asking the user to pick the file through a file manager.
        try(InputStream inputStream = context
                .getContentResolver()
                .openInputStream(uri)){
            if (inputStream==null)
                throw new ExcelParseException("无法打开文件");
            Workbook workbook=null;
            try{
                // The unsupported-type exception is thrown inside this try, so an unrecognised
                // fileType also falls into the catch below and is retried as xlsx.
                switch (fileType) {
                    case "xls":
                        workbook = new HSSFWorkbook(inputStream);//Excel 97-2003 格式(.xls)
                        break;
                    case "xlsx":
                        workbook = new XSSFWorkbook(inputStream);//Excel 2007及以上格式(.xlsx)
                        break;
                    default:
                        throw new ExcelParseException("不支持的文件类型");
                }
            }catch (Exception e){
                // The failed attempt may have consumed part of the first stream, so the Uri is
                // opened again for the xlsx retry; both streams are closed by their
                // try-with-resources.
                try (InputStream temp = context
                        .getContentResolver()
                        .openInputStream(uri)){
                    if (temp==null)
                        throw new ExcelParseException("无法打开文件");
                    //如果报错则指定为xlsx格式解析
                    workbook = new XSSFWorkbook(temp);
                }catch (ExcelParseException excelParseException){
                    throw excelParseException;
                }catch (Exception ex){
                    throw new ExcelParseException("读取工作表列表失败");
                }
            }

            // workbook is non-null here, because each path above either assigns it or throws.
            int numOfSheet = workbook.getNumberOfSheets();//获取excel表单的个数
            for (int i = 0; i < numOfSheet; i++) {
                names.add(workbook.getSheetName(i));
            }
            // The workbook is closed only on this normal path, after all names have been copied
            // out.
            workbook.close();
        } catch (ExcelParseException e) {
            throw e;
        } catch (FileNotFoundException e) {
            throw new ExcelParseException("文件路径有误，试试从微信中或手机文件管理中选择文件");
        } catch (IOException e) {
            throw new ExcelParseException("读取工作表列表失败");
        }
        return names;
    }

    /**
     * 解析电话号码字符串，支持多种分隔符
     * 功能：将包含多个号码的字符串分割为独立号码列表
     * 分隔符：
     * - 逗号,
     * - 分号;
     * - 中文逗号，
     * - 中文分号；
     * - 顿号、
     * - 斜杠/
     * - 换行符 \n
     * - 回车符 \r
     * 逻辑：
     * 1. 检查输入是否为空或空白字符
     * 2. 使用StringTokenizer分割字符串
     * 3. 对每个分割结果进行trim处理
     * 4. 返回封装为List的结果
     * 注意：
     * - 空字符串、纯空白字符或"-"返回null
     * - 分割后每个号码都会去除首尾空格
     * - 不进行号码格式验证
     *
     * @param phoneString 包含多个电话号码的字符串
     * @return 分割后的电话号码列表，如果参数为空则返回null
     */
    private static List<String> parsePhoneNumbers(String phoneString) {
        // A lone "-" is treated like a blank cell, so a placeholder dash adds no phone entry.
        if (phoneString == null || phoneString.trim().isEmpty() || "-".equals(phoneString.trim())) {
            return null;
        }

        List<String> phoneNumbers = new ArrayList<>();
        
        // 分割电话号码，支持多种分隔符
        StringTokenizer tokenizer = new StringTokenizer(phoneString, ",;，；、/\n\r");
        // StringTokenizer skips empty tokens between neighbouring delimiters, so "138,,139" gives
        // two entries. Spaces are not delimiters, so "138 139" stays one entry, and a
        // whitespace-only token such as the middle of "138, ,139" is added as "".
        while (tokenizer.hasMoreTokens()) {
            // Each token is trimmed, but its content is not validated or normalised.
            String phone = tokenizer.nextToken().trim();
            phoneNumbers.add(phone);
        }
        
        return phoneNumbers;
    }

    /**
     * 解析Excel文件，自动查找包含表头的工作表并导入联系人数据
     * 功能：按顺序查找第一个含有电话列标题的工作表（SHEET_INDEX_AUTO模式）
     * 使用场景：不确定联系人数据具体在哪个sheet时
     * 参数：sheetIndex = -1（自动选择sheet）
     *
     * @param context 上下文对象
     * @param uri Excel文件Uri
     * @param fileType 文件格式
     * @return 联系人列表
     * @throws ExcelParseException 解析异常
     */
    public static List<ContactInfo> parser(Context context, Uri uri,String fileType) throws ExcelParseException {
        // Passing SHEET_INDEX_AUTO both triggers the sheet search and enables the "no data" error
        // at the end of the four-argument parser.
        return parser(context, uri, fileType, SHEET_INDEX_AUTO);
    }

    /**
     * 解析Excel文件，导入联系人数据到ContactInfo对象
     * 导入指定的sheet数据
     *
     * @param context 上下文对象
     * @param uri Excel文件Uri
     * @param fileType 文件格式
     * @param sheetIndex 指定要解析的sheet索引（从0开始，小于0时自动查找）
     * @return 联系人列表
     * @throws ExcelParseException 解析异常
     */
    public static List<ContactInfo> parser(Context context, Uri uri,String fileType,int sheetIndex) throws ExcelParseException {

        //获取表头
        Set<String> nameSet = new HashSet<>(Arrays.asList(context
                .getResources()
                .getStringArray(AppResources.StringRes.name)));//姓名
        // Each set holds the accepted header texts for one field. Header cells are compared after
        // all whitespace is removed, so only alias entries without whitespace can match.
        Set<String> phoneSet = new HashSet<>(Arrays.asList(context
                .getResources()
                .getStringArray(AppResources.StringRes.phone)));//电话
        Set<String> morePhoneSet = new HashSet<>(Arrays.asList(context
                .getResources()
                .getStringArray(AppResources.StringRes.more_phone)));//更多电话
        Set<String> remarkSet = new HashSet<>(Arrays.asList(context
                .getResources()
                .getStringArray(AppResources.StringRes.remark)));//备注
        Set<String> followUpSet = new HashSet<>(Arrays.asList(context
                .getResources()
                .getStringArray(AppResources.StringRes.follow)));//跟进记录
        Set<String> companySet = new HashSet<>(Arrays.asList(context
                .getResources()
                .getStringArray(AppResources.StringRes.company)));//公司
        Set<String> addrSet = new HashSet<>(Arrays.asList(context
                .getResources()
                .getStringArray(AppResources.StringRes.address)));//地址
        Set<String> groupSet = new HashSet<>(Arrays.asList(context
                .getResources()
                .getStringArray(AppResources.StringRes.group)));//群组
        Set<String> jobTitleSet = new HashSet<>(Arrays.asList(context
                .getResources()
                .getStringArray(AppResources.StringRes.job_title)));//职位
        
        // 生日字段支持中英文识别
        Set<String> birthdaySet = new HashSet<>();
        // The birthday array is read inside a try; if the lookup throws, the built-in list of
        // Chinese and English spellings is used instead.
        try {
            birthdaySet.addAll(Arrays.asList(context
                    .getResources()
                    .getStringArray(AppResources.StringRes.birthday)));//生日
        } catch (Exception e) {
            // 如果资源文件中没有定义 birthday 字段，使用默认列表
            birthdaySet.addAll(Arrays.asList("生日", "birthday", "Birthday", "BIRTHDAY", "出生日期", "出生年月", "生日日期"));
        }

        // Contacts are appended in row order, and this list is returned when the workbook is null,
        // when an explicit sheet has no header row, or after parsing.
        List<ContactInfo> contacts = new ArrayList<>();
        // Closed in the finally below, on every way out of the try.
        Workbook workbook = null;
        // Only the stream is managed by try-with-resources; the workbook built from it is closed
        // in the finally block.
        try (InputStream inputStream = context
                .getContentResolver()
                .openInputStream(uri)) {

            // With an unrecognised fileType the switch matches no case, so workbook and evaluator
            // stay null and the parsing block below is skipped.
            FormulaEvaluator evaluator = null;
            try{
                switch (fileType) {
                    case "xls":
                        // The HSSF and XSSF evaluators are bound to their own workbook class,
                        // which is why each case builds its evaluator from the concrete type.
                        HSSFWorkbook wb = new HSSFWorkbook(inputStream);//Excel 97-2003 格式(.xls)
                        workbook = wb;
                        evaluator =  new HSSFFormulaEvaluator(wb);
                        break;
                    case "xlsx":
                        XSSFWorkbook xssfWorkbook = new XSSFWorkbook(inputStream);//Excel 2007及以上格式(.xlsx)
                        workbook = xssfWorkbook;
                        evaluator =  new XSSFFormulaEvaluator(xssfWorkbook);
                        break;
                }
            }catch (Exception e){
                // On this path evaluator stays null, so formula cells are never formatted as
                // dates. The first try consumed the stream, so the file is opened again. A file
                // that xlsx cannot read either is reported as a format problem.
                try (InputStream retry = context.getContentResolver().openInputStream(uri)) {
                    // This replaces any workbook from the failed attempt; a second failure ends
                    // the import with the format message.
                    workbook = new XSSFWorkbook(retry);//读取失败则按xlsx格式解析
                } catch (Exception ex) {
                    throw new ExcelParseException("文件格式有误，请使用电脑将文件另存为 xlsx 格式");
                }
            }


            // workbook is null only when fileType matched no case in the switch above.
            if (workbook != null) {
                // 自动选择sheet模式：遍历所有sheet，找到包含表头的sheet
                Sheet targetSheet = null;//要解析的表格
                Row titleRow = null;//标题行
                int titleRowIndex = -1;//标题行的下标
                // Any negative index, not only SHEET_INDEX_AUTO, selects the search across sheets.
                if (sheetIndex < 0) {
                    // 遍历所有sheet寻找包含表头的sheet
                    for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
                        Sheet sheet = workbook.getSheetAt(i);
                        // getLastRowNum is a 0-based index, so Math.min(4, rowCount) limits the
                        // scan to rows 0 through 4, or fewer on a short sheet.
                        int rowCount = sheet.getLastRowNum();
                        // 检查前几行（最多5行）来找到标题行
                        for (int j = 0; j <= Math.min(4, rowCount); j++) {
                            Row row = sheet.getRow(j);
                            if (row != null) {
                                // getLastCellNum is one past the last cell and is -1 for a row
                                // with no cells, in which case this loop does not run.
                                for (int col = 0; col < row.getLastCellNum(); col++) {
                                    String cellValue = getCellFormatValue(row.getCell(col),evaluator, true);//去空格
                                    // Only phone aliases identify the header row; a sheet whose
                                    // header has a name column but no phone column is not picked.
                                    if (phoneSet.contains(cellValue)) {  // 找到电话列，说明是目标sheet
                                        titleRow = row;
                                        titleRowIndex = j;
                                        break;
                                    }
                                }
                            }
                            // This break leaves the row loop once the inner column loop has found
                            // the phone header, so the first matching row wins.
                            if (titleRowIndex != -1) break;
                        }
                        if (titleRowIndex != -1) {
                            targetSheet = sheet;
                            break;
                        }
                    }
                } else {
                    // 使用指定的sheet索引
                    if (sheetIndex < workbook.getNumberOfSheets()) {
                        // An index at or beyond the sheet count leaves targetSheet null, which the
                        // check below turns into an empty result.
                        targetSheet = workbook.getSheetAt(sheetIndex);
                        int rowCount = targetSheet.getLastRowNum();
                        // 检查前几行来找到标题行
                        for (int j = 0; j <= Math.min(4, rowCount); j++) {
                            Row row = targetSheet.getRow(j);
                            if (row != null) {
                                for (int col = 0; col < row.getLastCellNum(); col++) {
                                    String cellValue = getCellFormatValue(row.getCell(col),evaluator, true);//去空格
                                    if (phoneSet.contains(cellValue)) {
                                        titleRow = row;
                                        titleRowIndex = j;
                                        break;
                                    }
                                }
                            }
                            if (titleRowIndex != -1) break;
                        }
                    }
                }
                
                // An explicit sheet without a header row returns an empty list quietly, while the
                // search mode throws so the user learns to add column titles.
                if (sheetIndex >= 0) {
                    if (targetSheet == null || titleRowIndex == -1) {
                        return contacts;  // 指定的sheet没有找到，返回空列表
                    }
                } else {
                    // In search mode targetSheet is set only together with titleRow, so past this
                    // point titleRow is non-null in both modes.
                    if (targetSheet == null) {
                        throw new ExcelParseException("请在表格的第一行添加列标题：电话、姓名等");
                    }
                }
                
                // The header row's width limits every data row, so cells to the right of the last
                // header cell are never read.
                int columnLength = titleRow.getLastCellNum();
                
                // -1 means the field has no column; k starts at 0, so it never equals -1 and that
                // field is never set.
                int phonePos = -1,otherPhonePos = -1,
                        namePos =-1,remarkPos = -1,
                        companyPos = -1, addrPos = -1,
                        groupPos = -1, jobTitlePos = -1,
                        birthdayPos = -1,followUpPos = -1;//所有属性的坐标
                String cellValue;
                // Each header cell is matched against the sets in the order written, so a text
                // found in several sets counts only for the first one. If two columns share a
                // header, the later column overwrites the position, so only the rightmost one is
                // read.
                for(int i=0;i<columnLength;i++){
                    cellValue =getCellFormatValue(titleRow.getCell(i),evaluator, true);
                    // Headers are read with deleteSpace set to true, so the comparison ignores all
                    // whitespace inside the cell.
                    if (nameSet.contains(cellValue)) {
                        namePos = i;
                    }else if (phoneSet.contains(cellValue)) {
                        phonePos = i;
                    }else if(morePhoneSet.contains(cellValue)){
                        otherPhonePos = i;
                    }else if (remarkSet.contains(cellValue)) {
                        remarkPos = i;
                    }else if (followUpSet.contains(cellValue)) {
                        followUpPos = i;
                    }else if(companySet.contains(cellValue)){
                        companyPos = i;
                    }else if(addrSet.contains(cellValue)){
                        addrPos = i;
                    }else if(groupSet.contains(cellValue)){
                        groupPos = i;
                    }else if(jobTitleSet.contains(cellValue)){
                        jobTitlePos = i;
                    }else if(birthdaySet.contains(cellValue)){
                        birthdayPos = i;
                    }
                }

                //总计多少行（空行不计入getPhysicalNumberOfRows，故按最后一行的下标计）
                int rowNum = targetSheet.getLastRowNum() + 1;//最后一行的下标+1
                //逐行解析数据
                for (int j = titleRowIndex+1; j < rowNum; j++) {
                    // Rows are read by index up to getLastRowNum, so gaps in the sheet show up as
                    // null and are skipped.
                    Row dataRow = targetSheet.getRow(j);
                    // A skipped row produces no contact at all, not even an empty one.
                    if(dataRow==null){
                        continue;
                    }
                    // A fresh contact per row; fields whose column is missing keep the ContactInfo
                    // defaults.
                    ContactInfo contact = new ContactInfo();
                    String cell="";

                    //赋值到对象属性
                    for (int k = 0; k < columnLength; k++) {
                        // Data cells keep their inner spaces (deleteSpace false), so names and
                        // addresses are stored as typed, apart from trimming.
                        cell = getCellFormatValue(dataRow.getCell(k),evaluator, false);

                        // Phone and more-phone columns feed the same list, in column order; for
                        // example "138;139" in the phone column and "137" in a later more-phone
                        // column give three entries.
                        if (k == phonePos || k == otherPhonePos) {
                            // 解析电话号码，支持多种分隔符
                            List<String> phoneNumbers = parsePhoneNumbers(cell);
                            if (phoneNumbers != null && !phoneNumbers.isEmpty()) {
                                // The list is created lazily, so a contact with no phone keeps a
                                // null list; the check before adding handles both null and empty.
                                if (contact.getPhoneNumbers() == null) {
                                    contact.setPhoneNumbers(new ArrayList<>());
                                }
                                contact.getPhoneNumbers().addAll(phoneNumbers);
                            }
                        }
                        // Text fields are set even when the cell is empty, so a blank name cell
                        // stores "".
                        if(k==namePos){
                            contact.setName(cell);
                        }

                        if(k==remarkPos){
                            contact.setRemarks(cell);
                        }
                        if(k==companyPos){
                            contact.setCompany(cell);
                        }
                        if(k==addrPos){
                            contact.setAddress(cell);
                        }
                        if(k==groupPos){
                            contact.setGroup(cell);
                        }
                        if(k==jobTitlePos){
                            contact.setJobTitle(cell);
                        }
                        if (k==birthdayPos){
                            // The birthday cell is read again, because the text from
                            // getCellFormatValue would give a date-formatted cell as its serial
                            // number.
                            String birthDay = formatCellValueAsDate(dataRow.getCell(k),evaluator);
                            if(!StringDateUtils.isEmpty(birthDay)){
                                contact.setBirthday(birthDay);
                            }

                        }
                        if (k == followUpPos) {
                            String[] fs = cell.split("。");
                            for (int l = 0; l < fs.length; l++) {
                                String temp = fs[l];
                                if(temp.contains("+")){
                                    String date = temp.substring(0, temp.indexOf("+"));
                                    String mood = temp.substring(temp.indexOf("+") + 1, temp.length());
                                }
                            }
                        }
                    }

                    // 只有包含电话号码的联系人才添加到结果中
                    if (contact.getPhoneNumbers() != null && !contact.getPhoneNumbers().isEmpty()) {
                        // Rows without any phone entry, including ones with only a name, are
                        // dropped here.
                        contacts.add(contact);
                    }
                }
            }

            // Only exactly SHEET_INDEX_AUTO raises this error; other negative indexes search the
            // same way but return an empty list.
            if (sheetIndex == SHEET_INDEX_AUTO && contacts.size() == 0) {
                throw new ExcelParseException("表格中没有数据，请确保表格的sheet1中有数据");
            }

        } catch (ExcelParseException e) {
            // Messages already meant for the user pass through unchanged rather than being
            // replaced by the generic messages below.
            throw e;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // openInputStream throws FileNotFoundException when the Uri cannot be resolved, and
            // this maps it to the file-picking hint.
            throw new ExcelParseException("文件路径有误，试试从微信中或手机文件管理中选择文件");
        } catch (IOException e) {
            e.printStackTrace();
            // Other read failures are reported as a format problem, like the xlsx retry failing.
            throw new ExcelParseException("文件格式有误，请使用电脑将文件另存为 xlsx 格式");
        } finally {
            // closeQuietly accepts the null workbook left by an unmatched fileType, and its own
            // close errors do not hide an exception already being thrown.
            IOUtils.closeQuietly(workbook);
        }
        // Reached only when no exception was thrown, so in search mode this list is never empty.
        return contacts;
    }

}
