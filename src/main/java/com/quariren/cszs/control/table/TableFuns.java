/*
 * Holds fixed column definitions for two tables, each written as a JSON array literal and turned
 * into TableTitle objects by TableTitle.ConvertStrToList.
 */
package com.quariren.cszs.control.table;

import java.util.List;

public class TableFuns {
    /**
     * 获取送餐时间数据表头数据
     */
    public static List<TableTitle> GetSXSPTitle()
    {
        // Widths are strings that MyTableView converts to pixels; all four columns are of type
        // text, so no cell in this table can be edited.
        String titleStr="[{'text':'下单时段','id':'otzn','width':'100','type':'text'},"+
                 "{'text':'抵达时段','id':'atzn','width':'100','type':'text'},"+
                 "{'text':'收费','id':'dtmy','width':'60','type':'text'},"+
                 "{'text':'处罚','id':'pmy','width':'60','type':'text'}]";
        List<TableTitle> titleList=TableTitle.ConvertStrToList(titleStr);
        return titleList;
    }

    /**
     * 获取送餐超时数据表头数据
     */
    public static List<TableTitle> GetDeliveryTimeRewardTitle()
    {
        // Six read-only text columns. Each id is the key the row maps must use for that column's
        // value, for example odt for the order time.
        String titleStr="[{'text':'订单时间','id':'odt','width':'60','type':'text'},"+
                "{'text':'抵达时间','id':'dat','width':'60','type':'text'},"+
                "{'text':'快递员','id':'dname','width':'50','type':'text'},"+
                "{'text':'餐饮名称','id':'resname','width':'60','type':'text'}," +
                "{'text':'订单金额','id':'tmy','width':'60','type':'text'}," +
                "{'text':'奖罚金额','id':'rmy','width':'60','type':'text'}]";
        List<TableTitle> titleList=TableTitle.ConvertStrToList(titleStr);
        return titleList;
    }
}
