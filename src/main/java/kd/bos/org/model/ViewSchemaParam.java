/*
 * Mutable parameters for saving an organization view schema: id and custom id, number, name, view
 * type and a start and end date.
 */
package kd.bos.org.model;

import java.util.Date;

/**
 * 组织视图方案的保存参数，id 为 0 表示新增
 */
public class ViewSchemaParam {
    /**
     * A fresh instance has id 0, so an id that is never set reads as a new schema.
     */
    private long id;
    private long customId;
    private String number;
    private String name;
    private String viewType;
    /**
     * Both dates are held exactly as given, including null; any ordering between them is left to
     * the caller.
     */
    private Date startDate;
    private Date endDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCustomId() {
        return customId;
    }

    public void setCustomId(long customId) {
        this.customId = customId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
