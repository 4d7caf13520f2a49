/*
 * Footer column definition with the same four fields as TableTitle. getTestData parses a JSON
 * array of string maps into one TableFoot per element, in array order.
 */
package com.quariren.cszs.control.table;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TableFoot {
    public String ID;
    public String Text;
    public String Width;
    public String Type;

    public static List<TableFoot> getTestData(String footStr){
        List<Map<String,String>> list = JSON.parseObject(footStr, new TypeReference<List<Map<String, String>>>() {
        });
        List<TableFoot> footList=new ArrayList<TableFoot>();
        for(Map<String,String> map:list){
            TableFoot foot=new TableFoot();
            // A key missing from the map leaves its field null.
            foot.ID=map.get("id");
            foot.Text=map.get("text");
            foot.Width=map.get("width");
            foot.Type=map.get("type");
            footList.add(foot);
        }
        return footList;
    }
}
