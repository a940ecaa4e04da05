/*
 * Writes a list of contacts to an .xlsx file with a streaming POI workbook and returns the file
 * path, or an empty string on any exception during building or writing. The first row holds the
 * given column titles, and each contact fills one row in seven fixed columns, with phone numbers
 * joined by semicolons. exportContacts builds a dated file name in the app's external files
 * directory and supplies the matching seven headers. Values that setCell treats as empty get no
 * cell at all.
 */
package test.liruimin.utils.excel;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.utils.DateUtils;
import test.liruimin.utils.utils.StringDateUtils;

public class ContactsToExcel {
    /**
     * 数据生成excel
     * @param  fileDir 文件所在目录
     * @param  fileName 文件完整名称
     * @param  dataList 数据集合
     * @param  tableName 表标题
     * @param  columnNames 列标题
     * @return 成功时返回文件完整名称，失败时返回空字符串
     */
    public static String export(String fileDir,String fileName, List<ContactInfo> dataList, String tableName,String[] columnNames) {
        // Declared outside the try so the finally block can dispose it on both success and
        // failure.
        SXSSFWorkbook workbook = null;
        try {
            // SXSSF keeps only a window of rows in memory and flushes the rest to temporary files.
            // dispose(), in the finally below, removes those files.
            workbook = new SXSSFWorkbook();
                Sheet sheet = workbook.createSheet(tableName);
                //行
                Row row;
                //列
                Cell cell;
                // 设置第一行（列标题）
                row = sheet.createRow(0);
                // Header cells follow columnNames, but the data columns below are always 0 to 6,
                // so the array should hold seven titles to label every column.
                for (int i = 0; i < columnNames.length; i++) {
                    cell = row.createCell(i);
                    cell.setCellValue(columnNames[i]);
                    //设置单元格宽度
                   sheet.setColumnWidth(i, 5000);
                }
                //写入数据
                for (int i = 0; i < dataList.size(); i++) {
                    // Row 0 is the header, so contact i goes in row i + 1; for example, the third
                    // contact (i = 2) goes in row 3.
                    row = sheet.createRow(i + 1);
                    ContactInfo item = dataList.get(i);
                    //第一列 联系人名称
                    setCell(row, item.getName(),0);
                    //第二列 联系人电话，多个号码以分号分隔
                    StringBuffer sb =new StringBuffer();
                    // Puts a semicolon after every number except the last; for example, ["123",
                    // "456"] gives "123;456", and an empty list gives "", which leaves the cell
                    // blank.
                    for (int j = 0; j < item.getPhoneNumbers().size(); j++){
                        if(j == item.getPhoneNumbers().size()-1){
                            sb.append(item.getPhoneNumbers().get(j));
                        }else{
                            sb.append(item.getPhoneNumbers().get(j)+";");
                        }
                    }
                    setCell(row, sb.toString(),1);
                    //第三列 联系人公司名称
                    setCell(row, item.getCompany(),2);
                    //第四列 联系人职位
                    setCell(row, item.getJobTitle(),3);
                    //第五列 联系人地址
                    setCell(row, item.getAddress(),4);
                    //第六列 联系人备注
                    setCell(row, item.getRemarks(),5);
                    //第七列 联系人分组
                    setCell(row, item.getGroup(),6);
                }

                try {
                    // If the directory can't be created, opening the stream below throws and the
                    // method returns an empty string.
                    File file = new File(fileDir);
                    if (!file.exists()){
                        file.mkdirs();
                    }
                    // fileName is opened on its own, so it must be the full path, including
                    // fileDir; try-with-resources closes the stream before the path is returned.
                    try (FileOutputStream fos = new FileOutputStream(fileName)) {
                        workbook.write(fos);
                    }
                    return fileName;
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }


        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (workbook != null) {
                // Removes the temporary files SXSSF created, whether or not the write succeeded.
                workbook.dispose();
            }
        }
    }


    public static String exportContacts(Context context,String fileNamePrefix,List<ContactInfo> contactInfoList) {
        // App-specific external storage, so the file is kept under the app's own directory.
        String excelSaveFilePath = context.getExternalFilesDir(null).getPath();
        // For example, the prefix "contacts" gives
        // "<external files dir>/contacts_<formatted date>.xlsx".
        String excelSaveFileName = excelSaveFilePath + "/" + fileNamePrefix + "_" + DateUtils.formatDate(new Date()) + ".xlsx";
        // Seven titles, matching the seven columns export writes for each contact.
        String[] columnNames = {"姓名", "电话", "公司", "职位", "地址", "备注","群组"};
        return export(excelSaveFilePath,excelSaveFileName, contactInfoList, "联系人",columnNames);
    }



    /**
     * 为工作簿指定单元格赋上“字符”类型的值,增加非空判断
     * @param row
     * @param value
     * @param column
     */
    private static void setCell(Row row, String value, int column) {

        // An empty value creates no cell, so that column is simply absent from the row rather than
        // holding an empty string.
        if(!StringDateUtils.isEmpty(value)){
            row.createCell(column).setCellValue(value);
        }
    }
}
