/*
 * Column definition consumed by MyTableView. ID is the row-map key, Text is the header label,
 * Width is a numeric string and Type selects an input or text cell. ConvertStrToList parses a JSON
 * array of objects into one TableTitle per element, keeping array order.
 */
package com.quariren.cszs.control.table;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TableTitle {
    public String ID;
    public String Text;
    public String Width;
    public String Type;
    

    public static List<TableTitle> ConvertStrToList(String titleStr){
        List<Map<String,String>> list = JSON.parseObject(titleStr, new TypeReference<List<Map<String, String>>>() {
        });
        List<TableTitle> titleList=new ArrayList<TableTitle>();
        for(Map<String,String> map:list){
            TableTitle title=new TableTitle();
            // A key missing from an element leaves the matching field null.
            title.ID=map.get("id");
            title.Text=map.get("text");
            title.Width=map.get("width");
            title.Type=map.get("type");
            titleList.add(title);
        }
        return titleList;
    }
}
