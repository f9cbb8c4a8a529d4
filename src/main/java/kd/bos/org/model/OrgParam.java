/*
 * Carries one organization through IOrgService writes such as add, update and the duty and HR
 * calls. It holds identity and names, parent, pattern, duty, per-view placement in multiViewMap
 * and extra fields in propertyMap. It also holds flags for how the call runs. success starts true
 * and msg starts null, so an item reads as successful until something sets them.
 */
package kd.bos.org.model;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 组织新增、修改和操作的参数，处理结果写回 success 与 msg
 */
public class OrgParam {
    /**
     * A primitive long, so an unset id reads as 0.
     */
    private long id;
    private long customOrgId;
    private String number;
    private String name;
    private String fullname;
    private String duty;
    /**
     * Defaults to 0; multiViewMap holds a separate parentId for each view.
     */
    private long parentId;
    private long orgPatternId;
    private String yzjOrgId;
    /**
     * A TreeMap, so views are iterated in sorted key order. setMultiViewMap can replace it with
     * any map, including null, so readers cannot assume it is present.
     */
    private TreeMap<String, OrgDutyView> multiViewMap = new TreeMap<>();
    /**
     * No setter, so extra properties go into the returned map; unlike multiViewMap, it is never
     * replaced.
     */
    private Map<String, Object> propertyMap = new HashMap<>();
    /**
     * These boolean flags all default to false.
     */
    private boolean handleFrozenOrg;
    private boolean controlUnit;
    private boolean yzjSync;
    private boolean sendChangeRecordMsg;
    /**
     * A primitive long, so it reads 0 until set.
     */
    private long changeRecordId;
    /**
     * Starts true, so an item counts as successful unless setSuccess(false) is called.
     */
    private boolean success = true;
    /**
     * Null until a message is set.
     */
    private String msg;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCustomOrgId() {
        return customOrgId;
    }

    public void setCustomOrgId(long customOrgId) {
        this.customOrgId = customOrgId;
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

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getOrgPatternId() {
        return orgPatternId;
    }

    public void setOrgPatternId(long orgPatternId) {
        this.orgPatternId = orgPatternId;
    }

    public String getYzjOrgId() {
        return yzjOrgId;
    }

    public void setYzjOrgId(String yzjOrgId) {
        this.yzjOrgId = yzjOrgId;
    }

    public TreeMap<String, OrgDutyView> getMultiViewMap() {
        return multiViewMap;
    }

    public void setMultiViewMap(TreeMap<String, OrgDutyView> multiViewMap) {
        this.multiViewMap = multiViewMap;
    }

    public Map<String, Object> getPropertyMap() {
        return propertyMap;
    }

    public boolean isHandleFrozenOrg() {
        return handleFrozenOrg;
    }

    public void setHandleFrozenOrg(boolean handleFrozenOrg) {
        this.handleFrozenOrg = handleFrozenOrg;
    }

    public boolean isControlUnit() {
        return controlUnit;
    }

    public void setControlUnit(boolean controlUnit) {
        this.controlUnit = controlUnit;
    }

    public boolean isYzjSync() {
        return yzjSync;
    }

    public void setYzjSync(boolean yzjSync) {
        this.yzjSync = yzjSync;
    }

    public boolean isSendChangeRecordMsg() {
        return sendChangeRecordMsg;
    }

    public void setSendChangeRecordMsg(boolean sendChangeRecordMsg) {
        this.sendChangeRecordMsg = sendChangeRecordMsg;
    }

    public long getChangeRecordId() {
        return changeRecordId;
    }

    public void setChangeRecordId(long changeRecordId) {
        this.changeRecordId = changeRecordId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
