/*
 * Applies batches of organization requests (OrgParam) to the bos_org entity through
 * OperationServiceHelper.executeOperate: creating or updating orgs, adding or removing their view
 * structure rows, freezing, enabling, disabling and business-freezing them. Each public operation
 * splits the request list into batches. For save and view changes it loads the current objects
 * through an OrgOperationObjectLoader held in a field, then builds or edits DynamicObjects and
 * runs the platform operation. It then maps the operation's success and error results back onto
 * each OrgParam as a success or failure message. A request failed by any check is marked through
 * OrgMsgManager, and every later step skips it, so isSuccess() gates the whole pipeline. Views,
 * patterns and entity types are cached per instance, and the trace span opened by the constructor
 * is closed at the end of each public operation.
 */
package kd.bos.org.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.utils.BaseBatchHandler;
import kd.bos.base.utils.BaseUtils;
import kd.bos.base.utils.IBaseBatchHandler;
import kd.bos.base.utils.msg.BaseMessage;
import kd.bos.base.utils.msg.OrgMessage;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OrgDutyView;
import kd.bos.org.model.OrgParam;
import kd.bos.org.opplugin.common.OrgComparator;
import kd.bos.org.opplugin.model.OrgOpContext;
import kd.bos.org.service.common.OrgMsgManager;
import kd.bos.org.service.common.OrgOperationObjectLoader;
import kd.bos.org.service.common.OrgParamValidator;
import kd.bos.org.utils.DynamicObjectUtils;
import kd.bos.org.utils.OrgUtils;
import kd.bos.org.utils.Utils;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 组织模型【OrgService】接口操作实现类
 */
public class OrgServiceOperationImpl {

    private static final Log logger = LogFactory.getLog(OrgServiceOperationImpl.class);
    /**
     * Requests handed to the constructor; every public operation reads the whole list and never
     * replaces it.
     */
    private List<OrgParam> orgParamList;
    /**
     * Loader for the batch being processed. Each save or view batch reassigns it, and
     * getOrgDynamicObject, getNewOrgDynamicObject, convertStructureDynamicObject and the
     * comparison in save read it later, so those steps only work after the loader of the same
     * batch has loaded.
     */
    private OrgOperationObjectLoader orgLoader;
    /**
     * Views keyed by their number, filled from cache on the first getView call and kept for the
     * instance's life.
     */
    private Map<String, DynamicObject> viewNumberObjMap;
    /**
     * Org patterns keyed by id, loaded once on the first getPattern call with a positive id.
     */
    private Map<Object, DynamicObject> patternObjMap;
    /**
     * Property-name to DynamicObjectType map of the bos_org entity, built from the first org
     * object that asks for it.
     */
    private Map<String, DynamicObjectType> dynamicObjectTypeMap;
    /**
     * Request property keys that setOtherProperty never copies; built lazily on first use.
     */
    private Set<String> ignoreOrgProperties = null;
    /**
     * Trace span for the operation; tags are only added while it reports realtime.
     */
    private EntityTraceSpan traceSpan;

    /**
     * Wraps one request in a one-element list; with null the list stays null and no span is
     * created, so operations guarded by an empty-list check return without work.
     */
    public OrgServiceOperationImpl( OrgParam orgParam ){
        if ( orgParam != null ) {
            this.orgParamList = new ArrayList<>(1);
            this.orgParamList.add(orgParam);
            initTrace();
        }
    }

    /**
     * Keeps the caller's list as given, so results are recorded on the same OrgParam objects the
     * caller holds.
     */
    public OrgServiceOperationImpl( List<OrgParam> orgParamList ){
        this.orgParamList = orgParamList;
        initTrace();
    }

    /**
     * Creates or updates orgs: batchHandle groups requests so no batch holds two requests for the
     * same existing id, and each batch goes through the private save.
     */
    public void save(){
        //批量处理
        batchHandle(  this::save );
        closeTrace();
    }

    /**
     * Handles one batch. It sorts requests into new ones (id 0) and updates, rejects duplicate and
     * already-used custom ids, builds or loads the target objects, copies request data onto them
     * and saves every one still successful in one operation.
     */
    private void save( List<OrgParam> batchOrgParamList ){

        if ( CollectionUtils.isEmpty(batchOrgParamList) ) {
            return;
        }

        int count = batchOrgParamList.size();
        List<OrgParam> addParamList = new ArrayList<>( count );
        Map<Object, OrgParam> updateParamMap = new HashMap<>(count);
        Map<Long, OrgParam> orgCustomIdMap = new HashMap<>(count);

        orgLoader = new OrgOperationObjectLoader( batchOrgParamList );
        // Runs for each loaded request. New ones go to addParamList even when their custom id
        // clashes, because the clash marks the request failed and later steps skip failed
        // requests.
        orgLoader.load( params -> {
            OrgParam loadedParam = (OrgParam) params[0];
            if ( loadedParam.getId() == 0 ) {
                addParamList.add(loadedParam);
                long customOrgId = loadedParam.getCustomOrgId();
                if ( customOrgId > 0 ) {
                    // Within a batch the first request with a given custom id wins; e.g. two new
                    // requests both with custom id 500 leave the first in orgCustomIdMap and fail
                    // the second.
                    if ( orgCustomIdMap.containsKey(customOrgId) ) {
                        OrgMsgManager.generateFailMsg(loadedParam, customOrgId + BaseMessage.getMessage("M00067") + BaseMessage.getMessage( "M00018" ));
                        return null;
                    }
                    orgCustomIdMap.put(customOrgId, loadedParam);
                }
            } else {
                updateParamMap.put(loadedParam.getId(), loadedParam);
            }
            return null;
        });

        // Runs before ids are generated, so requests whose custom id already exists in the
        // database are failed and get no new object.
        validateCustomId( orgCustomIdMap );

        // New objects must exist before getOrgDynamicObject runs, since it treats ids already in
        // the loader's target map as known; a parent that is itself being created in this batch is
        // therefore not reported missing.
        Map<Integer, DynamicObject> addOrgObjMap = getNewOrgDynamicObject( addParamList );
        Map<Object, DynamicObject> dataBaseOrgObjMap = getOrgDynamicObject( updateParamMap );

        List<DynamicObject> saveObjList = new ArrayList<>(count);
        Map<Object, OrgParam> orgParamMap = new HashMap<>(count);
        DynamicObject orgObj;
        for ( OrgParam orgParam : batchOrgParamList ) {

            if ( !orgParam.isSuccess() ) {
                continue;
            }

            if ( orgParam.getId() == 0 ) {
                // New objects are found by the request's hashCode, the same key
                // getNewOrgDynamicObject used when creating them.
                orgObj = addOrgObjMap.get(orgParam.hashCode());
            } else {
                orgObj = dataBaseOrgObjMap.get(orgParam.getId());
            }

            // No object means the request was failed earlier or its id has no database record.
            if ( orgObj == null ) {
                OrgMsgManager.generateFailMsg(orgParam, BaseMessage.getMessage( "M00020" ));
                continue;
            }

            convertOrgDynamicObject( orgObj ,orgParam );

            if ( orgParam.isSuccess() ) {
                saveObjList.add(orgObj);
                // Keyed by the object's id so parseOperationResult can match operation results
                // back to the request.
                orgParamMap.put(orgObj.get("id"), orgParam);
            }
        }

        // FALSE marks this as a normal create or update rather than a view change.
        save( saveObjList ,orgParamMap, Boolean.FALSE);
    }

    /**
     * Adds view structure rows to existing orgs; batches are formed as for save.
     */
    public void addView(){
        batchHandle( batchOrgParamList -> modifyView( batchOrgParamList ,true ) );
        closeTrace();
    }

    public void deleteView(){
        batchHandle( batchOrgParamList -> modifyView( batchOrgParamList ,false ) );
        closeTrace();
    }

    /**
     * Loads the batch and keeps only existing orgs (id above 0) whose request names at least one
     * view; all other requests fail before any object is used.
     */
    private void modifyView( List<OrgParam> batchOrgParamList, boolean addView ){

        if ( CollectionUtils.isEmpty(batchOrgParamList) ) {
            return;
        }

        int count = batchOrgParamList.size();
        Map<Object, OrgParam> updateParamMap = new HashMap<>(count);
        orgLoader = new OrgOperationObjectLoader(batchOrgParamList);
        orgLoader.load(params -> {
            OrgParam orgParam = (OrgParam) params[0];
            if (orgParam.getId() > 0L) {
                TreeMap<String, OrgDutyView> multiViewMap = orgParam.getMultiViewMap();
                if (CollectionUtils.isEmpty(multiViewMap)) {
                    OrgMsgManager.generateFailMsg(orgParam, OrgMessage.getMessage("M00002"));
                    return null;
                }
                updateParamMap.put(orgParam.getId(), orgParam);
            } else {
                OrgMsgManager.generateFailMsg(orgParam, BaseMessage.getMessage("M00002"));
            }
            return null;
        });

        Map<Object, DynamicObject> orgObjMap = getOrgDynamicObject(updateParamMap);
        // Every request without an object was already failed in getOrgDynamicObject, so there is
        // nothing to save.
        if (CollectionUtils.isEmpty(orgObjMap)) {
            return;
        }

        modifyView(batchOrgParamList, addView, orgObjMap);
    }

    /**
     * Applies the add or delete to each loaded org and saves the changed ones with
     * isOrgApiBuildView set to TRUE.
     */
    private void modifyView( List<OrgParam> batchOrgParamList, boolean addView ,Map<Object, DynamicObject> orgObjMap ){

        int count = batchOrgParamList.size();
        List<DynamicObject> saveObjList = new ArrayList<>(count);
        Map<Object, OrgParam> orgParamMap = new HashMap<>(count);
        DynamicObject orgObj;
        for ( OrgParam orgParam : batchOrgParamList ) {
            if ( orgParam == null || !orgParam.isSuccess() ) {
                continue;
            }
            long id = orgParam.getId();
            orgObj = orgObjMap.get(id);
            if ( orgObj == null ) {
                OrgMsgManager.generateFailMsg(orgParam, BaseMessage.getMessage( "M00058" ,new Object[]{id}));
                continue;
            }

            if ( addView ) {
                addView(orgParam, orgObj);
            } else {
                deleteView(orgParam, orgObj);
            }

            if ( orgParam.isSuccess() ) {
                saveObjList.add(orgObj);
                orgParamMap.put(orgObj.get("id"), orgParam);
            }
        }

        save( saveObjList ,orgParamMap, Boolean.TRUE);
    }

    /**
     * Appends one new structure row per requested view without looking for an existing row of that
     * view. convertOtherProperty is false, so the view's property map is not copied; the row still
     * gets the view, the frozen and control-unit flags, the org copy and the parent.
     */
    private void addView(OrgParam orgParam ,DynamicObject orgObj){

        DynamicObjectCollection structureObjCol = orgObj.getDynamicObjectCollection("structure");
        TreeMap<String, OrgDutyView> multiViewMap = orgParam.getMultiViewMap();
        for (Map.Entry<String, OrgDutyView> viewEntry : multiViewMap.entrySet()) {
            DynamicObject structureObj = structureObjCol.addNew();
            convertStructureDynamicObject( orgParam ,orgObj ,structureObj, viewEntry.getKey(), viewEntry.getValue(),false);
        }
    }

    /**
     * Removes every structure row whose view number is a key of the request's view map; rows
     * without a view and views not named stay.
     */
    private void deleteView( OrgParam orgParam ,DynamicObject orgObj ){

        TreeMap<String, OrgDutyView> multiViewMap = orgParam.getMultiViewMap();
        DynamicObjectCollection structureObjCol = orgObj.getDynamicObjectCollection("structure");

        Iterator<DynamicObject> iterator = structureObjCol.iterator();
        while (iterator.hasNext()) {
            DynamicObject structureObj = iterator.next();
            DynamicObject viewObj = structureObj.getDynamicObject("view");
            if ( viewObj == null ) {
                continue;
            }
            if ( multiViewMap.containsKey(viewObj.getString("number")) ) {
                iterator.remove();
            }
        }
    }

    /**
     * Compares the edited objects with the source objects the loader captured, serializes the
     * change data into the operate option, runs the bos_org save and records a result on each
     * request. An empty list skips all of this.
     */
    private void save( List<DynamicObject> saveObjList ,Map<Object, OrgParam> orgParamMap ,Boolean isOrgApiBuildView ) {

        if ( saveObjList.isEmpty() ) {
            return;
        }

        logger.info("【组织操作服务接口实现类】比较组织变更内容");

        OrgOpContext orgOpContext = new OrgOpContext();
        // The comparison must run before executeOperate, while saveObjList still holds the edited,
        // unsaved state.
        OrgComparator orgComparator = new OrgComparator( orgOpContext, orgLoader.getSourceOrgMap(), saveObjList );
        orgComparator.compare();

        OperateOption operateOption = BaseUtils.getOperateOption(true);
        operateOption.setVariableValue("orgApiChangeData", SerializationUtils.toJsonString(orgOpContext.getChangeDataProvider().convertToOperationParam()));
        // Passed as the text "true" or "false".
        operateOption.setVariableValue("isOrgApiBuildView", isOrgApiBuildView.toString());

        if (traceSpan.isRealtime()) {
            traceSpan.addLocaleTag("executeOperate-before-OperateOption", operateOption);
            traceSpan.addLocaleTag("executeOperate-before-dataEntities", saveObjList);
        }

        OperationResult opResult = OperationServiceHelper.executeOperate( "save" , "bos_org",
                saveObjList.toArray(new DynamicObject[saveObjList.size()]), operateOption );

        // Successes and keyed errors leave orgParamMap here, so the after-trace shows only the
        // requests that got the generic failure message.
        parseOperationResult( opResult, orgParamMap );

        if (traceSpan.isRealtime()) {
            traceSpan.addLocaleTag("executeOperate-after-OperationResult", opResult);
            traceSpan.addLocaleTag("executeOperate-after-orgParamMap", orgParamMap);
        }
    }

    /**
     * Returns the loaded objects that came from the database, keyed by id, and fails requests
     * whose own id or whose parent id has no such object.
     */
    private Map<Object, DynamicObject> getOrgDynamicObject( Map<Object, OrgParam> updateParamMap ){

        // Ids to check are the update ids plus every key of the loader's parent map, which lists
        // the requests referencing each parent id.
        Set<Object> dataBaseOrgIds = new HashSet<>(updateParamMap.keySet());
        //校验parent存在
        dataBaseOrgIds.addAll(orgLoader.getParentOrgParamMap().keySet());

        //筛选已存在数据库的组织
        Map<Object, DynamicObject> dataBaseOrgObjMap = new HashMap<>( orgLoader.getTargetObjMap().size() );
        for ( Map.Entry<Object, DynamicObject> entry : orgLoader.getTargetObjMap().entrySet() ) {
            DynamicObject orgObj = entry.getValue();
            // Objects created in getNewOrgDynamicObject are also in the target map but not from
            // the database, so they are left out here.
            if ( orgObj.getDataEntityState().getFromDatabase() ) {
                dataBaseOrgObjMap.put(entry.getKey(), orgObj);
            }
        }

        // What remains are ids with no database object. E.g. updates {10, 11} and parent {20} with
        // only 10 in the database leave {11, 20}: request 11 fails, and each request with parent
        // 20 fails unless 20 is a new org of this batch.
        dataBaseOrgIds.removeAll(dataBaseOrgObjMap.keySet());
        for ( Object notExistsId : dataBaseOrgIds ) {
            OrgParam orgParam = updateParamMap.get(notExistsId);
            if (orgParam != null) {
                OrgMsgManager.generateFailMsg(orgParam, BaseMessage.getMessage( "M00058" ,new Object[]{notExistsId}));
            }
            // An id in the target map but not from the database is a new org of this batch, so
            // requests naming it as parent are not failed.
            if (orgLoader.getTargetObjMap().containsKey(notExistsId)) {
                continue;
            }
            List<OrgParam> childOrgParamList = orgLoader.getParentOrgParamMap().get(notExistsId);
            if ( childOrgParamList != null ) {
                for ( OrgParam errorParentParam : childOrgParamList ) {
                    OrgMsgManager.generateFailMsg(errorParentParam, BaseMessage.getMessage( "M00058" ,new Object[]{notExistsId}));
                }
            }
        }

        return dataBaseOrgObjMap;
    }

    /**
     * Creates an empty bos_org object for every successful new request, keyed by the request's
     * hashCode. It also registers the object in the loader's target map under its id, so later
     * parent lookups can find it.
     */
    private Map<Integer, DynamicObject> getNewOrgDynamicObject( List<OrgParam> addParamList ){

        Map<Integer, DynamicObject> addOrgObjMap = new HashMap<>(addParamList.size());
        if ( addParamList.isEmpty() ) {
            return addOrgObjMap;
        }

        // One generated id is reserved per new request; requests with a positive custom id use
        // that id and leave theirs unused, so idIndex never runs past the array.
        long[] ids = ORM.create().genLongIds("bos_org", addParamList.size());
        int idIndex = 0;
        long id;
        for ( OrgParam orgParam : addParamList ) {
            if ( !orgParam.isSuccess() ) {
                continue;
            }
            id = orgParam.getCustomOrgId();
            if ( id <= 0L ) {
                id = ids[idIndex++];
            }
            DynamicObject orgObj = BusinessDataServiceHelper.newDynamicObject("bos_org");
            orgObj.set("id" , id);
            // masterid takes the same value as id.
            orgObj.set("masterid" , id);
            addOrgObjMap.put(orgParam.hashCode(), orgObj);
            orgLoader.getTargetObjMap().put(id, orgObj);
        }

        return addOrgObjMap;
    }

    /**
     * Fails every request whose custom id is already the id of a bos_org record; an empty map
     * skips the query.
     */
    private void validateCustomId( Map<Long, OrgParam> orgCustomIdMap ){

        if ( orgCustomIdMap.isEmpty() ) {
            return;
        }

        QFilter idFilter = new QFilter("id", "in", orgCustomIdMap.keySet());
        QFilter[] filters = new QFilter[]{idFilter};

        try ( DataSet dataSet = QueryServiceHelper.queryDataSet( "OrgServiceOperationImpl.validateCustomId",
                "bos_org", "id", filters, "") ) {
            for ( Row row : dataSet ) {
                Long id = row.getLong("id");
                // Each returned row matches one map key, since duplicates inside the batch were
                // dropped earlier.
                OrgMsgManager.generateFailMsg(orgCustomIdMap.get(id), id + BaseMessage.getMessage("M00067") + BaseMessage.getMessage( "M00018" ));
            }
        }
    }

    /**
     * Copies one request onto its org object: pattern, name, extra properties, number, fyzjorgid
     * and fyzjimorted, then one structure row per requested view. It stops at the first failure.
     */
    private void convertOrgDynamicObject( DynamicObject orgObj ,OrgParam orgParam ) {

        boolean fromDatabase = orgObj.getDataEntityState().getFromDatabase();
        // 新增数据必须指定视图
        TreeMap<String, OrgDutyView> multiViewMap = orgParam.getMultiViewMap();
        // Only new orgs are checked here; updates of existing orgs are not.
        if ( !fromDatabase && CollectionUtils.isEmpty(multiViewMap) ) {
            OrgMsgManager.generateFailMsg(orgParam, OrgMessage.getMessage("M00002"));
            return;
        }

        DynamicObject pattern = getPattern(orgObj ,orgParam ,orgParam.getOrgPatternId());
        // getPattern fails the request when a positive pattern id is unknown; a zero or negative
        // id keeps the current pattern.
        if ( !orgParam.isSuccess() ) {
            return;
        }

        if (StringUtils.isNotBlank(orgParam.getName())) {
            // With a property map, the name goes into it only if the map has none, so the map's
            // own value wins; setOtherProperty then writes it.
            if (CollectionUtils.isEmpty(orgParam.getPropertyMap())) {
                orgObj.set("name", orgParam.getName());
            } else {
                orgParam.getPropertyMap().putIfAbsent("name", orgParam.getName());
            }
        }

        // Runs before number and pattern are set, and setOtherProperty ignores those keys, so the
        // map can never override them.
        setOtherProperty(orgObj, orgParam.getPropertyMap());

        if (pattern != null) {
            orgObj.set("orgpattern", pattern);
        }
        if (StringUtils.isNotBlank(orgParam.getNumber())) {
            orgObj.set("number",orgParam.getNumber());
        }
        if (StringUtils.isNotBlank(orgParam.getYzjOrgId())) {
            orgObj.set("fyzjorgid", orgParam.getYzjOrgId());
            orgObj.set("fyzjimorted", "1");
        }

        // Existing rows are indexed by view number, so requesting a view the org already has
        // updates that row instead of adding a second one.
        DynamicObjectCollection structureObjCol = orgObj.getDynamicObjectCollection("structure");
        Map<String, DynamicObject> existsViewStructureMap = new HashMap<>(structureObjCol.size());
        boolean isBizOrg = false;
        for ( DynamicObject structureObj : structureObjCol ) {
            DynamicObject viewObj = structureObj.getDynamicObject("view");
            if ( viewObj == null ) {
                continue;
            }
            existsViewStructureMap.put(viewObj.getString("number"), structureObj);
            if ( !isBizOrg ) {
                isBizOrg = isBizOrg( structureObj );
            }
        }

        DynamicObject firstStructureObj = null;
        DynamicObject orgUnitStructureObj = null;
        // multiViewMap is a TreeMap, so views are visited in the string order of their numbers;
        // with views "2" and "10", "10" comes first and becomes firstStructureObj.
        for ( Map.Entry<String, OrgDutyView> viewEntry : multiViewMap.entrySet() ) {
            String viewNumber = viewEntry.getKey();
            DynamicObject structureObj = existsViewStructureMap.get(viewNumber);
            if ( structureObj == null ) {
                structureObj = addNewStructure(structureObjCol);
            }
            convertStructureDynamicObject( orgParam ,orgObj ,structureObj, viewNumber, viewEntry.getValue(),true);
            // A failed view or parent lookup stops conversion; the caller then does not save this
            // object.
            if ( !orgParam.isSuccess() ) {
                return;
            }

            if ( firstStructureObj == null ) {
                firstStructureObj = structureObj;
            }
            if ( !isBizOrg ) {
                isBizOrg = isBizOrg( structureObj );
            }
            // Remembers the row for view "15", whether it existed before or was just requested.
            if ( orgUnitStructureObj == null && "15".equals(viewNumber) ) {
                orgUnitStructureObj = structureObj;
            }
        }

        //新增业务组织时，自动补充视图15和视图16
        if ( orgParam.isSuccess() && !fromDatabase && isBizOrg && firstStructureObj != null ) {

            //若未关联视图15
            if ( orgUnitStructureObj == null ) {
                // The added row copies id, vieworg and viewparent from firstStructureObj; this
                // block only runs for a new org having a row whose view id is not 1.
                orgUnitStructureObj = addNewStructure(structureObjCol);
                copyStructure( orgObj ,orgParam, "15" ,firstStructureObj , orgUnitStructureObj);
            }
            //若未关联视图16
            if ( !multiViewMap.containsKey("16") ) {
                // The view "16" row copies the view "15" row, whether that row was requested or
                // just added.
                DynamicObject bdControlStructureObj = addNewStructure(structureObjCol);
                copyStructure( orgObj ,orgParam, "16" ,orgUnitStructureObj, bdControlStructureObj);
            }
        }
    }

    private DynamicObject addNewStructure( DynamicObjectCollection structureObjCol ) {
        return structureObjCol.addNew();
    }

    /**
     * Fills one structure row: the view by number, optional extra properties, frozen and
     * control-unit flags, a copy of the org as vieworg and the parent as viewparent.
     */
    private void convertStructureDynamicObject( OrgParam orgParam ,DynamicObject orgObj ,DynamicObject structureObj,
                                                 String viewNumber ,OrgDutyView dutyView ,boolean convertOtherProperty ){

        // getView has already failed the request when it returns null, so the row is left
        // untouched.
        DynamicObject viewObj = getView(orgObj, orgParam, viewNumber);
        if ( viewObj == null ) {
            return;
        }

        if ( convertOtherProperty ) {
            setOtherProperty(structureObj, dutyView.getPropertyMap());
        }
        if ( orgParam.isHandleFrozenOrg() ) {
            structureObj.set("isfreeze" , "1");
            // isfreeze becomes "1" and sealuptime the current time.
            structureObj.set("sealuptime" , new Date());
        }
        if ( orgParam.isControlUnit() ) {
            // 标记为控制单元
            structureObj.set("isctrlunit", "1");
        }
        structureObj.set("view" ,viewObj);

        // vieworg needs an object of that property's own type, so the org is copied into a new one
        // of that type and given the org's id.
        DynamicObject viewOrgObj = new DynamicObject(getDynamicObjectType(orgObj).get("org"));
        DynamicObjectUtils.copy(orgObj, viewOrgObj);
        copyPkValue(orgObj ,viewOrgObj);
        structureObj.set("vieworg" ,viewOrgObj);

        long parentId = dutyView.getParentId();
        DynamicObject parentObj = null;
        // A positive parent id must be in the loader's target map, which holds the loaded orgs and
        // this batch's new orgs; if it is missing, the request fails and viewparent keeps its old
        // value.
        if ( parentId > 0L ) {
            parentObj = orgLoader.getTargetObjMap().get(parentId);
            if ( parentObj == null ) {
                OrgMsgManager.generateFailMsg(orgParam,OrgMessage.getMessage("M00014", new Object[]{viewObj.getString("name")}));
            }
        }
        if ( parentObj == null ) {
            //根节点
            if ( parentId == 0L ) {
                // Parent id 0 clears the parent, making the org a root in this view; a negative id
                // leaves viewparent unchanged.
                structureObj.set("viewparent" ,null);
            }
        } else {
            // The parent is copied into an object of the viewparent property's type, keeping the
            // parent's id.
            DynamicObject viewParentObj = new DynamicObject(getDynamicObjectType(orgObj).get("parent"));
            DynamicObjectUtils.copy(parentObj, viewParentObj);
            copyPkValue(parentObj ,viewParentObj);
            structureObj.set("viewparent" ,viewParentObj);
        }
    }

    /**
     * Copies id, vieworg and viewparent from one row to another and points the target at the view
     * with the given number; getView fails the request if that number is unknown.
     */
    private void copyStructure( DynamicObject orgObj ,OrgParam orgParam ,String viewNumber ,DynamicObject from ,DynamicObject to ){

        copyPkValue(from ,to);
        to.set("view" , getView(orgObj, orgParam, viewNumber));
        to.set("vieworg" , from.get("vieworg"));
        to.set("viewparent" , from.get("viewparent"));
    }

    private void copyPkValue( DynamicObject from, DynamicObject to ){

        to.set("id" , from.get("id"));
    }

    /**
     * 是否存在业务组织=是
     */
    private boolean isBizOrg( DynamicObject structureObj ){
        // Any row whose view id is not 1 counts; a row without a view does not.
        DynamicObject viewObj = structureObj.getDynamicObject("view");
        if ( viewObj == null ) {
            return false;
        }
        return !(1L == viewObj.getLong("id"));
    }

    /**
     * Copies map entries onto matching properties of obj. Keys in ignoreOrgProperties are skipped,
     * and keys that are not properties of the object's type are logged and skipped; an empty map
     * does nothing.
     */
    private void setOtherProperty( DynamicObject obj, Map<String ,Object> orgPropertyMap ) {

        if (CollectionUtils.isEmpty(orgPropertyMap)) {
            return;
        }
        if (ignoreOrgProperties == null) {
            ignoreOrgProperties = new HashSet<>(8);
            ignoreOrgProperties.add("id");
            ignoreOrgProperties.add("masterid");
            ignoreOrgProperties.add("number");
            ignoreOrgProperties.add("orgpattern");
            ignoreOrgProperties.add("customOrgId");
        }

        DataEntityPropertyCollection orgProperties = obj.getDataEntityType().getProperties();
        IDataEntityProperty property;
        for ( Map.Entry<String, Object> entry : orgPropertyMap.entrySet() ) {
            String propertyKey = entry.getKey();
            if ( ignoreOrgProperties.contains(propertyKey) ) {
                continue;
            }
            property = orgProperties.get(propertyKey);
            if ( property != null ) {
                obj.set(propertyKey, orgPropertyMap.get(propertyKey));
            } else {
                logger.warn(obj.getDataEntityType().getName() + "：【组织操作服务接口实现类】属性不存在：" + propertyKey);
            }
        }
    }

    /**
     * Returns the pattern for a positive id from the cached map and fails the request when it is
     * absent; zero or negative ids return null without failing.
     */
    private DynamicObject getPattern( DynamicObject orgObj,OrgParam orgParam, long id ) {
        if ( id <= 0L ) {
            return null;
        }
        if ( this.patternObjMap == null ) {
            DynamicObjectType patternType = getDynamicObjectType(orgObj).get("orgpattern");
            // All patterns are loaded once, using the type of the org entity's orgpattern
            // property.
            patternObjMap = BusinessDataServiceHelper.loadFromCache(patternType, null);
            if ( patternObjMap == null ) {
                patternObjMap = new HashMap<>(0);
            }
        }
        DynamicObject patternObj = patternObjMap.get(id);
        if ( patternObj == null ) {
            OrgMsgManager.generateFailMsg(orgParam, OrgMessage.getMessage("M00019"));
            return null;
        }
        return patternObj;
    }

    /**
     * Returns the view with the given number and fails the request when it is unknown; a blank
     * number returns null without failing.
     */
    private DynamicObject getView( DynamicObject orgObj, OrgParam orgParam, String number ) {
        if ( StringUtils.isBlank( number ) ) {
            return null;
        }
        if ( this.viewNumberObjMap == null ) {
            Map<Object, DynamicObject> viewObjMap = BusinessDataServiceHelper.loadFromCache(getDynamicObjectType(orgObj).get("view"), null);
            // When no view can be loaded, only the request that triggered the load gets this
            // message; later calls see the empty cache and fail with the not-found message
            // instead.
            if ( CollectionUtils.isEmpty(viewObjMap) ) {
                viewNumberObjMap = new HashMap<>(0);
                OrgMsgManager.generateFailMsg(orgParam, OrgMessage.getMessage("M00015"));
            } else {
                viewNumberObjMap = new HashMap<>(viewObjMap.size());
                for ( Map.Entry<Object, DynamicObject> viewEntry : viewObjMap.entrySet() ) {
                    viewNumberObjMap.put(viewEntry.getValue().getString("number"), viewEntry.getValue());
                }
            }
        }
        DynamicObject viewObj = viewNumberObjMap.get(number);
        if ( viewObj == null ) {
            OrgMsgManager.generateFailMsg(orgParam, number + BaseMessage.getMessage( "M00067" ) + OrgMessage.getMessage("M00016"));
            return null;
        }
        return viewObj;
    }

    /**
     * Built once from the first org object given, or from a fresh bos_org object when that is
     * null, and reused for the instance's life.
     */
    private Map<String, DynamicObjectType> getDynamicObjectType( DynamicObject orgObj ) {
        if (dynamicObjectTypeMap != null) {
            return dynamicObjectTypeMap;
        }
        if (orgObj == null) {
            orgObj = BusinessDataServiceHelper.newDynamicObject("bos_org");
        }
        dynamicObjectTypeMap = OrgUtils.getOrgEntityDynamicObjectType(orgObj);
        return dynamicObjectTypeMap;
    }

    /**
     * Freezes all requested orgs through the bos_adminorg freeze operation.
     */
    public void freeze(){
        freeze("freeze");
        logger.info("【组织操作服务接口实现类】批量封存组织：" + (this.orgParamList == null ? 0 : orgParamList.size()));
        closeTrace();
    }

    public void unFreeze(){
        freeze("unfreeze");
        logger.info("【组织操作服务接口实现类】批量解封组织：" + (this.orgParamList == null ? 0 : orgParamList.size()));
        closeTrace();
    }

    /**
     * 封存解封
     */
    private void freeze( String operationKey ){

        // Requests with id 0 fail; the rest are keyed by id, and one request asking for yzj sync
        // turns sync on for every batch.
        if ( OrgParamValidator.isOrgParamEmpty(orgParamList) ) {
            return;
        }

        int count = orgParamList.size();
        Map<Object, OrgParam> orgParamMap = new HashMap<>(count);
        boolean isYzjSync = false;

        for ( OrgParam orgParam : orgParamList ) {
            if ( orgParam.getId() == 0 ) {
                OrgMsgManager.generateFailMsg(orgParam, BaseMessage.getMessage( "M00002" ));
                continue;
            }
            orgParamMap.put(orgParam.getId(), orgParam);
            if (orgParam.isYzjSync()) {
                isYzjSync = true;
            }
        }

        // Up to 1000 requests go in one operation without sorting; this count includes requests
        // that failed for id 0.
        if ( count <= 1000 ) {
            batchFreeze( operationKey, isYzjSync ,orgParamMap );
            return;
        }

        // 封存按 longnumber 降序，解封按 longnumber 升序
        String orderBy = "freeze".equals(operationKey) ? "longnumber desc" : "longnumber";
        // 按视图1的组织结构排序
        QFilter viewFilter = new QFilter("view", "=", 1L);
        // Larger sets are ordered by longnumber on the view-1 structure, descending for freeze and
        // ascending for unfreeze, and sent in that order in batches of 1000.
        QFilter orgFilter = new QFilter("org", "in", orgParamMap.keySet());
        QFilter[] filters = new QFilter[]{viewFilter, orgFilter};

        try ( DataSet dataSet = QueryServiceHelper.queryDataSet( "OrgServiceOperationImpl.freeze.batchFreeze",
                "bos_org_structure", "org", filters, orderBy)) {

            Map<Object, OrgParam> batchOrgParamMap = new HashMap<>(count);
            for ( Row row : dataSet ) {
                // remove both fetches the request and takes it out of orgParamMap, so an org on
                // several rows is sent once and only orgs with no row remain afterwards.
                OrgParam orgParam = orgParamMap.remove(row.getLong("org"));
                if ( orgParam == null ) {
                    continue;
                }
                batchOrgParamMap.put(orgParam.getId(), orgParam);
                if (batchOrgParamMap.size() >= 1000) {
                    batchFreeze( operationKey, isYzjSync, batchOrgParamMap );
                    batchOrgParamMap.clear();
                }
            }

            if (traceSpan.isRealtime()) {
                traceSpan.addLocaleTag("freeze-before-batchOrgParamMap", batchOrgParamMap);
                traceSpan.addLocaleTag("freeze-before-orgParamMap", orgParamMap);
            }

            // Sends the last partial batch before the unmatched orgs.
            batchFreeze( operationKey, isYzjSync, batchOrgParamMap );

            //兜底：处理未查询到组织结构的组织
            batchFreeze( operationKey, isYzjSync, orgParamMap );
        }
    }

    /**
     * Runs one freeze or unfreeze on bos_adminorg for the map's ids and records the results; the
     * yzj sync flag is only passed for freeze.
     */
    private void batchFreeze( String operationKey, boolean isYzjSync,Map<Object, OrgParam> orgParamMap ) {

        if ( orgParamMap.isEmpty() ) {
            return;
        }

        OperateOption operateOption = BaseUtils.getOperateOption(true);
        if ( "freeze".equals(operationKey) ) {
            operateOption.setVariableValue("doSyncToYunzhijiaOperation", Boolean.toString(isYzjSync));
        }

        if (traceSpan.isRealtime()) {
            traceSpan.addLocaleTag("batchFreeze-before-OperateOption", operateOption);
            traceSpan.addLocaleTag("batchFreeze-before-ids", orgParamMap.keySet());
        }

        OperationResult operationResult = OperationServiceHelper.executeOperate(
                operationKey, "bos_adminorg", orgParamMap.keySet().toArray(new Object[0]), operateOption);

        parseOperationResult( operationResult, orgParamMap );

        if (traceSpan.isRealtime()) {
            traceSpan.addLocaleTag("batchFreeze-after-OperationResult", operationResult);
            traceSpan.addLocaleTag("batchFreeze-after-orgParamMap", orgParamMap);
        }
    }

    /**
     * Unlike save, disable and enable pass the list straight to BaseBatchHandler without grouping
     * requests by id.
     */
    public void disable(){
        executeOperate( "disable", batchOrgParamList -> batchExecuteById( "disable", batchOrgParamList ) );
        closeTrace();
    }

    public void enable(){
        executeOperate( "enable", batchOrgParamList -> batchExecuteById( "enable", batchOrgParamList ) );
        closeTrace();
    }

    public void bizFreeze(){
        executeOperate( "bizfreeze", batchOrgParamList -> batchBizFreeze( "bizfreeze", batchOrgParamList ) );
        closeTrace();
    }

    public void bizUnfreeze(){
        executeOperate( "bizunfreeze", batchOrgParamList -> batchBizFreeze( "bizunfreeze", batchOrgParamList ) );
        closeTrace();
    }

    /**
     * Groups the batch by change record id; each group gets one operation whose option carries
     * that id, the per-org handover map as JSON and a send-message flag.
     */
    private void batchBizFreeze( String operationKey ,List<OrgParam> batchOrgParamList ){

        int count = batchOrgParamList.size();
        Map<Long, Map<String, Object>> changeRecordMap = new HashMap<>( count );

        for ( OrgParam orgParam : batchOrgParamList ) {

            // Requests rejected by parseMultiViewMap are skipped.
            if ( !OrgParamValidator.parseMultiViewMap(orgParam) ) {
                continue;
            }

            if ( orgParam.getId() <= 0L ) {
                OrgMsgManager.generateFailMsg( orgParam, BaseMessage.getMessage("M00002"));
                continue;
            }

            // Group layout: "data" maps org id to request, "orgChangeOperationParam" maps org id
            // to view number to handover org id, and "orgChangeSendMessageParam" holds the send
            // flag.
            Map<String, Object> paramMap = changeRecordMap.computeIfAbsent(orgParam.getChangeRecordId(), v-> new HashMap<>(2));
            Map<Object, OrgParam> orgParamMap = ( Map<Object, OrgParam>)paramMap.computeIfAbsent("data", v -> new HashMap<>(count));
            Map<Long, Map<String, Long>> orgBizHandoverMap = ( Map<Long, Map<String, Long>> )paramMap.computeIfAbsent("orgChangeOperationParam", v -> new HashMap<>(count));
            Map<String, Long> bizHandoverMap = orgBizHandoverMap.computeIfAbsent( orgParam.getId(), v -> new HashMap<>( orgParam.getMultiViewMap().size()));

            batchBizFreezeParseParam( orgParam, bizHandoverMap );

            orgParamMap.put(orgParam.getId(), orgParam);

            //记录变更是否发送通知消息
            genBizFreezeSendMsgParamBy(orgParam, paramMap);
        }

        if (traceSpan.isRealtime()) {
            traceSpan.addLocaleTag("batchBizFreeze-before-changeRecordMap", changeRecordMap);
        }

        for (Map.Entry<Long, Map<String, Object>> entry : changeRecordMap.entrySet()) {

            Map<String, Object> paramMap = entry.getValue();
            Map<Object, OrgParam> orgParamMap = (Map<Object, OrgParam>)paramMap.get("data");
            Map<Long, Map<String, Long>> orgBizHandoverMap = (Map<Long, Map<String, Long>>)paramMap.get("orgChangeOperationParam");

            OperateOption operateOption = BaseUtils.getOperateOption(true);

            Long changeRecordId = entry.getKey();
            operateOption.setVariableValue("orgChangeRecordId", changeRecordId.toString());
            operateOption.setVariableValue("orgChangeOperationParam", SerializationUtils.toJsonString(orgBizHandoverMap));

            Object sendMsg = paramMap.get("orgChangeSendMessageParam");
            if (sendMsg != null) {
                paramMap.put("orgChangeSendMessageParam", Boolean.FALSE);
                operateOption.setVariableValue("orgChangeSendMessageParam", sendMsg.toString());
            }

            List<OrgParam> orgChangeRecordParamList = null;
            // Only the group with change record id 0 keeps a request list for writeBackChangeInfo;
            // the other groups already carry their id.
            if (Objects.equals(changeRecordId, 0L)) {
                orgChangeRecordParamList = new ArrayList<>(orgParamMap.values());
            }

            // The same option object goes into the operation and is read back afterwards by
            // writeBackChangeInfo.
            batchExecuteById( operationKey, orgParamMap,operateOption);

            writeBackChangeInfo(orgChangeRecordParamList, operateOption);
        }
    }

    /**
     * Sets the group's flag to TRUE if any request in it asks for a message; once TRUE it is never
     * reset here. E.g. requests false, true, false leave TRUE.
     */
    private void genBizFreezeSendMsgParamBy( OrgParam orgParam ,Map<String, Object> paramMap ) {

        if ( orgParam.isSendChangeRecordMsg() ) {
            paramMap.put("orgChangeSendMessageParam", Boolean.TRUE);
        } else {
            Boolean sendMsg = (Boolean)paramMap.get("orgChangeSendMessageParam");
            if (sendMsg == null || !sendMsg) {
                paramMap.put("orgChangeSendMessageParam", Boolean.FALSE);
            }
        }
    }

    /**
     * Reads orgChangeRecordId back from the option after the operation ran. When it is nonzero,
     * every successful request in the list takes it as its change record id; with "0" or an empty
     * list nothing changes.
     */
    private void writeBackChangeInfo( List<OrgParam> orgParamList, OperateOption operateOption ) {

        if (CollectionUtils.isEmpty(orgParamList)) {
            return;
        }

        String changeRecordIdParam = operateOption.getVariableValue("orgChangeRecordId", "0");
        long changeRecordId = Long.parseLong(changeRecordIdParam);
        if ( Objects.equals(changeRecordId, 0L) ) {
            return;
        }

        for ( OrgParam orgParam : orgParamList ) {
            if ( orgParam.isSuccess() ) {
                orgParam.setChangeRecordId(changeRecordId);
            }
        }
    }

    /**
     * Maps each view number to the Long handoverOrgId in that view's properties, or to 0 when the
     * view, its map or the value is missing or not a Long. E.g. view "01" with handoverOrgId 9 and
     * view "02" without one give {"01": 9, "02": 0}.
     */
    private void batchBizFreezeParseParam( OrgParam orgParam ,Map<String, Long> bizHandoverMap ) {

        for ( Map.Entry<String, OrgDutyView> entry : orgParam.getMultiViewMap().entrySet() ) {

            Long handoverOrgId = 0L;
            OrgDutyView orgDutyView = entry.getValue();

            if ( orgDutyView != null ) {
                Map<String, Object> propertyMap = orgDutyView.getPropertyMap();
                if ( propertyMap != null ) {
                    Object handoverOrgIdParam = propertyMap.get("handoverOrgId");
                    if ( handoverOrgIdParam instanceof Long ) {
                        handoverOrgId = (Long)handoverOrgIdParam;
                    }
                }
            }
            bizHandoverMap.put(entry.getKey(), handoverOrgId);
        }
    }

    /**
     * Logs the count and hands the whole list to BaseBatchHandler; an empty list does nothing.
     */
    private void executeOperate( String operationKey ,IBaseBatchHandler handler ){

        if ( CollectionUtils.isEmpty(orgParamList) ) {
            return;
        }
        logger.info("【组织操作服务接口实现类】执行[{}]操作的组织参数对象数量：{}",operationKey, orgParamList.size());
        BaseBatchHandler.handle(orgParamList, handler);
    }

    /**
     * Keeps requests with a positive id, fails those with id 0 or less, and runs the operation
     * with no operate option.
     */
    private void batchExecuteById( String operationKey, List<OrgParam> batchOrgParamList ) {

        Map<Object, OrgParam> orgParamMap = new HashMap<>( batchOrgParamList.size() );
        for ( OrgParam orgParam : batchOrgParamList ) {
            if ( OrgParamValidator.isOrgParamEmpty(orgParam) ) {
                continue;
            }
            if ( orgParam.getId() <= 0L ) {
                OrgMsgManager.generateFailMsg( orgParam, BaseMessage.getMessage("M00002"));
                continue;
            }
            orgParamMap.put(orgParam.getId(), orgParam);
        }

        batchExecuteById(operationKey, orgParamMap,null);
    }

    /**
     * Runs operationKey on bos_org for the map's ids and records each result on its request; an
     * empty map does nothing.
     */
    private void batchExecuteById(String operationKey, Map<Object, OrgParam> orgParamMap ,OperateOption operateOption) {

        if (orgParamMap.isEmpty()) {
            return;
        }

        Set<Object> ids = orgParamMap.keySet();

        if (traceSpan.isRealtime()) {
            traceSpan.addLocaleTag("batchExecuteById-before-OperateOption", operateOption);
            traceSpan.addLocaleTag("batchExecuteById-before-ids", ids);
        }

        OperationResult opResult = OperationServiceHelper.executeOperate(
                operationKey, "bos_org", ids.toArray(new Object[ids.size()]), operateOption);

        parseOperationResult( opResult, orgParamMap );

        if (traceSpan.isRealtime()) {
            traceSpan.addLocaleTag("batchExecuteById-after-OperationResult", opResult);
            traceSpan.addLocaleTag("batchExecuteById-after-orgParamMap", orgParamMap);
        }
    }

    /**
     * Splits the list so no batch holds two requests for the same positive id. A single request is
     * handled directly. Otherwise requests are grouped by id in arrival order, and whenever 1000
     * distinct ids are collected the groups are drained before grouping goes on.
     */
    private void batchHandle( IBaseBatchHandler handler ){

        if ( CollectionUtils.isEmpty(orgParamList) ) {
            return;
        }

        int size = orgParamList.size();
        logger.info("【组织操作服务接口实现类】组织参数对象数量：" + size);
        if ( size == 1) {
            BaseBatchHandler.handle(orgParamList, handler);
            return;
        }

        int count = size >= 1000 ? 1000 : size;
        Map<Long, List<OrgParam>> orgParamMap = new LinkedHashMap<>( count );
        List<OrgParam> batchOrgParamList;

        for ( OrgParam orgParam : orgParamList ) {

            // All new requests share key 0, so they form one group.
            batchOrgParamList = orgParamMap.computeIfAbsent(orgParam.getId(), v -> new ArrayList<>(count));
            batchOrgParamList.add(orgParam);

            if ( orgParamMap.size() >= 1000 ) {
                batchHandle( handler, orgParamMap );
            }
        }

        batchHandle( handler, orgParamMap );
    }

    /**
     * Drains the groups in rounds: each round takes one request from every positive-id group and
     * all of group 0. E.g. groups {5: [a, b], 0: [c, d], 7: [e]} give batch [a, c, d, e] and then
     * batch [b], so the two updates of org 5 run in order in separate operations.
     */
    private void batchHandle( IBaseBatchHandler handler, Map<Long, List<OrgParam>> orgParamMap ){

        while ( !orgParamMap.isEmpty() ) {

            List<OrgParam> batchOrgParamList = new ArrayList<>(orgParamMap.size());
            Iterator<Map.Entry<Long, List<OrgParam>>> iterator = orgParamMap.entrySet().iterator();
            while ( iterator.hasNext() ) {
                Map.Entry<Long, List<OrgParam>> entry = iterator.next();
                List<OrgParam> eachOrgParamList = entry.getValue();
                if ( entry.getKey() == 0  ) {
                    batchOrgParamList.addAll(eachOrgParamList);
                    eachOrgParamList.clear();
                } else {
                    OrgParam orgParam = eachOrgParamList.remove(0);
                    batchOrgParamList.add(orgParam);
                }
                // Flushes once the batch reaches 1000 requests; group 0 is added whole before this
                // check.
                if ( batchOrgParamList.size() >= 1000 ) {
                    BaseBatchHandler.handle(batchOrgParamList, handler);
                    batchOrgParamList.clear();
                }
                if ( eachOrgParamList.isEmpty() ) {
                    iterator.remove();
                }
            }

            // Handles what the round collected; the outer loop ends when every group has been
            // emptied and removed.
            BaseBatchHandler.handle(batchOrgParamList, handler);
        }
    }

    /**
     * Maps operation results to requests. Success ids get a success message and leave the map;
     * errors with a primary key fail that request and leave the map. Any request still in the map
     * fails with the last error message seen, or with the result's own message when that is blank.
     * E.g. ids {1, 2, 3}, success [1] and an error on 2 with text "x": 1 succeeds, and 2 and 3
     * both fail with "x".
     */
    private void parseOperationResult( OperationResult opResult, Map<Object, OrgParam> orgParamMap ) {

        // 校验结果
        List<Object> ids = opResult.getSuccessPkIds();
        if ( Utils.isListNotEmpty(ids) ) {
            for (Object pk : ids) {
                long id = Long.parseLong(pk.toString());
                OrgMsgManager.generateSuccessMsg(orgParamMap.remove(id), id);
            }
        }

        String msg = null;
        List<IOperateInfo> errorInfoList = opResult.getAllErrorOrValidateInfo();
        if ( Utils.isListNotEmpty(errorInfoList) ) {
            Set<Object> errorPks = new HashSet<>(errorInfoList.size());
            for ( IOperateInfo info : errorInfoList ) {
                msg = info.getMessage();
                Object pk = info.getPkValue();
                // Errors without a key still set msg, which then applies to the unmatched
                // requests.
                if ( pk == null || "".equals(pk) ) {
                    continue;
                }
                Long orgId = Long.valueOf(pk.toString());
                errorPks.add(orgId);
                OrgMsgManager.generateFailMsg(orgParamMap.get(orgId), msg);
            }
            orgParamMap.keySet().removeAll(errorPks);
        }

        if ( !orgParamMap.isEmpty() ) {
            if ( StringUtils.isBlank(msg) ) {
                msg = opResult.getMessage();
            }
            for ( OrgParam orgParam : orgParamMap.values() ) {
                OrgMsgManager.generateFailMsg(orgParam,msg);
            }
        }
    }

    /**
     * Opens the span and, when it is realtime, tags the request count and the JSON of the list;
     * any exception is only logged at debug level.
     */
    private void initTrace() {
        try {
            traceSpan = EntityTracer.create("OrgService" ,OrgServiceOperationImpl.class.getSimpleName());
            if (traceSpan.isRealtime()) {
                traceSpan.addLocaleTag("orgParamList-size", orgParamList.size());
                traceSpan.addLocaleTag("orgParamList-content", SerializationUtils.toJsonString(orgParamList));
            }
        } catch (Exception e) {
            logger.debug("initTrace error:" + e.getMessage());
        }

    }

    /**
     * Closes the span if one was created; errors from closing are only logged.
     */
    private void closeTrace() {
        if (traceSpan != null) {
            try {
                traceSpan.close();
            } catch (Exception e) {
                logger.debug("closeTrace error:" + e.getMessage());
            }
        }
    }
}
