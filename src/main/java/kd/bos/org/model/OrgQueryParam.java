/*
 * Describes a bos_org read for IOrgService.get: the fields to select, the filters, the sort order
 * and a from/length window.
 */
package kd.bos.org.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * bos_org 查询参数；from 与 length 为 -1 表示不限
 */
public class OrgQueryParam {
    private String selectProperties;
    /**
     * Final list with no setter; callers add filters to the list that getFilters returns.
     */
    private final List<QFilter> filters = new ArrayList<>();
    private String orderBy;
    /**
     * -1 is the documented no-limit default for both window values.
     */
    private int from = -1;
    private int length = -1;

    public String getSelectProperties() {
        return selectProperties;
    }

    public List<QFilter> getFilters() {
        return filters;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public int getFrom() {
        return from;
    }

    public int getLength() {
        return length;
    }

    public void setSelectProperties(String selectProperties) {
        this.selectProperties = selectProperties;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
