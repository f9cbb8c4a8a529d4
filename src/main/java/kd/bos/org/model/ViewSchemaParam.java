package kd.bos.org.model;

import java.util.Date;

/**
 * 组织视图方案的保存参数，id 为 0 表示新增
 */
public class ViewSchemaParam {
    private long id;
    private long customId;
    private String number;
    private String name;
    private String viewType;
    private Date startDate;
    private Date endDate;

    public long getId() {
        return id;
    }

    public long getCustomId() {
        return customId;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getViewType() {
        return viewType;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
