// Stand-in of the platform's kd.bos.entity.MainEntityType, written for this module: the type of a main entity, with its raw metadata.
package kd.bos.entity;

import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    /** The entity's entry of the metadata file, including keys the data layer does not read ("operations", "events"). */
    public final Map<String, Object> metadata;

    public MainEntityType(String name, Map<String, Object> metadata) {
        super(name, metadata);
        this.metadata = metadata;
    }
}
