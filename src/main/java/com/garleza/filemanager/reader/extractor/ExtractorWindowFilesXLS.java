/*
 * Extracts cell values from a legacy Excel workbook with Apache POI HSSF, one sheet at a time.
 * Each sheet starts with a PAGE header, each written cell is followed by two tabs, and each row
 * ends with a newline. If the workbook cannot be loaded, or any sheet fails, the whole result
 * becomes the first parsing-error string. A sheet failure also ends the loop.
 */
package com.garleza.filemanager.reader.extractor;

import android.content.res.Resources;
import android.util.Log;

import com.garleza.filemanager.R;

import java.io.InputStream;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

public class ExtractorWindowFilesXLS extends ExtractorWindowFiles {
    private static final String TAG = ExtractorWindowFilesXLS.class.getSimpleName();


    @Override
    public String extractText (InputStream fileInputStream,Resources res,ExtractorListener listener){

        String text="";
        HSSFWorkbook workbook;
        int number_of_sheet;
        try {
            workbook=new HSSFWorkbook(fileInputStream);
            number_of_sheet=workbook.getNumberOfSheets();
        }catch (Exception e) {
            Log.e(TAG, "extractText : Failed to construct HSSFWorkbook or getNumberOfSheets", e);

            text=res.getStringArray(R.array.garleza_filemanager_error_during_parsing)[0];
            return text;
        } catch (Error e) {
            Log.e(TAG, "extractText : Failed to construct HSSFWorkbook or getNumberOfSheets", e);

            text=res.getStringArray(R.array.garleza_filemanager_error_during_parsing)[0];
            return text;
        }

        for (int i=0;i<number_of_sheet;i++){
            try {
                // Header for the second of three sheets: "\n\nPAGE 2/3\n\n". The number shown
                // counts from 1, while getSheetAt takes i counting from 0.
                text=text+ "\n\nPAGE " + String.valueOf(i + 1) + "/" + String.valueOf(number_of_sheet) + "\n\n";
                HSSFSheet MySheet=workbook.getSheetAt(i);
                // POI row and cell iterators return only the rows and cells present in the file,
                // so absent ones add nothing.
                Iterator rowIterator = MySheet.iterator();
                while(rowIterator.hasNext()){
                    Row row= (Row) rowIterator.next();
                    Iterator cellIterator=row.cellIterator();
                    while(cellIterator.hasNext()){
                        Cell cell= (Cell) cellIterator.next();
                        // Only numeric, string and boolean cells are written. Other types, such as
                        // formula or blank, match no case and add neither text nor tabs. A numeric
                        // 3 is appended as the double "3.0".
                        switch (cell.getCellType()){
                            case Cell.CELL_TYPE_NUMERIC:
                                text=text+cell.getNumericCellValue() + "\t\t";
                                break;
                            case Cell.CELL_TYPE_STRING:
                                text=text+cell.getStringCellValue()+ "\t\t";
                                break;
                            case Cell.CELL_TYPE_BOOLEAN:
                                text=text+cell.getBooleanCellValue()+ "\t\t";
                                break;
                        }

                    }
                    text=text+"\n";
                }
            } catch (Exception e) {
                Log.e(TAG, "extractText : Failed to construct HSSFWorkbook or getNumberOfSheets", e);
                // The error string replaces the text of all sheets already collected, and the
                // break skips the remaining sheets.
                text=res.getStringArray(R.array.garleza_filemanager_error_during_parsing)[0];
                break;
            } catch (Error e) {
                Log.e(TAG, "extractText : Failed to construct HSSFWorkbook or getNumberOfSheets", e);
                text=res.getStringArray(R.array.garleza_filemanager_error_during_parsing)[0];
                break;

            }
        }
        return text;
    }
}
